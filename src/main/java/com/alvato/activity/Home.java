/*
 * Hosts the main screen: a bar of four flip-icon tabs, a right-edge navigation drawer and a
 * container that shows one of four fragments. onClick flips the tapped tab icon, unflips the old
 * one and records the tab in selected_tab, then dispayFragment turns that number into a fragment
 * id and replaces the container's content. Drawer items instead close the drawer and start other
 * activities. onResume loads the drawer pictures from shared preferences, stores the most accurate
 * last-known location, and branches on the static resumeState to show the map, ask for GPS through
 * ShowDialog, or reset the map after the user returns from location settings.
 */
package com.alvato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.FlipImageView;
import com.alvato.fragment.Map;
import com.alvato.fragment.Notifications;
import com.alvato.fragment.Orders;
import com.alvato.fragment.Vehicle;
import com.alvato.utility.CircleImageView;
import com.alvato.utility.MyDialog;
import com.alvato.utility.SharedPreferencesMethod;

public class Home extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Fragment ids are tab numbers as strings, so dispayFragment(selected_tab+"") maps tab 1 to
     * MAP, 2 to VEHICLE, 3 to ORDERS and 4 to NOTIFICATIONS. No branch of dispayFragment matches
     * LIST_FRAGMENT "6".
     */
    public static   final String  MAP="1";
    public static   final String LIST_FRAGMENT="6";
    // 0: first start, 1: normal, 3: returning from the location settings screen
    public static int resumeState=0;
    private final String VEHICLE="2";
    private final String ORDERS="3";
    private final String NOTIFICATIONS="4";
    private final String SEARCH="5";
    AQuery aq;
    Context context;
    /**
     * Each fragment is created once per Home instance and reused on every tab switch, so the same
     * object goes back into the container each time; mapFragment is also reset directly from
     * onResume.
     */
    Map mapFragment=new Map();
    Vehicle vehicleFragment=new Vehicle();
    Orders ordersFragment=new Orders();
    Notifications notificationsFragment=new Notifications();
    /**
     * The fragment last chosen for the container, or null before the first dispayFragment call;
     * onResume uses null to tell that nothing has been shown yet, and the my_vehicle item checks
     * it for Vehicle.
     */
    Fragment fragment;

    RelativeLayout  search_bar;
    LinearLayout tab;
    /**
     * Length in milliseconds of the haptic tick given on tab, search and more-button clicks.
     */
    int vibe_duration=40;
    Vibrator vibe;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    FlipImageView home;
    FlipImageView vehicle;
    FlipImageView orders;
    FlipImageView notifications;
    FlipImageView search;
    ImageView more;
    /**
     * Counts order-confirmation dialogs shown by this instance, so the dialog appears once even
     * though onResume runs again with the same launching intent.
     */
    int orderDialogCount=0;
    /**
     * Current tab, 1 to 4 in the order home, vehicle, orders, notifications; it starts at 1 to
     * match the home icon flipped in init.
     */
    int selected_tab=1;
    /**
     * Read by onBackPressed: at 1, back shows the selected tab again and moves this to 2 instead
     * of leaving; any other value lets back act normally.
     */
    int search_tab=0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Home builds its tab fragments anew, so none are restored: a restored map tab and the new
        // one would both hold the map's fragment id.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        context=Home.this;
        aq=new AQuery(context);
        init();
    }

    /**
     * Must run after setContentView, since every lookup here reads the activity layout; this
     * activity becomes the click listener for the tab icons, the more button and each drawer item.
     */
    private void init()
    {
        vibe=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        mDrawerLayout=(DrawerLayout)findViewById(R.id.drawer_layout);
        tab=(LinearLayout)findViewById(R.id.home_ll_tab);
        search_bar=(RelativeLayout)findViewById(R.id.home_rl_search);
        tab=(LinearLayout)findViewById(R.id.home_ll_tab);
        home=(FlipImageView)findViewById(R.id.home_fiv_home);
        vehicle=(FlipImageView)findViewById(R.id.home_fiv_vehicle);
        orders=(FlipImageView)findViewById(R.id.home_fiv_orders);
        notifications=(FlipImageView)findViewById(R.id.home_fiv_notification);
        search=(FlipImageView)findViewById(R.id.home_fiv_search);
        more=(ImageView)findViewById(R.id.home_iv_more);

        home.setOnClickListener(this);
        vehicle.setOnClickListener(this);
        orders.setOnClickListener(this);
        notifications.setOnClickListener(this);
        search.setOnClickListener(this);
        more.setOnClickListener(this);
        // Marks home as selected at start, matching selected_tab=1.
        home.setFlipped(true);
        findViewById(R.id.user_profile).setOnClickListener(this);
        findViewById(R.id.referanderan).setOnClickListener(this);
        findViewById(R.id.wallet).setOnClickListener(this);
        findViewById(R.id.contact).setOnClickListener(this);
        findViewById(R.id.setting).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.term).setOnClickListener(this);
        findViewById(R.id.rateus).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.my_vehicle).setOnClickListener(this);

        ((CustomTextView)findViewById(R.id.phone)).setText(SharedPreferencesMethod.getString(context, "user_mobile_no"));
    }
    /**
     * For a tab icon, the tapped icon is flipped and the previously selected one is unflipped with
     * animation switched off, so it snaps back at once, then animation is turned back on for its
     * next use. Tapping the tab already selected returns early, with no vibration and no fragment
     * change. Search, more and drawer branches return on their own; only the four tab branches
     * reach the dispayFragment call at the end.
     */
    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.home_fiv_home)
        {
            home.setFlipped(true);
            // The home icon is set flipped before this check, so reselecting home leaves it
            // flipped and changes nothing else.
            if(selected_tab==1){return;}
                 else if(selected_tab==2)
            {
                vehicle.setAnimated(false);
                vehicle.setFlipped(false);
                vehicle.setAnimated(true);
            }
            else if(selected_tab==3)
          {
               orders.setAnimated(false);
                orders.setFlipped(false);
                orders.setAnimated(true);

            }

            else if(selected_tab==4)
          {
            notifications.setAnimated(false);
            notifications.setFlipped(false);
            notifications.setAnimated(true);
         }
            vibe.vibrate(vibe_duration);
                 selected_tab=1;
        }
        else if(v.getId()==R.id.home_fiv_vehicle)
        {
            vehicle.setFlipped(true);
            if(selected_tab==1)
            {
                home.setAnimated(false);
                home.setFlipped(false);
                home.setAnimated(true);
            }
            else if(selected_tab==2){return;}
            else if(selected_tab==3)
            {
                orders.setAnimated(false);
                orders.setFlipped(false);
                orders.setAnimated(true);
            }
            else if(selected_tab==4)
            {
                notifications.setAnimated(false);
                notifications.setFlipped(false);
                notifications.setAnimated(true);
            }
            selected_tab=2;
            vibe.vibrate(vibe_duration);
        }

        else if(v.getId()==R.id.home_fiv_orders )
        {
              orders.setFlipped(true);
            if(selected_tab==1)
             {
               home.setAnimated(false);
              home.setFlipped(false);
              home.setAnimated(true);
            }
            else if(selected_tab==2)
            {
              vehicle.setAnimated(false);
              vehicle.setFlipped(false);
              vehicle.setAnimated(true);
           }
            else if(selected_tab==3){return;}
            else if(selected_tab==4)
            {
                 notifications.setAnimated(false);
                 notifications.setFlipped(false);
                 notifications.setAnimated(true);
            }
             selected_tab=3;
            vibe.vibrate(vibe_duration);
        }

        else if(v.getId()==R.id.home_fiv_notification )
        {
            notifications.setFlipped(true);
            if(selected_tab==1)
            {
                home.setAnimated(false);
                home.setFlipped(false);
                home.setAnimated(true);
            }
            else if(selected_tab==2)
            {
                vehicle.setAnimated(false);
                vehicle.setFlipped(false);
                vehicle.setAnimated(true);
            }
            else if(selected_tab==3)
            {
                orders.setAnimated(false);
                orders.setFlipped(false);
                orders.setAnimated(true);
            }
            else if(selected_tab==4){return;}
            selected_tab=4;
            vibe.vibrate(vibe_duration);
        }

        else if(v.getId()==R.id.home_fiv_search )
        {
            // Search opens its own activity rather than a fragment and leaves selected_tab
            // untouched.
            vibe.vibrate(vibe_duration);
            Intent i=new Intent(context,SearchActivity.class);
            startActivity(i);
              return;
        }
        else if(v.getId()==R.id.home_iv_more )
        {
            vibe.vibrate(vibe_duration);
            toggleDrawer();
            return;
        }

        else if(v.getId()==R.id.my_vehicle)
        { if(fragment instanceof  Vehicle){}
          else{
            // When Vehicle is already shown, the tab state is left alone and the drawer is just
            // closed. Otherwise this works like the vehicle tab, but calls dispayFragment itself
            // because this branch returns before the shared call at the end.
            vehicle.setFlipped(true);
            if(selected_tab==1)
            {
                home.setAnimated(false);
                home.setFlipped(false);
                home.setAnimated(true);
            }
            else if(selected_tab==2)
            {   return; }
            else if(selected_tab==3)
            {
                orders.setAnimated(false);
                orders.setFlipped(false);
                orders.setAnimated(true);
            }
            else if(selected_tab==4)
            {
                notifications.setAnimated(false);
                notifications.setFlipped(false);
                notifications.setAnimated(true);
            }
            selected_tab=2;
            dispayFragment(VEHICLE);
              }
            // The drawer is open when this item is tapped, so this toggleDrawer call closes it.
            toggleDrawer();
            return;
        }

        else if(v.getId()==R.id.user_profile)
        {
            // Each drawer item below closes the drawer first, so it is shut when the user comes
            // back to Home.
            toggleDrawer();
            Intent i=new Intent(context,UserProfileActivity.class);
            startActivity(i);
            return;
        }
        else if(v.getId()==R.id.referanderan)
        {
            toggleDrawer();
            Intent i=new Intent(context,ReferAndEarnActivity.class);
            startActivity(i);
            return;
        }
        else if(v.getId()==R.id.about)
        {
            toggleDrawer();
            Intent i=new Intent(context,AboutUsActivty.class);
            startActivity(i);
            return;
        }
        else if(v.getId()==R.id.contact)
      {
            toggleDrawer();
            Intent i=new Intent(context,ContactUsActivity.class);
            startActivity(i);
            return;
        }
        else if(v.getId()==R.id.term)
        {
            toggleDrawer();
            Intent i=new Intent(context,TermsAndCondition.class);
            startActivity(i);
            return;
        }
        else if(v.getId()==R.id.setting)
      {
            toggleDrawer();
            Intent i=new Intent(context,SettingActivity.class);
            startActivity(i);
            return;
        }
        else if(v.getId()==R.id.feedback)
        {
            toggleDrawer();
            Intent i=new Intent(context,FeedBackActivity.class);
            startActivity(i);
            return;
        }
        else if(v.getId()==R.id.wallet)
        {
            toggleDrawer();
            Intent i=new Intent(context,WalletActivity.class);
            startActivity(i);
            return;
        }
        else if(v.getId()==R.id.rateus)
        {
            toggleDrawer();
            final String my_package_name = getPackageName();
            // web store page as fallback when the Play Store app is missing
            String url = "https://play.google.com/store/apps/details?id=" + my_package_name;
            // getPackageInfo throws when the Play Store package is not installed; the catch then
            // keeps the https address, while on success the market scheme opens the store app
            // directly.
            try {
                getPackageManager().getPackageInfo("com.android.vending", 0);
                url = "market://details?id=" + my_package_name;
            } catch (final Exception e) {
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK starts the store in its own task, and CLEAR_WHEN_TASK_RESET marks it to be
            // cleared when this task is reset from the launcher.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
            return;
        }
        else if(v.getId()==R.id.share)
        {
            toggleDrawer();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the share_text string followed by a web store link built from
            // this app's package name.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)+" https://play.google.com/store/apps/details?id="+getPackageName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            return;
        }

        // Reached only from the tab branches; with selected_tab 3 this passes "3", which selects
        // ordersFragment.
        dispayFragment(selected_tab+"");
    }
    /**
     * Picks a fragment by id and replaces the container's content with it. SEARCH, or an id
     * matching no branch, leaves fragment as it was, so the previous fragment is committed again
     * if there is one; SEARCH also starts SearchActivity. Nothing is committed while fragment is
     * still null.
     */
    public void dispayFragment(String id)
    {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if(id.equals(MAP))
        {
            fragment=mapFragment;
        }
        else if(id.equals(VEHICLE))
        {
            fragment=vehicleFragment;
        }
        else if(id.equals(ORDERS))
        {
            fragment=ordersFragment;
        }
        else if(id.equals(NOTIFICATIONS))
        {
            fragment=notificationsFragment;
        }
        else if(id.equals(SEARCH))
        {
              Intent i=new Intent(context,SearchActivity.class);
            startActivity(i);
        }
        if(fragment!=null)
        {
            // replace removes whatever the container held; commit schedules the transaction to run
            // on the main thread rather than at once.
            fragmentTransaction.replace(R.id.fragment_container,fragment).commit();

        }

    }
    @Override
    public void onBackPressed()
    {

        // Back is taken over only when search_tab is 1: the selected tab's fragment is shown again
        // and search_tab becomes 2, so the next back press goes to the default handling.
        if(search_tab==1)
        {
            search_tab=2;
            dispayFragment(selected_tab+"");
        }
        else
        {
            super.onBackPressed();
        }

    }

    // the navigation drawer sits on the right edge
    public  void toggleDrawer()
    {
        // DrawerLayout finds the drawer by this gravity, so it has to match the drawer's layout
        // gravity for these calls to work.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
        {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);

        }
        else
        {
            mDrawerLayout.openDrawer(Gravity.RIGHT);

        }
    }

    /**
     * Steps run in order: drawer images, keyboard mode, order-confirmation dialog, storing the
     * best last-known fix, the city fallback, then a branch on resumeState that picks what to show
     * and calls super.onResume.
     */
    @Override
    protected void onResume()
    {

        // A blank stored FILE value means no profile picture, so the bundled default is shown;
        // otherwise AQuery loads it with memory and file caching, no target width, and the default
        // as fallback image.
        if (SharedPreferencesMethod.getString(context,"FILE").trim().equals(""))
        {
               ((CircleImageView)findViewById(R.id.profile_drawer)).setImageResource(R.drawable.profilepic);

        }
        else
        {    aq.id(findViewById(R.id.profile_drawer)).image(SharedPreferencesMethod.getString(context, "FILE").trim(), true, true, 0, R.drawable.profilepic);
        }

         // Same rule for the vehicle picture, with hd as the default.
         if(SharedPreferencesMethod.getString(context,SharedPreferencesMethod.MY_VEHICLE_PIC).trim().equals(""))
         {
                ((ImageView)findViewById(R.id.car_pic)).setImageResource(R.drawable.hd);
         }

       else
         {
            aq.id(findViewById(R.id.car_pic)).image(SharedPreferencesMethod.getString(context,SharedPreferencesMethod.MY_VEHICLE_PIC).trim(),true,true,0,R.drawable.hd);
         }
         // Keeps the soft keyboard hidden whenever Home comes back to the front.
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

         // A launching intent whose flag extra is "1" means an order was just placed, and the
         // confirmation is shown once per instance.
         if(getIntent().getExtras()!=null&&getIntent().getExtras().getString("flag").equals("1"))
         {
               if(orderDialogCount==0)
              {
                    String msg="Thank you for your order! \n Your order has been placed.";
                     MyDialog.iPhone(msg,context);
                    orderDialogCount=orderDialogCount+1;
              }
         }

        // These are read before the location updates below, so the 0,0 test further down checks
        // the values stored before this resume, together with whether a fix was stored since.
        double lat= SharedPreferencesMethod.getDoubleSharedPreferences(context, SharedPreferencesMethod.MY_CURRENT_LAT);
        double lng= SharedPreferencesMethod.getDoubleSharedPreferences(context,SharedPreferencesMethod.MY_CURRENT_LNG);
        Location gpsLocation = null;
        Location networkLocation = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A provider with no last fix returns null; the block below stores the single non-null
        // fix, or the more accurate of two, and stores nothing when both are null.
        gpsLocation = locationManager.getLastKnownLocation(LocationManager .GPS_PROVIDER);
        networkLocation = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if(gpsLocation==null && networkLocation==null){}
        else if (gpsLocation != null && networkLocation != null)
        {
            // getAccuracy is a radius in metres, so the smaller wins: GPS at 25 and network at 60
            // makes 25 > 60 false, so the GPS fix is stored; a tie also keeps GPS.
            if (gpsLocation.getAccuracy() > networkLocation.getAccuracy())
            {
               setCurrentLocation(networkLocation);
            } else {
                setCurrentLocation(gpsLocation);
            }

        } else {
            if (gpsLocation == null) {
                setCurrentLocation(networkLocation);
            } else {
                setCurrentLocation(gpsLocation);
            }
        }
        // 0,0 with no fix is treated as no location, and the saved city coordinates are used instead.
        if(lat==0.0&&lng==0.0&&gpsLocation==null&&networkLocation==null)
        {
            SharedPreferencesMethod.setDoubleSharedPreference(context,SharedPreferencesMethod.MY_CURRENT_LAT,SharedPreferencesMethod.getDoubleSharedPreferences(context, "CITY_LAT"));
            SharedPreferencesMethod.setDoubleSharedPreference(context,SharedPreferencesMethod.MY_CURRENT_LNG,SharedPreferencesMethod.getDoubleSharedPreferences(context,"CITY_LON"));
        }

            // resumeState is static, so it outlives this instance. Only the first resume after the
            // process starts takes this branch.
            if(resumeState==0)
        {
             resumeState=1;
            // With GPS off, the map is shown at once and the user is asked to enable it; the
            // dialog can send them to the location settings screen.
            if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                dispayFragment(MAP);
                ShowDialog();
                super.onResume();
            }
            else
            {
                // Reads both providers again and stores the better fix by the same rules as above
                // before the map is shown.
                gpsLocation = null;
                networkLocation = null;

                gpsLocation = locationManager.getLastKnownLocation(LocationManager .GPS_PROVIDER);
                networkLocation = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(gpsLocation==null && networkLocation==null){}
                else if (gpsLocation != null && networkLocation != null)
                {
                    if (gpsLocation.getAccuracy() > networkLocation.getAccuracy())
                    {
                       setCurrentLocation(networkLocation);
                    } else {
                        setCurrentLocation(gpsLocation);
                    }

                } else {
                    if (gpsLocation == null) {
                        setCurrentLocation(networkLocation);
                    } else {
                        setCurrentLocation(gpsLocation);
                    }
                }

                dispayFragment(MAP);
                super.onResume();
            }
        }

      else if(resumeState==3)
        {
            // Back from location settings: the fixes are read again since GPS may just have been
            // turned on, then the map is shown and mapFragment.reset runs on it.
            gpsLocation = null;
            networkLocation = null;

            gpsLocation = locationManager.getLastKnownLocation(LocationManager .GPS_PROVIDER);
            networkLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(gpsLocation==null && networkLocation==null){}
            else if (gpsLocation != null && networkLocation != null)
            {
                if (gpsLocation.getAccuracy() > networkLocation.getAccuracy())
                {
                    setCurrentLocation(networkLocation);
                } else {
                    setCurrentLocation(gpsLocation);
                }

            } else {
                if (gpsLocation == null) {
                    setCurrentLocation(networkLocation);
                } else {
                    setCurrentLocation(gpsLocation);
                }
            }
            // Back to 1 so later resumes take the plain branch.
            resumeState=1;
            dispayFragment(MAP);
            mapFragment.reset();
            super.onResume();
        }

        else if(resumeState==1)
        {
            // In the normal state the shown fragment stays as it is; the selected tab is displayed
            // only when nothing has been shown yet.
            if (fragment==null)
            {
                dispayFragment(selected_tab+"");
            }
           super.onResume();
        }
    }

    /**
     * Latitude and longitude are stored as two separate doubles in the preferences; location must
     * be non-null, which the callers check first.
     */
    private void setCurrentLocation(Location location)
    {
        SharedPreferencesMethod.setDoubleSharedPreference(context, SharedPreferencesMethod.MY_CURRENT_LAT, location.getLatitude());
        SharedPreferencesMethod.setDoubleSharedPreference(context,SharedPreferencesMethod.MY_CURRENT_LNG,location.getLongitude());
    }

    /**
     * Asks the user to enable location. Back and outside taps cannot dismiss it, so one of its two
     * buttons must be used; the transparent window background lets the layout's own shape show.
     */
    public void ShowDialog()
    {
        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.alert_update_dialog);
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

      ((CustomTextView)dialogUpdate.findViewById(R.id.btnUseLater_Redeem)).setText("CANCEL");
      ((CustomTextView)dialogUpdate.findViewById(R.id.btnUseNow_Redeem)).setText("ENABLE GPS");
      ((CustomTextView)dialogUpdate.findViewById(R.id.txtAlert_Redeem)).setText("Please enable location");
      ((CustomTextView)dialogUpdate.findViewById(R.id.txtDiscription_Redeem)).setText("Why do I need to enable Location Services? because we provide best service centre according to your location. ");

        dialogUpdate.show();

        dialogUpdate.findViewById(R.id.btnUseLater_Redeem).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                dialogUpdate.dismiss();

            }
        });
        dialogUpdate.findViewById(R.id.btnUseNow_Redeem).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                dialogUpdate.dismiss();
                // Setting resumeState to 3 after leaving tells the next onResume to re-read the
                // location and reset the map.
                Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                context.startActivity(myIntent);
                resumeState=3;


            }
        });

    }
    /**
     * Switches to the home tab and map from outside onClick. Only the vehicle icon is unflipped,
     * instantly as in onClick, and selected_tab is set to 1 before MAP is shown so later tab
     * clicks compare against home.
     */
    public void booknow()
    {
        selected_tab=1;
        home.setFlipped(true);
        vehicle.setAnimated(false);
        vehicle.setFlipped(false);
        vehicle.setAnimated(true);
        dispayFragment(MAP);
    }

}
