/*
 * Shows the signed-in user's profile, lets the user pick a new picture from the gallery, and on
 * Save checks the edited fields and posts them to the server. The fields are first filled from
 * shared-preference keys. A picked picture goes from onClick through request code 1 to
 * onActivityResult, which turns it into PNG bytes held in ByteArray. updateprofile later sends
 * those bytes as "file". On a successful reply the returned values overwrite the same preference
 * keys that init reads, so the screen shows them the next time it opens. The loading indicator
 * shown before updateprofile is dismissed in its callback.
 */
package com.alvato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.R;
import com.alvato.customView.CustomEditText;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyLoading;
import com.alvato.utility.CircleImageView;
import com.alvato.utility.ConvetBitmap;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MyDialog;
import com.alvato.utility.RotateImageCode;
import com.alvato.utility.SharedPreferencesMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * appContext and activity both point to this activity, so the anonymous AJAX callback can
     * reach them.
     */
    Context appContext;
    Activity activity;
    // action bar
    ActionBar actionBar;
    Toolbar mToolbar;
    String msg = "";
    AQuery aq;
    private Uri mImageCaptureUri;
    String PicturePath;
    /**
     * Stays null until a picture is picked, so a Save without a new picture puts null under
     * "file".
     */
    byte[] ByteArray;
    /**
     * Shown in onOptionsItemSelected just before updateprofile and dismissed in its response
     * callback.
     */
    MyLoading myLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        appContext = this;
        activity = this;
        // Shared by init, which loads the stored picture URL, and by updateprofile, which sends
        // the POST.
        aq = new AQuery(appContext);
        init();
    }

    private void init() {

        myLoading = new MyLoading();
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        // The default title is hidden because the custom header text shows the title. The up arrow
        // arrives as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        ((CustomTextView) findViewById(R.id.headet_text)).setText(getString(R.string.profile));
        findViewById(R.id.btn_addvehicle).setOnClickListener(this);
        findViewById(R.id.edt_profile).setOnClickListener(this);
        ((CustomEditText) findViewById(R.id.user_contact)).setText(SharedPreferencesMethod.getString(appContext, "user_mobile_no"));
        ((CustomEditText) findViewById(R.id.user_full_name)).setText(SharedPreferencesMethod.getString(appContext, "USER_NAME"));
        ((CustomEditText) findViewById(R.id.user_occupation)).setText(SharedPreferencesMethod.getString(appContext, "OCCUPATION"));
        ((CustomEditText) findViewById(R.id.user_email)).setText(SharedPreferencesMethod.getString(appContext, "USER_EMAIL"));
        // A blank or whitespace-only FILE means no picture URL is stored, so the bundled
        // placeholder is shown. Otherwise AQuery loads the trimmed URL with caching on and the
        // same placeholder as fallback.
        if (SharedPreferencesMethod.getString(appContext, "FILE").trim().equals("")) {
            ((CircleImageView) findViewById(R.id.profile_pic)).setImageResource(R.drawable.profilepic);
        } else {
            aq.id(findViewById(R.id.profile_pic)).image(SharedPreferencesMethod.getString(appContext, "FILE").trim(),
                    true, true, 0, R.drawable.profilepic);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case R.id.save: {
                // The checks run in order: blank fields, then name, then email. Only the first one
                // that fails shows a dialog. Contact is only checked for emptiness and is not
                // among the values updateprofile sends.
                if (((CustomEditText) findViewById(R.id.user_full_name)).getText().toString().trim().isEmpty()
                        || ((CustomEditText) findViewById(R.id.user_occupation)).getText().toString().trim().isEmpty()
                        || ((CustomEditText) findViewById(R.id.user_contact)).getText().toString().trim().isEmpty()
                        || ((CustomEditText) findViewById(R.id.user_email)).getText().toString().trim().isEmpty()) {
                    MyDialog.iPhone(getString(R.string.blankfiled), appContext);
                } else {
                    if (!validateName(((CustomEditText) findViewById(R.id.user_full_name)).getText().toString().trim())) {
                        MyDialog.iPhone(getString(R.string.invailid_name), appContext);
                    } else {
                        if (!emailValidator(((CustomEditText) findViewById(R.id.user_email)).getText().toString().trim())) {
                            MyDialog.iPhone(getString(R.string.invailid_email), appContext);
                        } else {
                            // The loader must be up before the request because only the response
                            // callback dismisses it.
                            myLoading.loading("", activity);
                            updateprofile();
                        }
                    }
                }
                break;
            }

            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads name, email and occupation again at send time and POSTs them with the last picked
     * image bytes. The user_token preference goes in the secret_key header.
     */
    private void updateprofile() {
        try {
            String url = AlvaToAPI.UPDATE_PROFILE;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("name", ((CustomEditText) findViewById(R.id.user_full_name)).getText().toString().trim());
            params.put("email", ((CustomEditText) findViewById(R.id.user_email)).getText().toString().trim());
            params.put("occupation", ((CustomEditText) findViewById(R.id.user_occupation)).getText().toString().trim());
            params.put("file", ByteArray);
            Log.d("value of url is: ", url);
            Log.d("value of parmeter is :", params + "");
            // Runs when the response arrives. A null json is treated as a connection problem and
            // shows the connection string.
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            Log.e("result.....", json + "");
                            myLoading.dismiss_loading("", activity);
                            Log.e("111111", "" + json);
                            if (json != null) {
                                try {
                                    msg = json.getString("message");
                                    // "successfully" is matched ignoring case, while "Invalid
                                    // Token" must match exactly and sends the user to logout. Any
                                    // other message is shown to the user as is.
                                    if (msg.equalsIgnoreCase("successfully")) {
                                        JSONObject us_info = json.getJSONObject("data");
                                        MyDialog.iPhone("Profile updated successfully", appContext);
                                        // These keys are the ones init reads. FILE takes the
                                        // server's profile_pic URL, so the next init loads the
                                        // uploaded picture rather than local bytes.
                                        SharedPreferencesMethod.setString(appContext, "USER_NAME", us_info.getString("name"));
                                        SharedPreferencesMethod.setString(appContext, "USER_EMAIL", us_info.getString("email"));
                                        SharedPreferencesMethod.setString(appContext, "FILE", us_info.getString("profile_pic"));
                                        SharedPreferencesMethod.setString(appContext, "OCCUPATION", us_info.getString("occupation"));
                                    } else if (json.getString("message").equals("Invalid Token")) {
                                        LogoutDialog.logout(appContext);
                                    } else {
                                        MyDialog.iPhone(msg, appContext);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                myLoading.dismiss_loading("", activity);
                                MyDialog.iPhone(appContext.getResources().getString(R.string.connection), appContext);
                            }
                        }
                    }.method(AQuery.METHOD_POST).header("secret_key", SharedPreferencesMethod.getString(appContext, "user_token"))
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("RAHUL", requestCode + "");

        // A cancelled pick is ignored, which leaves ByteArray and the shown picture as they were.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // Request code 1 is the code onClick uses to start the gallery pick.
                case 1:
                    mImageCaptureUri = data.getData();

                    // Queries the MediaStore DATA column to turn the content Uri into a file path,
                    // because decodeFile and RotateImageCode work from a path.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = appContext.getContentResolver()
                            .query(mImageCaptureUri, projection, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    PicturePath = cursor.getString(columnIndex);
                    cursor.close();
                    if (PicturePath != null) {
                        // Cleared before re-encoding, so if a later step throws, Save sends null
                        // rather than the previous picture.
                        ByteArray = null;
                        Bitmap bitmap = BitmapFactory.decodeFile(PicturePath);
                        // The decoded bitmap passes through ConvetBitmap.Mytransform, then through
                        // RotateImageCode.rotateImage with the source file. The result is both
                        // encoded and displayed.
                        bitmap = ConvetBitmap.Mytransform(bitmap);
                        Bitmap rotate_bitmap = RotateImageCode.rotateImage(bitmap,
                                new File(PicturePath));
                        // get byte array here
                        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                        // PNG is lossless, and Android ignores the quality argument for it, so the
                        // 50 has no effect on the bytes.
                        rotate_bitmap.compress(Bitmap.CompressFormat.PNG, 50,
                                bytearrayoutputstream);

                        // These bytes reach the server only when the user taps Save. Until then
                        // only the on-screen image changes.
                        ByteArray = bytearrayoutputstream.toByteArray();

                        ((CircleImageView) findViewById(R.id.profile_pic))
                                .setImageBitmap(rotate_bitmap);

                    }
                    break;
            }

        }

    }

    private boolean validateName(String name) {
        // Accepts runs of letters joined by a single space, apostrophe or hyphen. "Anne-Marie
        // O'Neil" passes. "John  Smith" (two spaces), "J0hn" and a trailing hyphen fail.
        return name.matches("[a-zA-Z]+([ '-][a-zA-Z]+)*");
    }

    public static boolean emailValidator(String email) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.edt_profile:
                // Opens the gallery. The chosen image comes back to onActivityResult under request
                // code 1.
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 1);

                break;

            case R.id.btn_addvehicle:
                // The add-vehicle button only shows this notice.
                MyDialog.iPhone("Coming soon!!!",appContext);
                break;

        }
    }
}
