/*
 * Fetches contact information from the server and shows it as HTML-formatted text under a toolbar
 * with a back arrow. onCreate calls init, which sets up the toolbar and header, shows a MyLoading
 * indicator and calls Getpageinformation. Its callback renders the "data" field of a successful
 * response, logs out on "Invalid Token" and otherwise shows the error layout. Each branch of the
 * callback, including the catch, dismisses the loading indicator.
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

import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity {

    Context appContext;

    Toolbar mToolbar;
    ActionBar actionBar;
    Activity activity;
    /**
     * Shown in init and dismissed inside the request callback, so it has to outlive both calls as
     * a field.
     */
    MyLoading myLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);


        appContext = this;
        activity = this;

        init();
    }


    private void init() {
        /*
        creating loading object
         */

        myLoading = new MyLoading();

        //initializing the toolbar

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();


        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // add back arrow to toolbar
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        CustomTextView headerText = (CustomTextView) findViewById(R.id.headet_text);
        headerText.setText(getString(R.string.contact1));


        // The indicator is shown before the request starts and is dismissed only by the callback.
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
            // The home item is the toolbar's back arrow, routed to the normal back behaviour.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    public void Getpageinformation() {

        // Uses GET_ABOUT with the query id=3 and, unlike the favourites and feedback requests, no
        // USER_BASE_URL prefix.
        String url = AlvaToAPI.GET_ABOUT + "?id=3";
        HashMap<String, String> map = new HashMap<String, String>();


        // A GET parsed as a JSONObject, with the stored user_token sent as the secret_key header.
        new AQuery(appContext).ajax(url, null, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("result of about us", "" + json);
                try {
                    if (json != null) {


                        if (json.getString("message").equals("successfully")) {
                            // The "data" string is trimmed and then parsed with Html.fromHtml, so
                            // the server's markup shows as styled text.
                            String data_about = json.getString("data").trim();
                            CustomTextView contactTextView = (CustomTextView) findViewById(R.id.text_contact);
                            contactTextView.setText(Html.fromHtml(data_about));
                            myLoading.dismiss_loading("", activity);

                        } else if (json.getString("message").equals("Invalid Token")) {
                            myLoading.dismiss_loading("", activity);
                            LogoutDialog.logout(appContext);
                        } else {
                            // Any message other than success or an invalid token shows the
                            // no_image string with the sad image.
                            showError(1, getString(R.string.no_image));
                            myLoading.dismiss_loading("", activity);

                        }

                    } else {
                        // A null json shows the connection message whatever the status code was.
                        showError(1, getString(R.string.connection));
                        myLoading.dismiss_loading("", activity);

                    }
                } catch (Exception e) {
                    // A parsing failure dismisses the indicator but shows no error message.
                    myLoading.dismiss_loading("", activity);

                }

            }
        }.header("secret_key", SharedPreferencesMethod.getString(appContext, "user_token")));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
    Shows the error layout with the given message
     */
    public void showError(int i, String msg) {
        // Unlike the other screens' versions, this one hides no other view; it only reveals the
        // error layout.
        findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        if (i == 0) {
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.smile);
        } else {
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.sad);
        }
        ((CustomTextView) findViewById(R.id.error_msg)).setText(msg);
    }
}
