/*
 * Shows a referral-code screen during account setup. On create it starts an analytics session
 * keyed by the device ID, logs a view event and wires the submit and skip buttons. Skip moves the
 * hosting AccountSetup activity straight to its "add vehicle" fragment. Submit posts the entered
 * code as JSON with the stored user token in a header, and a "successfully" reply moves to the
 * same fragment. An "Invalid Token" reply logs the user out, and network or other failures show an
 * error dialog.
 */
package com.alvato.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.R;
import com.alvato.activity.AccountSetup;
import com.alvato.customView.CustomEditText;
import com.alvato.customView.MyLoading;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MyDialog;
import com.alvato.utility.SharedPreferencesMethod;

import ly.count.android.sdk.Countly;

import org.json.JSONObject;

public class RefferalCode extends Fragment implements View.OnClickListener {
    /**
     * These fields are set in onCreateView and read by the click handler and the network callback,
     * so both depend on the view having been created first.
     */
    Context appContext;
    ViewGroup root;
    Activity activity;
    MyLoading myLoading;
    @Override
    public void onStart() {
        // The Countly onStart and onStop calls follow the fragment lifecycle, so the analytics
        // session runs only while the fragment is started.
        Countly.sharedInstance().onStart(getActivity());

        super.onStart();
    }

    @Override
    public void onStop() {
        Countly.sharedInstance().onStop();
        super.onStop();
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_refferal_code, container, false);
        appContext = getContext();
        activity = getActivity();
        myLoading = new MyLoading();
        TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The device ID is passed to init below as the analytics user identifier.
        String uniq_id = tManager.getDeviceId();

        Countly.sharedInstance().init(getActivity(), "https://cloud.count.ly", "YOUR_COUNTLY_APP_KEY",uniq_id);
        Countly.sharedInstance().recordEvent("Refferal Code", 1);
        init();
        return root;
    }

    private void init() {
        root.findViewById(R.id.fr_referral_ctv_submit).setOnClickListener(this);
        root.findViewById(R.id.fr_referral_ctv_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The host context is cast to AccountSetup, so this fragment only works inside that
        // activity.
        if (v.getId() == R.id.fr_referral_ctv_skip) {
            ((AccountSetup) appContext).displayFragment("add vehicle");
        } else if (v.getId() == R.id.fr_referral_ctv_submit) {
            myLoading.loading("", activity);
            submitReferralCode();
        }
    }

    /**
     * insert referal code
     */
    private void submitReferralCode() {
        try {
            myLoading = new MyLoading();
            myLoading.loading("", activity);
            String api_url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.REFERCODE;
            JSONObject input = new JSONObject();
            // The code is trimmed before sending, and an empty field is still posted as an empty
            // string.
            input.put("refered_by", ((CustomEditText) root.findViewById(R.id.fr_referral_cet_code)).getText().toString().trim());
            Log.d("url and paramter", api_url + " " + input);
            AQuery aQuery = new AQuery(appContext);
            // The saved user_token goes out as a secret_key header, which is attached to the
            // callback before the callback is passed to post.
            aQuery.post(api_url, input, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        // The loading dialog is dismissed first so it closes whichever branch
                        // follows.
                        myLoading.dismiss_loading("", activity);
                        // A null json means the request failed: a network error code shows the
                        // network message, and any other code shows the generic one.
                        if (json != null) {
                            // A message other than the two checked here leaves the screen as it is
                            // and shows no dialog.
                            if (json.getString("message").equals("successfully")) {
                                Log.d("DafeFG",json.toString());
                                ((AccountSetup) appContext).displayFragment("add vehicle");
                            } else if (json.getString("message").equals("Invalid Token")) {
                                LogoutDialog.logout(appContext);
                            }
                        } else {
                            // ajax error
                            if (status.getCode() == AjaxStatus.NETWORK_ERROR)
                                MyDialog.iPhone(appContext.getResources().getString(R.string.network_error), appContext);
                            else
                                MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error), appContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error), appContext);
                    }
                }
            }.header("secret_key", SharedPreferencesMethod.getString(appContext, "user_token")));
        } catch (Exception e) {
            e.printStackTrace();
            MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error), appContext);
        }
    }

}
