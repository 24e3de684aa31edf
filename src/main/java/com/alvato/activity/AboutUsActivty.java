/*
 * Shows an about screen whose text is fetched from the server when the activity is created. Setup
 * configures a toolbar with a back arrow and shows a loading indicator, then sends a GET request
 * carrying the stored user token as a header. The callback renders the returned HTML text on a
 * "successfully" message and logs out on "Invalid Token". Any other reply, a null reply or a
 * parsing exception shows the error panel or just stops loading.
 */
package com.alvato.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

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

public class AboutUsActivty extends AppCompatActivity implements View.OnClickListener {
    Toolbar mToolbar;
    ActionBar actionBar;

    /**
     * Both fields hold this activity; the AQuery callback and helpers use them instead of `this`,
     * which inside the anonymous callback refers to the callback.
     */
    Context appContext;
    Activity activity;
    MyLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us_activty);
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
        ((CustomTextView) findViewById(R.id.headet_text)).setText(getString(R.string.aboutus));
        // Shown before the request is sent so it covers the screen until a callback branch
        // dismisses it.
        myLoading.loading("", activity);
        Getpageinformation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about_us_activty, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void Getpageinformation() {
        // The page is selected by a fixed `id` query parameter appended to the endpoint.
        String url = AlvaToAPI.GET_ABOUT + "?id=1";
        final Map<String, String> param = new HashMap<String, String>();
        AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("result of about us", "" + url);
                try {
                    if (json != null) {
                        Log.e("resultgasgf gt us", "" + json.toString());
                        // The branch depends on an exact, case-sensitive match of the `message`
                        // field.
                        if (json.getString("message").equals("successfully")) {
                            String data_about = json.getString("data").trim();
                            ((CustomTextView) findViewById(R.id.text_about)).setText(Html.fromHtml(data_about));
                            myLoading.dismiss_loading("", activity);
                        } else if (json.getString("message").equals("Invalid Token")) {
                            LogoutDialog.logout(appContext);
                        } else {
                            showError(1, getString(R.string.no_image));
                            myLoading.dismiss_loading("", activity);
                        }
                    } else {
                        showError(1, getString(R.string.connection));
                        myLoading.dismiss_loading("", activity);
                    }
                } catch (Exception e) {
                    myLoading.dismiss_loading("", activity);
                }
            }
        };
        AQuery aq = new AQuery(appContext);
        // The token is read from the `user_token` preference and sent as the `secret_key` header.
        callback.method(AQuery.METHOD_GET).header("secret_key", SharedPreferencesMethod.getString(appContext, "user_token"));
        // With null params AQuery makes the request and parses the body as a `JSONObject`; when
        // the request fails, `json` arrives null and the connection error is shown.
        aq.ajax(url, null, JSONObject.class, callback);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * `i == 0` selects the smile image and any other value the sad one; every call in this class
     * passes 1.
     */
    public void showError(int i, String msg) {
        findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        if (i == 0) {
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.smile);
        } else {
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.sad);
        }
        ((CustomTextView) findViewById(R.id.error_msg)).setText(msg);
    }
}
