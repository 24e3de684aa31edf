/*
 * Runs the first screen of the app. On each resume it checks that a fixed set of permissions is
 * granted, and if any is missing it shows a dialog that leads to the system app-settings page.
 * Once all are granted, init may ask the server for the current version code, at most once per 24
 * hours. A matching version, a skipped check or a failed request waits one second on a worker
 * thread and then hands control back through mHandler to startApp. startApp routes by the stored
 * token and vehicle id to a login fragment, an add-vehicle fragment or the Home activity, and
 * isFinish and fragment together decide whether that delayed start may still run.
 */
package com.alvato.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.fragment.AddVehicle;
import com.alvato.fragment.Login;
import com.alvato.fragment.OTP;
import com.alvato.fragment.RefferalCode;
import com.alvato.utility.ConnectionDetector;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MyDialog;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONObject;

public class AccountSetup extends AppCompatActivity
{
    /**
     * Assigned only in onPostResume, so init, checkPermission and startApp rely on the activity
     * having resumed before they use it.
     */
    Context context;
    /**
     * Last fragment placed by displayFragment, and null until then. mHandler skips startApp once
     * it is set, so later resumes that post message 0 again do not replace the setup step already
     * shown.
     */
    Fragment fragment;
    /**
     * One instance kept for the activity's lifetime and reused each time the add-vehicle step is
     * shown; the other steps get a new fragment on every call.
     */
    AddVehicle addVehicle=new AddVehicle();
    /**
     * True after onPause or finish and false again in onPostResume. A delayed message that arrives
     * while it is true is dropped, so startApp does not run on a paused or finishing activity.
     */
    private boolean isFinish=false;
    /**
     * Installed version code read from the package manager in init before the server check; the
     * server callback compares against this field.
     */
    private int versionCode;

    /**
     * Millisecond timestamp of the last version check, read from shared preferences in init.
     */
    long lastUpdateTime;

    /**
     * Keys accepted by displayFragment; each value equals the literal it is compared against, so
     * either form can be passed.
     */
    public static final String LOGIN = "login";
    public static final String OTP = "otp";
    public static final String REFERRAL = "referral";
    public static final String ADD_VEHICLE = "add vehicle";
    private ConnectionDetector cd;
    /**
     * Only inflates the layout. Setting context, the version check and the routing all wait for
     * onPostResume, which runs after every resume, including the first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setup);
    }

    private void init()
    {
        cd=new ConnectionDetector(context);

        // check the app version against the server at most once a day
        lastUpdateTime = SharedPreferencesMethod.getLongSharedPreferences(context, "LAST_UPDATE_TIME");
        // 86400000 ms is 24 × 60 × 60 × 1000, one day. Example: a stamp from 09:00 makes the check
        // due again only after 09:00 the next day, while a stamp reset to 0 makes it due at once.
        if(lastUpdateTime+86400000<System.currentTimeMillis())
        {
            // The stamp is written before the request. An offline or failed check therefore still
            // waits a full day, unless a version mismatch resets it; the app starts meanwhile.
            SharedPreferencesMethod.setLongSharedPreference(context,"LAST_UPDATE_TIME",System.currentTimeMillis());

            PackageManager manager = context.getPackageManager();
            try
            {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                versionCode = info.versionCode;
                // When offline, the network warning is shown but the one-second delayed start is
                // still scheduled, so the app stays usable without the check.
                if(cd.isConnectingToInternet())
                {
                    CheckVersionCode(versionCode);
                }
                else
                {
                    MyDialog.iPhone(getString(R.string.network_error),context);
                    mThread = new Thread(mRunnable);
                    mThread.start();
                }
            } catch (PackageManager.NameNotFoundException e)
            {
                // If the app's own package cannot be looked up, only a toast is shown and no
                // delayed start is scheduled. The stamp is already written, so the next resume
                // takes the else branch and starts normally.
                e.printStackTrace();
                Toast.makeText(context,getString(R.string.unexpected_error),Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // Within a day of the last check the server is not asked.
            mThread = new Thread(mRunnable);
            mThread.start();
        }
    }


    /**
     * Worker that runs mRunnable; it is reassigned each time a delayed start is scheduled.
     */
    private Thread mThread;

    /**
     * Sleeps off the main thread, then posts message 0. startApp therefore runs on the thread that
     * created mHandler, which is the thread that built this activity, and only while this activity
     * is resumed and shows no setup fragment yet.
     */
    private Runnable mRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            SystemClock.sleep(1000);
            mHandler.sendEmptyMessage(0);
        }
    };
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case 0:
                    // Both checks are needed: isFinish blocks a start after a pause or finish, and
                    // a non-null fragment means an earlier message already showed a setup step.
                    if(!isFinish && fragment==null)
                    {
                        startApp();
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Routes by stored values. An empty user token shows the login step, a token with an empty
     * vehicle id shows the add-vehicle step, and both present open Home and finish this activity
     * so that back does not return here.
     */
    public void startApp()
    {
        if(!(SharedPreferencesMethod.getString(context,"user_token").equalsIgnoreCase("")))
        {
            //open home
            if((SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_ID)).equalsIgnoreCase(""))
            {
                SurfaceView surface=(SurfaceView) findViewById(R.id.surface);
                // Scales from zero height to full height while the width stays at 1. The pivot
                // defaults to the top-left corner, so the surface grows downward over 1000 ms
                // while the fragment is shown.
                ScaleAnimation scale=new ScaleAnimation(1.0f,1.0f,0,1f);
                surface.setVisibility(View.VISIBLE);
                scale.setDuration(1000);
                surface.startAnimation(scale);
                displayFragment(ADD_VEHICLE);
            }
            else
            {
                Intent home=new Intent(context,Home.class);
                startActivity(home);
                finish();
            }
        }
        else
        {
            //display login
            SurfaceView surface=(SurfaceView) findViewById(R.id.surface);
            ScaleAnimation scale=new ScaleAnimation(1.0f,1.0f,0,1f);
            surface.setVisibility(View.VISIBLE);
            scale.setDuration(1000);
            surface.startAnimation(scale);

            displayFragment(LOGIN);
        }
    }



    /**
     * Maps a step key to a fragment, keeps it in the fragment field and swaps it into the
     * ac_account_setup_fl_dialog container with slide animations. A key that matches none of the
     * four leaves fragment as it was, and the replace uses that value.
     */
    public void displayFragment(String fName)
    {
        if (fName.equals("login"))
            fragment = new Login();


        else if (fName.equals("otp"))
            fragment = new OTP();


        else if (fName.equals("referral"))
            fragment = new RefferalCode();

        else if (fName.equals("add vehicle"))
            fragment = addVehicle;


       FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever fragment the container held, so only one setup step shows at a
        // time.
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_down, R.anim.slide_up).replace(R.id.ac_account_setup_fl_dialog, fragment).commit();
    }


    /**
     * Sets isFinish before finishing so that a message already queued by mRunnable does not start
     * routing on a closing activity.
     */
    @Override
    public void finish()
    {
        isFinish=true;
        super.finish();
    }

    private void stop()
    {
    }

    /**
     * Compares the server's apk_version with the versionCode field set in init, not with the
     * argument. A match proceeds to startApp after the delay. A mismatch forces the update dialog.
     * "Invalid Token" logs out. Any other reply, or an unparseable version, shows the generic
     * error toast. A failed request shows its error and still starts the app after the delay.
     */
    private void CheckVersionCode(int versioncode)
    {
        String url = "";
        try {
            url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.GET_VERSION; //Url (Base Url + Separate Url)
            AQuery aq = new AQuery(context);

            aq.ajax(url, null, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // A null json means no parsed body; status then tells a network failure apart
                    // from any other error.
                    if (json != null) {
                        try {
                            if (json.getString("message").equals("successfully")) {
                                String v_code_str=json.getString("apk_version").trim();
                                // A non-numeric apk_version throws here, and the catch below turns
                                // that into the error toast without scheduling a start.
                                int v_code=Integer.parseInt(v_code_str);

                                if(v_code==versionCode)
                                {
                                    mThread = new Thread(mRunnable);
                                    mThread.start();
                                }
                                else
                                {
                                    // Resetting the stamp to 0 makes the next init run the check
                                    // again, so the update prompt returns on each later resume
                                    // until the versions match.
                                    SharedPreferencesMethod.setLongSharedPreference(context,"LAST_UPDATE_TIME",0);
                                    ShowDialog();
                                }
                            } else if (json.getString("message").equals("Invalid Token")) {
                                LogoutDialog.logout(context);

                            } else {
                                Toast.makeText(context, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (status.getCode() == AjaxStatus.NETWORK_ERROR)
                        {
                            MyDialog.iPhone(getString(R.string.network_error), context);
                        } else {
                            Toast.makeText(context, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                        }
                        mThread = new Thread(mRunnable);
                        mThread.start();

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Update prompt that back presses and outside taps cannot dismiss, so the user must press one
     * of its two buttons, and both of them finish this activity.
     */
    private void ShowDialog()
    {
        final Dialog dialogUpdate=new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.alert_update_dialog);
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogUpdate.show();
        dialogUpdate.findViewById(R.id.btnUseLater_Redeem).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
                finish();

            }
        });
        dialogUpdate.findViewById(R.id.btnUseNow_Redeem).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogUpdate.dismiss();
                finish();

                // Built from the running package name, so the store page matches the package this
                // build is installed as.
                String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }


    /**
     * Runs on every return to the foreground, including after the settings page opened by
     * grantPermission, so permissions are checked again and init re-runs each time.
     */
    @Override
    protected void onPostResume()
    {

        super.onPostResume();
        context=this;
        isFinish=false;

        if(checkPermission())
        {
            init();
        }
        else
        {
            grantPermission();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isFinish=true;
    }

    /**
     * Checks each listed permission in turn with checkCallingOrSelfPermission and returns true
     * only if none was denied. A single denial makes the result false, and every check still runs.
     */
    public boolean checkPermission()
    {
        boolean check=true;

        int res = context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
        if (res == PackageManager.PERMISSION_GRANTED)
        {

        }
        else
        {
            check=false;
        }

        int res1 = context.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE);
        if (res1 == PackageManager.PERMISSION_GRANTED)
        {

        }
        else
        {
            check=false;
        }
        int res2 = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
        if (res2 == PackageManager.PERMISSION_GRANTED)
        {
        }
        else
        {
            check=false;
        }

        int res3 = context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);
        if (res3 == PackageManager.PERMISSION_GRANTED)
        {

        }
        else
        {
            check=false;
        }

        int res4 = context.checkCallingOrSelfPermission("com.google.android.providers.gsf.permission.READ_GSERVICES");
        if (res4 == PackageManager.PERMISSION_GRANTED)
        {

        }
        else
        {
            check=false;
        }

        int res5 = context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (res5 == PackageManager.PERMISSION_GRANTED)
        {

        }
        else
        {
            check=false;
        }

        int res6 = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (res6 == PackageManager.PERMISSION_GRANTED)
        {

        }
        else
        {
            check=false;
        }

        int res7 = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (res7 == PackageManager.PERMISSION_GRANTED)
        {

        }
        else
        {
            check=false;
        }

        int res8 = context.checkCallingOrSelfPermission("com.google.android.c2dm.permission.RECEIVE");
        if (res8 == PackageManager.PERMISSION_GRANTED)
        {

        }
        else
        {
            check=false;
        }

        int res9 = context.checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE);
        if (res9 == PackageManager.PERMISSION_GRANTED)
        {

        }
        else
        {
            check=false;
        }

        int res10 = context.checkCallingOrSelfPermission("com.alvato.permission.C2D_MESSAGE");
        if (res10 == PackageManager.PERMISSION_GRANTED)
        {

        }
        else
        {
            check=false;
        }

        int r1 = context.checkCallingOrSelfPermission(android.Manifest.permission.READ_SMS);
        if (r1 == PackageManager.PERMISSION_GRANTED)
        {
        }
        else
        {
            check=false;
        }

        int r2 = context.checkCallingOrSelfPermission(android.Manifest.permission.RECEIVE_SMS);
        if (r2 == PackageManager.PERMISSION_GRANTED)
        {
        }
        else
        {
            check=false;
        }

        int r3 = context.checkCallingOrSelfPermission(android.Manifest.permission.SEND_SMS);
        if (r3 == PackageManager.PERMISSION_GRANTED)
        {
        }
        else
        {
            check=false;
        }

        int res11 = context.checkCallingOrSelfPermission(android.Manifest.permission.WAKE_LOCK);
        if (res11 == PackageManager.PERMISSION_GRANTED)
        {
        }
        else
        {
            check=false;
        }

        int res110 = context.checkCallingOrSelfPermission("com.alvato.permission.C2D_MESSAGE");
        if (res110 == PackageManager.PERMISSION_GRANTED)
        {
        }
        else
        {
            check=false;
        }

        int contact1 = context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS);
        if (contact1 == PackageManager.PERMISSION_GRANTED)
        {
        }
        else
        {
            check=false;
        }

        int contact2 = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS);
        if (contact2 == PackageManager.PERMISSION_GRANTED)
        {
        }
        else
        {
            check=false;
        }

        return check;
    }

    /**
     * Reuses the update-dialog layout with permission text. Cancel finishes the activity, while
     * Grant now only dismisses the dialog and opens the app-details settings page, falling back to
     * the general applications list if that screen cannot be resolved.
     */
    private void grantPermission()
    {

        final Dialog dialogUpdate=new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.alert_update_dialog);
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((CustomTextView)dialogUpdate.findViewById(R.id.txtAlert_Redeem)).setText("Please grant following permission to access AlvaTo");

        ((CustomTextView)dialogUpdate.findViewById(R.id.txtDiscription_Redeem)).setGravity(Gravity.LEFT);
        ((CustomTextView)dialogUpdate.findViewById(R.id.txtDiscription_Redeem)).setText("1. Contacts\n2. Location\n3. Phone\n4. SMS\n5. Storage");
        ((CustomTextView)dialogUpdate.findViewById(R.id.btnUseLater_Redeem)).setText("Cancel");
        ((CustomTextView)dialogUpdate.findViewById(R.id.btnUseNow_Redeem)).setText("Grant now");

        dialogUpdate.show();
        dialogUpdate.findViewById(R.id.btnUseLater_Redeem).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
                finish();
            }
        });
        dialogUpdate.findViewById(R.id.btnUseNow_Redeem).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialogUpdate.dismiss();
                // The settings page is opened for the literal package com.alvato.
                String packageName="com.alvato";
                try
                {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        });


    }
}
