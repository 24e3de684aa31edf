/*
 * Lets the user type feedback and post it to the server. init wires up the toolbar, the header and
 * the submit view; a click with non-blank text calls postFeedback with the trimmed text.
 * postFeedback shows a MyLoading indicator and posts {"feedback": text} with the user token in the
 * secret_key header. Its callback clears the field and shows a thank-you dialog on success, logs
 * out on "Invalid Token", or shows the error layout, and it dismisses the indicator after every
 * outcome it handles. onPause hides the soft keyboard.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.R;
import com.alvato.customView.CustomEditText;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyLoading;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MyDialog;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONObject;

public class FeedBackActivity extends AppCompatActivity {

    private CustomEditText etFeedback;
    Context appContext;
    Toolbar mToolbar;
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_back);
        appContext = this;
        init();
    }

    public void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // add back arrow to toolbar
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        etFeedback = (CustomEditText) findViewById(R.id.txt_feedback);

        CustomTextView headerText = (CustomTextView) findViewById(R.id.headet_text);
        headerText.setText(getString(R.string.feedback));
        findViewById(R.id.txt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Whitespace-only input is ignored silently; for example, "   " trims to empty and
                // nothing is sent.
                if (!etFeedback.getText().toString().trim().isEmpty()) {

                    postFeedback(etFeedback.getText().toString().trim());

                }
            }
        });
    }

    private void postFeedback(String feedback) {

        // Kept local and final so the anonymous callback can capture it and dismiss it after the
        // response.
        final MyLoading loading = new MyLoading();
        try {

            JSONObject input = new JSONObject();
            input.put("feedback", feedback);
            String url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.POST_FEEDBACK;

            Log.d("url and paramt", url + " " + input);

            // The cast holds because appContext was set to this activity in onCreate.
            loading.loading("", (Activity) appContext);
            // A POST whose body is the JSON object and whose response is parsed as a JSONObject.
            new AQuery(appContext).post(url, input, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        Log.d("login return json:", "" + json);

                        if (json != null) {
                            // Only this exact message counts as success; the field is then cleared
                            // and a dialog confirms the submission.
                            if (json.getString("message").equals("feedback registered successfully")) {
                                etFeedback.setText("");
                                MyDialog.iPhone("Thank you for submitting feedback.", appContext);

                            } else if (json.getString("message").equals("Invalid Token")) {
                                LogoutDialog.logout(appContext);
                            } else {
                                // Any other server message shows the unexpected-error layout,
                                // which also hides the form.
                                showError(1, getString(R.string.unexpected_error));

                            }
                        } else {
                            // A null json with a non-network status shows no message; the
                            // indicator is still dismissed below.
                            if (status.getCode() == AjaxStatus.NETWORK_ERROR) {

                                showError(1, getString(R.string.connection));
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(1, getString(R.string.unexpected_error));
                    }
                    // Runs after both the handled branches and the catch, so the indicator closes
                    // whatever the response was.
                    loading.dismiss_loading("", (Activity) appContext);
                }
            }.header("secret_key", SharedPreferencesMethod.getString(appContext, "user_token")));


        } catch (Exception e) {
            // Only logs; this covers failures while building the JSON body or starting the
            // request.
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the feedback field's window token to close the keyboard whenever the screen is
        // paused.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.txt_feedback).getWindowToken(), 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refer_and_earn, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }


    /*
    Shows the error layout with the given message and hides the feedback form
     */
    public void showError(int i, String msg) {
        findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        if (i == 0) {
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.smile);
        } else {
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.sad);
        }
        ((CustomTextView) findViewById(R.id.error_msg)).setText(msg);
        // Hides the input and the submit button, so after any error the form stays unusable on
        // this screen.
        findViewById(R.id.txt_feedback).setVisibility(View.GONE);
        findViewById(R.id.txt_submit).setVisibility(View.GONE);
    }
}
