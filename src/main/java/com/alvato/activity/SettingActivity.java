/*
 * Runs a settings screen where a tap flips the stored notification flag and its toggle image, and
 * a dialog picks a new city. changecity parses the bundled city JSON into autocomplete
 * suggestions. Picking one copies that city's id, name and coordinates into fields, and the
 * dialog's done button writes them to shared preferences before init redraws the screen. onResume
 * also refreshes the city label from preferences.
 */
package com.alvato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyAutoComplete;
import com.alvato.utility.ReadFiles;
import com.alvato.utility.SharedPreferencesMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings screen: the notification toggle is kept under NOTIFICATION_BTN, and the chosen city
 * under CITY_NAME, CITY, CITY_LAT and CITY_LON in shared preferences.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    ActionBar actionBar;
    Context appContext;
    Activity activity;
    String cityDatachange;
    /**
     * Parsed city objects in the same order as List_citychange; the item-click handler searches it
     * by name.
     */
    ArrayList<JSONObject> cityListchange = new ArrayList<JSONObject>();
    String[] List_citychange;
    double latitude, longitude;
    /**
     * city_id starts empty, so the done button saves nothing until a city has been matched; once
     * set, it keeps its value through later dialogs.
     */
    String city_name_change = "", city_id = "";
    MyAutoComplete city_change;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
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
        headertext.setText(getString(R.string.setting1));
        findViewById(R.id.notification_toggele).setOnClickListener(this);
        ((CustomTextView) findViewById(R.id.city_txt)).setText(SharedPreferencesMethod.getString(appContext, "CITY_NAME"));
        findViewById(R.id.change_btn).setOnClickListener(this);

        // The toggle image mirrors the stored flag each time init runs.
        if (SharedPreferencesMethod.getBoolean(appContext, "NOTIFICATION_BTN")) {
            ((ImageView) findViewById(R.id.notification_toggele)).setImageResource(R.drawable.toggle_on);
        } else {
            ((ImageView) findViewById(R.id.notification_toggele)).setImageResource(R.drawable.toggle_off);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about_us_activty, menu);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification_toggele:
                // Reads the stored flag and writes its opposite, switching the image to match.
                if (SharedPreferencesMethod.getBoolean(appContext, "NOTIFICATION_BTN")) {
                    ((ImageView) findViewById(R.id.notification_toggele)).setImageResource(R.drawable.toggle_off);
                    SharedPreferencesMethod.setBoolean(appContext, "NOTIFICATION_BTN", false);
                } else {
                    ((ImageView) findViewById(R.id.notification_toggele)).setImageResource(R.drawable.toggle_on);
                    SharedPreferencesMethod.setBoolean(appContext, "NOTIFICATION_BTN", true);

                }

                break;
            case R.id.change_btn:
                changecity(appContext);
                break;


        }

    }


    /**
     * Builds and shows the city picker and returns it; if reading or parsing the city file throws,
     * the trace is printed and the dialog is returned without being shown, since show sits inside
     * the try.
     */
    public Dialog changecity(Context context) {
        final Dialog dd = new Dialog(context);
        try {

            // A window feature must be requested before setContentView, so this order is required.
            dd.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dd.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            dd.setContentView(R.layout.changecitydialog);
            dd.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dd.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            city_change = (MyAutoComplete) dd.findViewById(R.id.city_change);
            // The raw resource is read as {"data":[...]}, where each entry needs City, with
            // CityId, Latitude and Longitude read later on selection.
            cityDatachange = ReadFiles.readRawFileAsString(appContext, R.raw.city);
            JSONObject obj = new JSONObject(cityDatachange);
            JSONArray jsonArray = obj.getJSONArray("data");
            List_citychange = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                cityListchange.add(jsonArray.getJSONObject(i));
                // Suggestion i is the City of entry i, so indexes in both lists match.
                List_citychange[i] = jsonArray.getJSONObject(i).getString("City");

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext,
                        android.R.layout.simple_list_item_1, List_citychange);
                city_change.setThreshold(0);
                city_change.setAdapter(adapter);
                city_change
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                // Compares the field's text with each name, ignoring case, rather
                                // than using position; if several entries match, the last one wins
                                // because the loop never stops early. An entry missing a key
                                // throws and is skipped by the empty catch.
                                for (int i = 0; i < cityListchange
                                        .size(); i++) {
                                    try {
                                        if (cityListchange.get(i)
                                                .getString("City").equalsIgnoreCase(city_change.getText().toString())) {
                                            city_id = cityListchange.get(i)
                                                    .getString("CityId");
                                            city_name_change = cityListchange.get(i)
                                                    .getString("City");

                                            latitude = cityListchange.get(i)
                                                    .getDouble("Latitude");
                                            longitude = cityListchange.get(i)
                                                    .getDouble("Longitude");
                                        }

                                    } catch (Exception e) {

                                    }

                                }
                            }

                        });
                CustomTextView doneButton = (CustomTextView) dd.findViewById(R.id.btn_change_city);
                doneButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Saves whatever city was matched last, if any, then rebuilds the screen
                        // to show it.
                        if (!city_id.equals("")) {
                            SharedPreferencesMethod.setString(appContext, "CITY_NAME", city_name_change);
                            SharedPreferencesMethod.setString(appContext,"CITY",city_id);
                            SharedPreferencesMethod.setDoubleSharedPreference(appContext, "CITY_LAT", latitude);
                            SharedPreferencesMethod.setDoubleSharedPreference(appContext, "CITY_LON", longitude);
                        }
                        // Re-running init reloads the label and toggle from preferences, so the
                        // new name appears at once.
                        init();
                        // The dialog closes whether or not a city was saved.
                        dd.dismiss();
                    }
                });

            }

            dd.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dd;
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        ((CustomTextView) findViewById(R.id.city_txt)).setText(SharedPreferencesMethod.getString(appContext, "CITY_NAME"));
        super.onResume();
    }


}
