/*
 * Fetches terms-and-conditions text from the server and shows it as HTML under a toolbar with an
 * up arrow. init sets up the bar and calls getData. getData shows a loading overlay, then requests
 * GET_ABOUT with id 2 and the stored user token. Its callback either renders the data field or
 * shows an error panel, then closes the overlay.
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

public class TermsAndCondition extends AppCompatActivity {

    ActionBar actionBar;
    Context appContext;
    Activity activity;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        appContext = this;
        activity = this;
        init();
    }

    private void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        CustomTextView headertext = (CustomTextView) findViewById(R.id.headet_text);
        headertext.setText(getString(R.string.termsandcondition));

        // The request starts as soon as the toolbar is ready; a failure shows an error and is not
        // retried.
        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refer_and_earn, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void getData() {
        final MyLoading myLoading = new MyLoading();
        myLoading.loading("", activity);
        String url = AlvaToAPI.GET_ABOUT + "?id=2";
        final Map<String, String> params = new HashMap<>();
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("result of trems us", "" + json);
                try {
                    if (json != null) {
                        // Exact, case-sensitive match; any other message shows the no-content
                        // error. On success Html.fromHtml turns the trimmed data string into
                        // styled text for text_terms.
                        if (json.getString("message").equals("successfully")) {
                            ((CustomTextView) findViewById(R.id.text_terms)).setText(Html.fromHtml(json.getString("data").trim()));
                        } else if (json.getString("message").equals("Invalid Token")) {
                            LogoutDialog.logout(appContext);
                        } else {
                            showError(1, getString(R.string.no_image));
                        }
                    } else {

                        // A null json is shown as a connection error.
                        showError(1, getString(R.string.connection));
                    }
                } catch (Exception e) {
                    // Any exception, including a missing message or data key, shows the
                    // unexpected-error panel.
                    showError(1, getString(R.string.unexpected_error));
                }
                // Placed after the try/catch so the overlay closes on every outcome, including
                // logout and errors.
                myLoading.dismiss_loading("", activity);
            }
        };
        // The header is set before ajax starts so it goes out with the request.
        cb.header("secret_key", SharedPreferencesMethod.getString(appContext, "user_token"));
        new AQuery(appContext).ajax(url, null, JSONObject.class, cb);

    }


    /**
     * Shows the error panel with a sad image unless i is 0, leaving the rest of the layout as it
     * is; every call here passes 1.
     */
    public void showError(int i, String msg) {
        findViewById(R.id.error_layout).setVisibility(View.VISIBLE);

        if (i == 0)
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.smile);
        else
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.sad);

        ((CustomTextView) findViewById(R.id.error_msg)).setText(msg);

    }
}
