/*
 * Lets the user rate a service centre on a nine-step scale from 1.0 to 5.0 and write a review of
 * 150 to 250 characters, then posts both together with the centre id from the launching intent.
 * Touching a scale cell colours every cell up to it and writes that rating as text into r10, which
 * the submit handler parses back into a number. A text watcher gives live feedback on length,
 * while submit enforces the same bounds before calling postReview. init and onPostResume both
 * check connectivity and the can_review extra, and either can replace the form with an error
 * panel. onPostResume also requires a stored user name and asks for a profile update when it is
 * blank.
 */
package com.alvato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.R;
import com.alvato.customView.CustomEditText;
import com.alvato.customView.CustomTextView;
import com.alvato.utility.ConnectionDetector;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONObject;

public class PostReview extends AppCompatActivity implements View.OnTouchListener {

    ActionBar actionBar;
    Toolbar mToolbar;
    Context context;
    private ConnectionDetector cd;
    CustomEditText comment;
    /**
     * Replaced in init by the intent extra and sent as center_id.
     */
    String service_centre_id = "";
    CustomTextView submit;
    CustomTextView message;
    /**
     * r1 to r9 are the tappable scale cells. r10 only holds the chosen rating as text and gets no
     * touch listener.
     */
    TextView r1,r2,r3,r4,r5,r6,r7,r8,r9,r10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_review);
        init();
    }

    private void init() {
        context = this;
        cd = new ConnectionDetector(context);
        // service_centre_id and can_review both come from the extras, so the launching intent must
        // carry an extras bundle.
        service_centre_id = getIntent().getExtras().getString("service_centre_id");
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        CustomTextView headerText = ((CustomTextView) findViewById(R.id.headet_text));
        headerText.setText(getResources().getString(R.string.review_us));

        comment = (CustomEditText) findViewById(R.id.comment);
        comment.addTextChangedListener(commentTextWatcher);
        message = (CustomTextView) findViewById(R.id.message);

        r1 = (TextView) findViewById(R.id.pr_r1);
        r2 = (TextView) findViewById(R.id.pr_r2);
        r3 = (TextView) findViewById(R.id.pr_r3);
        r4 = (TextView) findViewById(R.id.pr_r4);
        r5 = (TextView) findViewById(R.id.pr_r5);
        r6 = (TextView) findViewById(R.id.pr_r6);
        r7 = (TextView) findViewById(R.id.pr_r7);
        r8 = (TextView) findViewById(R.id.pr_r8);
        r9 = (TextView) findViewById(R.id.pr_r9);
        r10 = (TextView) findViewById(R.id.r10);

        // The activity itself listens for touches on all nine cells, and onTouch tells them apart
        // by view id.
        r1.setOnTouchListener(this);
        r2.setOnTouchListener(this);
        r3.setOnTouchListener(this);
        r4.setOnTouchListener(this);
        r5.setOnTouchListener(this);
        r6.setOnTouchListener(this);
        r7.setOnTouchListener(this);
        r8.setOnTouchListener(this);
        r9.setOnTouchListener(this);

        submit = (CustomTextView) findViewById(R.id.pr_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is read back from r10's text rather than kept in a field, so it
                // reflects the last cell touched.
                float rating = Float.parseFloat(r10.getText().toString().trim());
                String review = comment.getText().toString().trim();
                if (review == null || review.equals("")) {
                    message.setVisibility(View.VISIBLE);
                    message.setTextColor(Color.RED);
                    message.setText(getString(R.string.write_review));
                }
                else {
                    // Worked example: a 120-character review shows 150 - 120 = 30, giving "30
                    // character more required." Only lengths from 150 to 250 inclusive reach
                    // postReview.
                    if (review.length() < 150) {
                        message.setVisibility(View.VISIBLE);
                        message.setTextColor(Color.RED);
                        String msg = 150-review.length()+" character more required.";
                        message.setText(msg);
                    }
                    else {
                        if (review.length() > 250) {
                            message.setVisibility(View.VISIBLE);
                            message.setTextColor(Color.RED);
                            message.setText(getString(R.string.write_small_review));
                        }
                        else {
                            // Submit stays active after posting, so every tap within the bounds
                            // sends another request.
                            postReview(review,rating);
                        }
                    }
                }
            }
        });

        // getString returns null for a missing can_review, and calling equals on it would throw,
        // so the extra must be present. Only the value "0" blocks reviewing.
        if (getIntent().getExtras().getString("can_review").equals("0")) {
            showError(1,getString(R.string.cant_review));
        }
        else {
            // Connectivity is checked only when reviewing is allowed; onPostResume runs the same
            // two checks in the opposite order.
            if (!cd.isConnectingToInternet()) {
                showError(1, getString(R.string.connection));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post_review, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home :
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts the raw text including surrounding spaces, while submit counts trimmed text, so the
     * two can disagree near the bounds. Examples: 100 characters show the grey "50 character more
     * required."; 260 characters show red text; 0, or 150 to 250, hides the message.
     */
    private final TextWatcher commentTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
        public void afterTextChanged(Editable s) {
            if(s.length() == 0) {
                message.setVisibility(View.GONE);
            }
            else {
                int length = s.length();
                if (length >= 150) {
                    message.setVisibility(View.GONE);
                    if (length > 250) {
                        message.setVisibility(View.VISIBLE);
                        message.setTextColor(Color.RED);
                        message.setText("Write small review.");
                    }
                }
                else {
                    message.setVisibility(View.VISIBLE);
                    message.setTextColor(Color.GRAY);
                    message.setText(150 - length + " character more required.");
                }
            }
        }
    };

    /**
     * Cell n maps to rating (n + 1) / 2, so r1 is 1.0, r4 is 2.5 and r9 is 5.0. The method runs
     * for every touch event (down, move and up) and returns true to consume each one. The same
     * rating is simply rewritten while a finger rests on a cell, and sliding onto another cell
     * does not switch, because later events stay with the view that received the down.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == r1.getId()) {
            setRating(1);
            r10.setText("1.0");
        }
        else if (id == r2.getId()) {
            setRating(2);
            r10.setText("1.5");
        }
        else if (id == r3.getId()) {
            setRating(3);
            r10.setText("2.0");
        }
        else if (id == r4.getId()) {
            setRating(4);
            r10.setText("2.5");
        }
        else if (id == r5.getId()) {
            setRating(5);
            r10.setText("3.0");
        }
        else if (id == r6.getId()) {
            setRating(6);
            r10.setText("3.5");
        }
        else if (id == r7.getId()) {
            setRating(7);
            r10.setText("4.0");
        }
        else if (id == r8.getId()) {
            setRating(8);
            r10.setText("4.5");
        }
        else if (id == r9.getId()) {
            setRating(9);
            r10.setText("5.0");
        }
        return true;
    }

    /**
     * Colours cells 1 to position by band and clears the rest, so tapping a lower cell after a
     * higher one resets the cells above it. For example, position 5 turns cells 1 to 3 red, 4 and
     * 5 orange, and 6 to 9 inactive.
     */
    public void setRating(int position) {
        for (int i=1;i<=9;i++) {
            if (i <= position) {
                switch (i) {
                    case 1: setRatingActive(r1,1);
                        break;
                    case 2: setRatingActive(r2,1);
                        break;
                    case 3: setRatingActive(r3,1);
                        break;
                    case 4: setRatingActive(r4,2);
                        break;
                    case 5: setRatingActive(r5,2);
                        break;
                    case 6: setRatingActive(r6,2);
                        break;
                    case 7: setRatingActive(r7,3);
                        break;
                    case 8: setRatingActive(r8,3);
                        break;
                    case 9: setRatingActive(r9,3);
                        break;
                }
            }
            else {
                switch (i) {
                    case 1: setRatingInActive(r1);
                        break;
                    case 2: setRatingInActive(r2);
                        break;
                    case 3: setRatingInActive(r3);
                        break;
                    case 4: setRatingInActive(r4);
                        break;
                    case 5: setRatingInActive(r5);
                        break;
                    case 6: setRatingInActive(r6);
                        break;
                    case 7: setRatingInActive(r7);
                        break;
                    case 8: setRatingInActive(r8);
                        break;
                    case 9: setRatingInActive(r9);
                        break;
                }
            }

        }
    }


    /**
     * level 1 gives red, 2 gives orange and any other value gives green.
     */
    public void setRatingActive(TextView rating,int level) {
        if(level == 1) {
            rating.setBackgroundColor(getResources().getColor(R.color.rating_red));
        }
        else if (level == 2) {
            rating.setBackgroundColor(getResources().getColor(R.color.rating_orange));
        }
        else {
            rating.setBackgroundColor(getResources().getColor(R.color.rating_green));
        }
    }

    public void setRatingInActive(TextView rating) {
        rating.setBackgroundColor(getResources().getColor(R.color.rating_inactive));
    }


    /**
     * rating goes out as a number, alongside the comment and center_id. Success thanks the user,
     * "Invalid Token" logs out, and any other reply, no reply or a bad one is shown as a toast.
     * The screen stays open after success.
     */
    public void postReview(String review,float rating) {
        try {
            JSONObject input = new JSONObject();
            input.put("rating",rating);
            input.put("comment",review);
            input.put("center_id",service_centre_id);
            String api_url = AlvaToAPI.USER_BASE_URL +
                    AlvaToAPI.GIVE_REVIEW;

            AQuery androidQuery = new AQuery(context);

            androidQuery.post(api_url,input, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        Log.d("login return json:", "" + json);
                        if (json != null) {
                            /**
                             * If data parsing successfully
                             * then register success
                             *
                             */
                            String msg = json.getString("message");
                            if (msg.equals("Review added successfully")) {
                                Toast.makeText(context, "Thank you for share your experience.", Toast.LENGTH_SHORT).show();
                            }
                            else if (msg.equals("Invalid Token")) {
                                LogoutDialog.logout(context);
                            }
                            else {
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                    }
                }
            }.header("secret_key", SharedPreferencesMethod.getString(context, "user_token")));
        }
        catch (Exception e) {
            // Only failures while building the body or starting the request end up here; they are
            // logged and the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * Hides the whole form container, leaving only the panel. Nothing in this class makes the
     * container visible again, so the screen stays in the error state until the user leaves it.
     */
    public void showError(int type, String msg){
        LinearLayout error_layout = (LinearLayout) findViewById(R.id.error_layout);
        error_layout.setVisibility(View.VISIBLE);
        if(type == 0){
            ImageView error_image = (ImageView)findViewById(R.id.error_image);
            error_image.setImageResource(R.drawable.smile);
        }
        else {
            ImageView error_image = (ImageView)findViewById(R.id.error_image);
            error_image.setImageResource(R.drawable.sad);
        }
        CustomTextView error_msg = (CustomTextView) findViewById(R.id.error_msg);
        error_msg.setText(msg);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);
        container.setVisibility(View.GONE);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!cd.isConnectingToInternet()) {
            showError(1, getString(R.string.connection));
        }
        else {
            if (getIntent().getExtras().getString("can_review").equals("0")) {
                showError(1,getString(R.string.cant_review));
            }
            else {
                // A blank stored USER_NAME is taken to mean the profile is incomplete.
                if(SharedPreferencesMethod.getString(context, "USER_NAME").trim().equals("")) {
                    ShowDialog();
                }
            }
        }
    }

    /**
     * A modal prompt that only its buttons can close. Cancel closes this screen; the other button
     * opens UserProfileActivity.
     */
    private void ShowDialog() {
        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.alert_update_dialog);
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((CustomTextView) dialogUpdate.findViewById(R.id.txtAlert_Redeem)).setText("Please update profile");
        ((CustomTextView) dialogUpdate.findViewById(R.id.txtDiscription_Redeem)).setText("To share your personal experience about this service centre you need to update your profile detail.");
        ((CustomTextView) dialogUpdate.findViewById(R.id.btnUseLater_Redeem)).setText("Cancel");
        dialogUpdate.show();

        CustomTextView btnUseLater = (CustomTextView) dialogUpdate.findViewById(R.id.btnUseLater_Redeem);
        btnUseLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
                PostReview.this.finish();
            }
        });

        CustomTextView btnUseNow = (CustomTextView) dialogUpdate.findViewById(R.id.btnUseNow_Redeem);
        btnUseNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
                // This activity is not finished, so coming back passes through onPostResume again
                // and the name is checked once more.
                PostReview.this.startActivity(new Intent(PostReview.this.context, UserProfileActivity.class));
            }
        });
    }
}
