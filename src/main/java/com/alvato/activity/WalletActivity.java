/*
 * Shows the user's wallet balance, fetched from the server each time the screen is created. init
 * sets up the toolbar and then calls getwallet, which sends a request with no parameters and the
 * user_token as the secret_key header. On success the balance is written into the wallet_amount
 * view and saved under WALLETAMOUNT. An "Invalid Token" reply hands off to LogoutDialog. Null
 * replies, other messages and parse errors just dismiss the loading indicator.
 */
package com.alvato.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyLoading;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.SharedPreferencesMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletActivity extends AppCompatActivity {
    ActionBar actionBar;
    Toolbar mToolbar;
    Context appContext;
    Activity activity;
    /**
     * Dismissed in the getwallet callback in every branch except the logout one.
     */
    MyLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        appContext = this;
        activity = this;
        init();

    }

    private void init() {

        myLoading = new MyLoading();
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        ((CustomTextView) findViewById(R.id.headet_text)).setText(getString(R.string.walletheader));

        getwallet();
        SharedPreferencesMethod.getString(appContext, "WALLETAMOUNT");
    }

    private void getwallet() {

        // The endpoint is the user base URL joined with the wallet path.
        String url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.WALLET;
        Map<String, String> params = new HashMap<String, String>();
        AQuery aq = new AQuery(appContext);
        // Runs when the response arrives. A null json is treated the same as a failed call.
        aq.ajax(url, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("result of WALLET", json + "");
                try {
                    if (json != null) {
                        // Matched exactly, including case, unlike the case-insensitive check in
                        // UserProfileActivity.
                        if (json.getString("message").equals("successfully")) {
                            // The value is trimmed before use. For example, "250 " is displayed
                            // after the currency prefix and two spaces, and stored as "250".
                            String data_wallet = json.getString("data").trim();
                            ((CustomTextView) findViewById(R.id.wallet_amount)).setText("\u20B9  " + data_wallet);
                            SharedPreferencesMethod.setString(appContext, "WALLETAMOUNT", data_wallet);
                            myLoading.dismiss_loading("", activity);

                        } else if (json.getString("message").equals("Invalid Token")) {
                            LogoutDialog.logout(appContext);
                        } else {
                            myLoading.dismiss_loading("", activity);
                        }
                    } else {
                        myLoading.dismiss_loading("", activity);

                    }
                } catch (Exception e) {
                    myLoading.dismiss_loading("", activity);
                }
            }
        }.header("secret_key", SharedPreferencesMethod.getString(appContext, "user_token")));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about_us_activty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // True when the up arrow was handled here. Otherwise it takes the superclass's answer.
        boolean handled;

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
