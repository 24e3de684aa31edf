/*
 * Screen where the user enters the code sent by SMS to their mobile number, then finishes login.
 * Typing the code, or an SMS pasted in through the static updateMessageBox, fills the static otp
 * field. Reaching four characters starts GCMRegistration_ID, which stores a push registration id
 * and then calls verifyOTP. Pressing done with four or more characters calls verifyOTP directly. A
 * successful verification saves the profile and token in shared preferences and asks the
 * AccountSetup host to move on. getOTP asks the server to resend the code, and Countly records
 * screen start, stop and an OTP event.
 */
package com.alvato.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alvato.R;
import com.alvato.activity.AccountSetup;
import com.alvato.customView.CustomEditText;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyLoading;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MyDialog;
import com.alvato.utility.SharedPreferencesMethod;
import com.alvato.utility.TextMessageReceiver;

import ly.count.android.sdk.Countly;

import org.json.JSONObject;

public class OTP extends Fragment implements View.OnClickListener {

    ViewGroup root;
    /**
     * Static so the static updateMessageBox can write into it from the SMS receiver. It refers to
     * the field of the most recently created view and is null before any view is created and
     * once that view is destroyed.
     */
    public static CustomEditText otp;
    /**
     * Set in init and used for the loading dialog, which keeps working from callbacks that run
     * after the view exists.
     */
    Activity activity;
    Context appContext;
    MyLoading myLoading;
    static boolean sms1 = false;

    @Override
    public void onStart() {
        // onCreateView runs before onStart in the fragment lifecycle, so the Countly instance has
        // already been initialised when this is called.
        Countly.sharedInstance().onStart(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
        Countly.sharedInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        otp = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_otp, container, false);

        final TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony device id is passed to Countly as the device identifier. Reading it needs
        // the phone-state permission.
        String uniq_id = telephonyManager.getDeviceId();
        Countly.sharedInstance().init(getActivity(), "https://cloud.count.ly", "YOUR_COUNTLY_APP_KEY", uniq_id);
        Countly.sharedInstance().recordEvent("OTP", 1);
        init();
        return root;
    }

    private void init() {
        myLoading = new MyLoading();
        appContext = getContext();
        activity = getActivity();

        // The SMS receiver component is switched on here, so incoming messages can reach
        // updateMessageBox while this screen is in use.
        enableBroadcastReceiver();
        myLoading = new MyLoading();

        root.findViewById(R.id.fr_otp_ctv_send_again).setOnClickListener(this);
        root.findViewById(R.id.fr_otp_ctv_edit_no).setOnClickListener(this);

        ((CustomTextView) root.findViewById(R.id.fr_otp_ctv_mobile_no)).setText("+91" + " " + SharedPreferencesMethod.getString(appContext, "user_mobile_no"));
        // Assigning the static field lets updateMessageBox reach this screen's input, so it must
        // happen before any SMS is handled.
        otp = (CustomEditText) root.findViewById(R.id.fr_otp_cet_code);

        otp.addTextChangedListener(InputWatcher);

        otp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The check fires on a hardware Enter key or the keyboard's done action. The same
                // length rules apply: empty asks for the code, and fewer than 4 characters shows
                // the validation text.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (otp.getText().toString().trim().length() == 0) {
                        MyDialog.iPhone(appContext.getResources().getString(R.string.enter_otp), appContext);
                    } else if (OTP.otp.getText().toString().trim().length() < 4) {
                        MyDialog.iPhone(appContext.getResources().getString(R.string.otp_validation), appContext);
                    } else {
                        // This path skips GCM registration and sends whatever id is already stored
                        // under gcm_registration_id.
                        verifyOTP();
                    }
                }
                // Returning false leaves the action unconsumed, so the keyboard's default done
                // handling still runs.
                return false;
            }
        });
    }

    private final TextWatcher InputWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            try {
                // Only exactly four characters trigger registration and then verification. Typing
                // a fifth character, or clearing the field, does nothing here.
                if (s.length() == 4) {
                    View view = OTP.this.getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) OTP.this.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    }
                    // Verification is started from the task's onPostExecute, after a registration
                    // id has been stored, so device_token in verifyOTP is the new id.
                    new GCMRegistration_ID().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fr_otp_ctv_send_again) {
            // Clearing the field fires the watcher with length 0, which does nothing, so the old
            // code cannot be submitted by accident.
            otp.setText("");
            // getOTP does not show a dialog itself, so it is opened here. The request's callback
            // closes it.
            myLoading.loading("", activity);
            getOTP();
        } else if (v.getId() == R.id.fr_otp_ctv_edit_no) {
            ((AccountSetup) appContext).displayFragment("login");
        }
    }

    public void enableBroadcastReceiver() {
        ComponentName receiver = new ComponentName(appContext, TextMessageReceiver.class);
        PackageManager pm = appContext.getPackageManager();
        // DONT_KILL_APP keeps the app process running when the receiver's enabled state changes.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void verifyOTP() {

        try {

            myLoading.loading("", activity);
            // The code is trimmed before sending. The length checks run in the editor action
            // listener, not here.
            String otp_no = otp.getText().toString().trim();

            JSONObject input = new JSONObject();

            // The request combines the stored user id, the typed code and the stored push
            // registration id.
            input.put("user_id", SharedPreferencesMethod.getString(appContext, "user_id"));
            input.put("mobile_otp", otp_no);
            input.put("device_token", SharedPreferencesMethod.getString(appContext, "gcm_registration_id"));

            String api_url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.VERIFY_OTP;
            Log.d("url and paramter", api_url);

            new AQuery(appContext).post(api_url, input, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    try {

                        // The dialog is closed first, so every branch below, including the
                        // exception path, leaves it dismissed.
                        myLoading.dismiss_loading("", activity);

                        if (json != null) {
                            // Branches are chosen by exact, case-sensitive message text. A message
                            // matching none of them only closes the dialog.
                            if (json.getString("message").equals("Your Mobile No. has been verified successfully")) {

                                Log.d("DafeFG", json.getString("message"));

                                JSONObject info = json.getJSONObject("data");

                                // The integer review_status is stored through the
                                // double-preference setter under REVIEW_STATUS.
                                SharedPreferencesMethod.setDoubleSharedPreference(appContext, "REVIEW_STATUS", json.getInt("review_status"));

                                SharedPreferencesMethod.setString(appContext, "USER_NAME", info.getString("name"));
                                SharedPreferencesMethod.setString(appContext, "USER_EMAIL", info.getString("email"));
                                SharedPreferencesMethod.setString(appContext, "USERREFFERCODE", info.getString("referal_code"));
                                SharedPreferencesMethod.setString(appContext, "FILE", info.getString("profile_pic"));

                                // The token saved here is later sent as the secret_key header by
                                // the other screens' requests.
                                SharedPreferencesMethod.setString(appContext, "user_token", json.getString("token"));
                                SharedPreferencesMethod.setBoolean(appContext, "IS_LOGIN", true);
                                // A stored first_time_login of "1" goes to the referral step. Any
                                // other value goes to adding a vehicle.
                                if (SharedPreferencesMethod.getString(appContext, "first_time_login").equals("1")) {
                                    ((AccountSetup) appContext).displayFragment("referral");
                                } else {
                                    ((AccountSetup) appContext).displayFragment("add vehicle");
                                }

                            } else if (json.getString("message").equals("Request parameter not valid")) {
                                MyDialog.iPhone(appContext.getResources().getString(R.string.otp_validation), appContext);
                            } else if (json.getString("message").equals("otp not mached, please try again.")) {
                                MyDialog.iPhone(appContext.getResources().getString(R.string.otp_msg), appContext);
                            } else if (json.getString("message").equals("Invalid Token")) {
                                LogoutDialog.logout(appContext);
                            }
                        } else {
                            // A null reply is split into network failure and any other failure by
                            // the AjaxStatus code.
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
            });

        } catch (Exception e) {
            e.printStackTrace();
            MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error), appContext);
        }
    }

    public void getOTP() {

        try {

            JSONObject input = new JSONObject();

            input.put("phone_no", SharedPreferencesMethod.getString(appContext, "user_mobile_no"));
            input.put("city", SharedPreferencesMethod.getString(appContext, "CITY"));

            // Resending goes through the AlvaToAPI.LOGIN endpoint with the phone number and
            // city. A non-null reply only closes the loading dialog.
            String api_url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.LOGIN;
            Log.d("url and paramt", api_url + " " + input);

            new AQuery(appContext).post(api_url, input, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {

                        // Closes the dialog opened in onClick. Any non-null reply is otherwise
                        // ignored.
                        myLoading.dismiss_loading("", activity);

                        Log.d("result getOTP:", "" + json);

                        if (json == null) {
                            // A null reply for a reason other than a network error shows nothing.
                            if (status.getCode() == AjaxStatus.NETWORK_ERROR)
                                MyDialog.iPhone(appContext.getResources().getString(R.string.network_error), appContext);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error), appContext);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            MyDialog.iPhone(appContext.getResources().getString(R.string.unexpected_error), appContext);
        }
    }

    /**
     * Called with the SMS body. The prefix text is removed and the remainder is set without
     * trimming, so the watcher only starts verification if exactly four characters remain.
     */
    public static void updateMessageBox(String msg) {
        String sms = msg.replace("Your OTP for AlvaTo is:", "");
        otp.setText(sms);
    }

    class GCMRegistration_ID extends AsyncTask<Void, Void, Void> {

        /**
         * Stays "" unless register returns. onPostExecute uses this to tell success from failure.
         */
        String regid = "";

        @Override
        protected Void doInBackground(Void... params) {
            try {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(appContext);
                regid = gcm.register("YOUR_GCM_SENDER_ID");
                SharedPreferencesMethod.setString(appContext, "gcm_registration_id", regid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // An empty id means registration failed. The user is told, and verification
                // waits until the code is typed again and a registration returns an id. Once the
                // code screen is gone there is no code left to verify.
                if (!regid.equals("")) {
                    // otp is null after onDestroyView, so verification is skipped once the code
                    // screen is gone.
                    if (otp != null)
                        verifyOTP();
                } else {
                    MyDialog.iPhone(appContext.getResources().getString(R.string.network_error), appContext);
                }
            } catch (Exception e) {
                MyDialog.iPhone(appContext.getResources().getString(R.string.network_error), appContext);
            }
            super.onPostExecute(aVoid);
        }
    }
}
