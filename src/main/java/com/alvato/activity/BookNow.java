/*
 * Collects a service booking for the stored vehicle and posts it to the order endpoint. The flag
 * extra picks the mode: bn hides the date and slot inputs, any other value shows them, and bookNow
 * sends a scheduled order only for bl. Pickup and drop addresses come from MyAddress, which is
 * started for a result with its static flag set, and are read back from its static id and address
 * fields in onActivityResult. The request carries the stored user token in a secret_key header.
 * Success clears back to Home, and an invalid token logs out.
 */
package com.alvato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.utility.CircleImageView;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MyDialog;
import com.alvato.utility.SharedPreferencesMethod;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Spinner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class BookNow extends AppCompatActivity {
    ActionBar actionBar;
    Toolbar mToolbar;
    Context context;
    Spinner time_slot;
    String event_milis_time;
    /**
     * -111 means no pickup address has been chosen yet. bookNow refuses to post while this value
     * stays, and onActivityResult replaces it only with a different id.
     */
    public String pic_id = "-111", pic_address;

    /**
     * Same -111 rule for the drop address.
     */
    public String drop_id = "-111", drop_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_now2);
        init();
    }

    private void init() {
        context = this;

        // The slot spinner is filled from the Amount_List array. bookNow compares the selection
        // with the text "Select slot", "12 pm" and "6 pm", so those entries must match the array
        // text exactly.
        time_slot = (Spinner) findViewById(R.id.amount_mob);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(context, R.layout.row_spn, context.getResources().getStringArray(R.array.Amount_List));
        adapter1.setDropDownViewResource(R.layout.row_spn_dropdown);
        time_slot.setAdapter(adapter1);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);


        ((CustomTextView) findViewById(R.id.model_name)).setText(SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_NAME));
        CircleImageView profile_pic = (CircleImageView) findViewById(R.id.profile_pic);
        AQuery vehicle_pic = new AQuery(context);
        // Loads the stored vehicle image URL with memory and file caching, no target width and the
        // hd drawable as fallback; trim removes surrounding spaces from the stored value.
        vehicle_pic.id(profile_pic).image(SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_PIC).trim(), true, true, 0, R.drawable.hd);


        // Only bn keeps the slot spinner and date field hidden. Any other flag shows them, though
        // bookNow treats only bl as a scheduled order.
        if (getIntent().getExtras().getString("flag").equals("bn"))
            ((CustomTextView) findViewById(R.id.headet_text)).setText(getResources().getString(R.string.book_now));
        else {
            ((CustomTextView) findViewById(R.id.headet_text)).setText(getResources().getString(R.string.book_Later));
            time_slot.setVisibility(View.VISIBLE);
            findViewById(R.id.date_select).setVisibility(View.VISIBLE);
        }


        findViewById(R.id.btn_addvehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookNow();
            }
        });

        findViewById(R.id.date_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setEventDate();
            }
        });

        findViewById(R.id.user_occupation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyAddress.class);
                // The static flag is set before MyAddress starts: 1 goes with request code 1 for
                // pickup, and 2 with request code 2 for drop.
                MyAddress.flag = 1;
                startActivityForResult(intent, 1);
            }
        });

        findViewById(R.id.user_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyAddress.class);
                MyAddress.flag = 2;
                startActivityForResult(intent, 2);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_book_now, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Validates pickup, then drop, then for bl the date and slot; the first missing item shows a
     * dialog and nothing is sent. The JSON carries the centre and services from the intent extras,
     * the stored vehicle id and both address ids.
     */
    public void bookNow() {
        try {

            if (pic_id.equals("-111")) {
                MyDialog.iPhone("Please select pick address.", context);
            } else {
                if (drop_id.equals("-111"))
                    MyDialog.iPhone("Please select drop address.", context);
                else {
                    JSONObject data = new JSONObject();
                    data.putOpt("center_id", getIntent().getExtras().getString("service_centre_id"));
                    data.putOpt("services", getIntent().getExtras().getString("services_list"));
                    data.put("vehicle_id", SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_ID));
                    data.put("pickup_address_id", pic_id);
                    data.put("drop_address_id", drop_id);


                    if(getIntent().getExtras().getString("flag").equals("bl"))
                    {
                        data.put("order_type", "1");

                        String o_date = ((CustomTextView) findViewById(R.id.date_select)).getText().toString().trim();
                        String o_time = time_slot.getSelectedItem().toString();

                        // The date label holds the placeholder Date until a date is picked, and
                        // again after a cancel in setEventDate.
                        if (o_date == null || o_date.equals("Date"))
                        {
                            MyDialog.iPhone("Please select servicing date.", context);
                            return;
                        }
                        if (o_time.equals("Select slot"))
                        {
                            MyDialog.iPhone("Please select servicing time.", context);
                            return;
                        }
                        // In this pattern, characters 0–10 are the date and 11–13 the 24-hour
                        // hour. At 14:05, for example, ct is 14.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        Date date = new Date();
                        Log.d("ASDFGHJK",dateFormat.format(date));

                        // current date and hour against the chosen date
                        String now=dateFormat.format(date);
                        String cd=now.substring(0,10);
                        int ct=Integer.parseInt(now.substring(11,13));
                        // The picker writes yyyy-MM-dd, so with '/' for '-' it reads as cd does.
                        String sd=o_date.replace('-', '/');

                        // Same-day limits by current hour: from 12 to 14 the 12 pm slot is
                        // refused, from 15 to 17 only 6 pm is accepted, and from 18 on the date
                        // itself is refused. Example: at 16:30 ct is 16, so any slot but 6 pm is
                        // rejected. Before noon, or for another date, any slot passes.
                        if(sd.equals(cd) && ct >= 12)
                        {
                            if(ct<15)
                            {
                                if (o_time.equals("12 pm"))
                                {
                                    MyDialog.iPhone("Please select valid servicing time.", context);
                                    return;
                                }
                            }
                            else if(ct >=18)
                            {
                                MyDialog.iPhone("Please select valid servicing date.", context);
                                return;
                            }
                            else
                            {
                                if (!o_time.equals("6 pm"))
                                {
                                    MyDialog.iPhone("Please select valid servicing time.", context);
                                    return;
                                }
                            }
                        }
                        data.put("order_date", o_date);
                        data.put("order_time", o_time);
                    }
                    else
                    {
                        // Immediate orders send type 0 with empty date and time strings, so these
                        // keys are always present.
                        data.put("order_type", "0");
                        data.put("order_date", "");
                        data.put("order_time", "");
                    }
                    Log.d("ASDFGHJ",data.toString());
                    String api_url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.PLACE_ORDER;
                    AQuery aq = new AQuery(context);

                    // The secret_key header added below carries the stored user token with the
                    // posted data.
                    aq.post(api_url, data, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            try {
                                if (json != null)
                                {
                                    Log.d("99933993402",json.toString());
                                    // Success is recognised only by this exact message text.
                                    // Clear-top plus new-task mean that if Home is already in the
                                    // task, the activities above it are removed, and the 1 flag
                                    // extra reaches Home.
                                    if (json.getString("message").equals("Order placed successfully"))
                                    {

                                        Intent i = new Intent(context, Home.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.putExtra("flag", "1");
                                        startActivity(i);
                                        finish();
                                    }
                                    else if(json.getString("message").equals("Invalid Token"))
                                    {
                                        LogoutDialog.logout(context);
                                    }
                                    else
                                    {
                                        // Any other server message is shown to the user as it was
                                        // returned.
                                        MyDialog.iPhone(json.getString("message"), context);
                                    }
                                }
                                else
                                {
                                    // A null json gets the network error toast whatever the cause.
                                    Toast.makeText(context,getString(R.string.network_error),Toast.LENGTH_LONG).show();
                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }.header("secret_key", SharedPreferencesMethod.getString(context, "user_token")));
                }
            }
        }
        catch (Exception e)
        {
            // Catches JSON-building errors and missing extras inside bookNow; the user sees the
            // same network error toast.
            e.printStackTrace();
            Toast.makeText(context,getString(R.string.network_error),Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Profile prompt that back presses cannot dismiss. The later button finishes this booking
     * screen, while the now button opens UserProfileActivity and leaves this screen open.
     */
    private void ShowDialog()
    {
        final Dialog dialogUpdate=new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.update_profile);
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
                startActivity(new Intent(context,UserProfileActivity.class));
            }
        });
    }


    /**
     * resultCode is not checked; the result is read from MyAddress's static fields. Request code 1
     * fills pickup and any other code fills drop, and an id of -111 leaves the previous choice
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (!MyAddress.id.equals("-111")) {
                pic_address = MyAddress.address;
                pic_id = MyAddress.id;
                ((CustomTextView) findViewById(R.id.user_occupation)).setText(MyAddress.address);
            }
        } else {
            if (!MyAddress.id.equals("-111")) {
                drop_id = MyAddress.id;
                drop_address = MyAddress.address;
                ((CustomTextView) findViewById(R.id.user_contact)).setText(MyAddress.address);
            }
        }
    }

    /**
     * Opens a date picker bounded from today to the same day 100 years ahead, starting on today.
     * OK writes the date as yyyy-MM-dd into the date_select label, which bookNow reads back and
     * compares after replacing dashes with slashes.
     */
    public void setEventDate() {
        try {
            Calendar cal = Calendar.getInstance();

            int mDay = cal.get(Calendar.DAY_OF_MONTH);
            int mMonth = cal.get(Calendar.MONTH);
            int mYear = cal.get(Calendar.YEAR);
            int mMinDay = cal.get(Calendar.DAY_OF_MONTH);
            int mMinMonth = cal.get(Calendar.MONTH);
            int mMinYear = cal.get(Calendar.YEAR);
            int mMaxDay = cal.get(Calendar.DAY_OF_MONTH);
            int mMaxMonth = cal.get(Calendar.MONTH);
            int mMaxYear = cal.get(Calendar.YEAR) + 100;
            com.rey.material.app.Dialog.Builder builder = new DatePickerDialog.Builder(mMinDay, mMinMonth, mMinYear, mMaxDay, mMaxMonth, mMaxYear, mDay, mMonth, mYear) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    String date = dialog.getFormattedDate(dateFormatter);
                    ((CustomTextView) findViewById(R.id.date_select)).setText(date);
                    fragment.dismiss();
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    // On cancel the label goes back to its placeholder.
                    ((CustomTextView) findViewById(R.id.date_select)).setText("Date");
                    fragment.dismiss();
                }
            };


            builder.positiveAction("OK").negativeAction("CANCEL");

            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.show(getSupportFragmentManager(), null);
        } catch (Exception e) {
            // Errors while building the picker are only logged, and the label keeps its current
            // text.
            e.printStackTrace();
        }
    }
}
