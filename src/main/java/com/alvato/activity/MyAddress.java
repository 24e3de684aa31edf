/*
 * Shows the user's saved addresses in a vertical list and lets them add one through a dialog. init
 * sets up the toolbar, list and add button, then either loads the list with getAddress or shows
 * the offline error. The add dialog checks five fields and passes them to addAddress, which posts
 * them with the stored city coordinates and, once the server confirms, calls getAddress to reload.
 * Both requests send the stored user token in a secret_key header. Both also work on the data list
 * that the adapter draws, which getAddress empties before refilling. showError swaps the list for
 * an error panel and hides the add button.
 */
package com.alvato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.Adapters.AddressAdapter;
import com.alvato.R;
import com.alvato.customView.CustomEditText;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyLoading;
import com.alvato.model.Address;
import com.alvato.utility.ConnectionDetector;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MyDialog;
import com.alvato.utility.SharedPreferencesMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAddress extends AppCompatActivity {

    ActionBar actionBar;
    Toolbar mToolbar;
    RecyclerView recyclerView;
    AddressAdapter addressAdapter;
    /**
     * The adapter is built with this same instance, so the list is changed in place and never
     * replaced.
     */
    ArrayList<Address> data;
    MyLoading myLoading = new MyLoading();
    Context context;
    private ConnectionDetector cd;
    /**
     * These fields are static, so every instance shares them and they outlive the activity. init
     * resets id and address each time the screen is created, but flag is left untouched.
     */
    public static int flag;
    public static String id, address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        init();
    }

    private void init() {
        context = this;
        id = "-111";
        address = "";
        // Created before the adapter below, which keeps a reference to it.
        data = new ArrayList<>();
        myLoading = new MyLoading();
        cd = new ConnectionDetector(context);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        CustomTextView headerText = ((CustomTextView) findViewById(R.id.headet_text));
        headerText.setText(getString(R.string.address));

        recyclerView = (RecyclerView)findViewById(R.id.address_list);
        addressAdapter = new AddressAdapter(context,data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        // Tells the RecyclerView that its own size does not depend on its content, so adapter
        // updates do not force a relayout of the parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(addressAdapter);

        FloatingActionButton btn = (FloatingActionButton) findViewById(R.id.btn_add_vehicle);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddressDialog();
            }
        });

        // Connectivity is checked only once, at creation. When offline, the error panel replaces
        // the list and hides the add button, and nothing here retries later.
        if (cd.isConnectingToInternet())
            getAddress();
        else
            showError(1,getString(R.string.connection));
    }

    /**
     * Builds a modal dialog that only its two buttons can close, with the city taken from the
     * stored city name and the state prefilled from it.
     */
    private void addAddressDialog() {
        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.add_address_dialog);
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ((CustomEditText)dialogUpdate.findViewById(R.id.tem4)).setText(SharedPreferencesMethod.getString(context, "CITY_NAME"));

        // Only the exact stored name Indore selects the first state; any other stored name
        // prefills the second.
        if (SharedPreferencesMethod.getString(context, "CITY_NAME").equals("Indore")) {
            ((CustomEditText) dialogUpdate.findViewById(R.id.tem5)).setText("Madhya Pradesh");
        } else {
            ((CustomEditText) dialogUpdate.findViewById(R.id.tem5)).setText("Karnataka");
        }
        // Showing the dialog before attaching listeners is harmless: both run in the same
        // main-thread call, so no tap can arrive before the listeners exist.
        dialogUpdate.show();

        CustomTextView btnUseLater = (CustomTextView) dialogUpdate.findViewById(R.id.btnUseLater_Redeem);
        btnUseLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
            }
        });

        CustomTextView btnUseNow = (CustomTextView) dialogUpdate.findViewById(R.id.btnUseNow_Redeem);
        btnUseNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read when the button is tapped, not when the dialog opens, so any
                // edits to the prefilled city and state are used.
                String street = ((CustomEditText)dialogUpdate.findViewById(R.id.tem1)).getText().toString().trim();
                String location = ((CustomEditText)dialogUpdate.findViewById(R.id.tem2)).getText().toString().trim();
                String zipcode = ((CustomEditText)dialogUpdate.findViewById(R.id.tem3)).getText().toString().trim();
                String city = ((CustomEditText)dialogUpdate.findViewById(R.id.tem4)).getText().toString().trim();
                String state = ((CustomEditText)dialogUpdate.findViewById(R.id.tem5)).getText().toString().trim();

                // All five fields are required after trimming. A field holding only spaces counts
                // as empty, and the dialog stays open with a message.
                if (street.isEmpty() || location.isEmpty() || zipcode.isEmpty() || city.isEmpty() || state.isEmpty()) {
                    MyDialog.iPhone(MyAddress.this.context.getResources().getString(R.string.blankfiled), MyAddress.this.context);
                }
                else {
                    // The dialog closes as soon as the request is sent, not when the reply comes
                    // back, so a failed post is reported on the screen behind it.
                    addAddress(street,location,zipcode,city,state);
                    dialogUpdate.dismiss();
                }
            }
        });

    }

    /**
     * Posts a new address. After the server confirms, the list is loaded again, since the reply
     * carries no id and only the list holds the id the server gave the address.
     */
    private void addAddress(String street, String location, String zipcode, String city, String state) {
        try {
            // The spinner stays up until the reply arrives. Each message branch of the callback,
            // its catch and the outer catch all dismiss it.
            myLoading.loading("Loading orders...", (Activity)context);
            /**
             * Creating body Object
             * */
            JSONObject input = new JSONObject();

            input.put("location",location);
            input.put("zip_code",zipcode);
            input.put("city",city);
            input.put("state",state);
            input.put("street",street);
            // Coordinates come from the stored city, not from the typed address, so every address
            // added under one city gets the same position.
            input.put("lng", SharedPreferencesMethod.getDoubleSharedPreferences(context, "CITY_LON"));
            input.put("lat", SharedPreferencesMethod.getDoubleSharedPreferences(context, "CITY_LAT"));
            String api_url = AlvaToAPI.USER_BASE_URL +
                    AlvaToAPI.ADD_ADDRESS;

            AQuery androidQuery = new AQuery(context);

            // AQuery sends the JSONObject as the request body and runs the callback on the main
            // thread, which lets the callback change views directly.
            androidQuery.post(api_url,input, JSONObject.class, new AjaxCallback<JSONObject>(){
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try{
                        Log.d("login return json:","" + json.toString());
                        if(json != null){
                            /**
                             * If data parsing successfully
                             * then register success
                             *
                             */
                            String msg = json.getString("message");
                            // Replies are told apart by their exact message text; any other
                            // wording falls through to the unexpected-error branch.
                            if( msg.equals("address registered successfully")){
                                Toast.makeText(context, "Address added successfully.",Toast.LENGTH_LONG).show();
                                myLoading.dismiss_loading("",MyAddress.this);
                                // The list is loaded again, shown, and the error layout hidden,
                                // in case the screen was in the empty "No address" state.
                                getAddress();
                                recyclerView.setVisibility(View.VISIBLE);
                                LinearLayout error_layout = (LinearLayout) findViewById(R.id.error_layout);
                                error_layout.setVisibility(View.GONE);
                            }
                            else if(msg.equals("Invalid Token")) {
                                myLoading.dismiss_loading("", MyAddress.this);
                                // A rejected token hands control to the shared logout flow instead
                                // of showing the error panel.
                                LogoutDialog.logout(context);
                            }
                            else {
                                myLoading.dismiss_loading("", MyAddress.this);
                                // Any other message replaces the list with the error panel, which
                                // also hides the add button.
                                showError(1,getString(R.string.unexpected_error));
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        myLoading.dismiss_loading("", MyAddress.this);
                        showError(1,getString(R.string.unexpected_error));
                    }
                }
            }.header("secret_key", SharedPreferencesMethod.getString(context,"user_token")) );


        }
        catch (Exception e){
            // Reached only when building the body or starting the request fails, before any reply
            // can arrive.
            myLoading.dismiss_loading("", MyAddress.this);
            e.printStackTrace();
            showError(1,getString(R.string.unexpected_error));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the static id field inside this method.
        int id = item.getItemId();

        switch (id){
            case android.R.id.home :
                onBackPressed();
                break;
        }
        // After going back for the home item, the item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * type 0 shows the smile image for the friendly empty state; any other value shows the sad
     * image for errors. Both paths hide the list and the add button, so a caller that wants the
     * button must show it again afterwards.
     */
    public void showError(int type, String msg){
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
        recyclerView.setVisibility(View.GONE);
        LinearLayout error_layout = (LinearLayout) findViewById(R.id.error_layout);
        error_layout.setVisibility(View.VISIBLE);
        FloatingActionButton btn = (FloatingActionButton) findViewById(R.id.btn_add_vehicle);
        btn.setVisibility(View.GONE);
    }

    /**
     * Fetches the full list from the same endpoint used for adding, this time with no parameters,
     * and rebuilds data from the reply.
     */
    public void getAddress(){
        myLoading.loading("Loading orders...", (Activity)context);
        // Emptied before the request so that a reload after adding does not duplicate entries
        // already in the list.
        data.clear();
        String url = AlvaToAPI.USER_BASE_URL +
                AlvaToAPI.ADD_ADDRESS;
        AQuery aq = new AQuery(context);
        aq.ajax(url, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.e("result of WALLET",""+json);
                // Dismissed before any parsing, so the spinner closes for every reply, including a
                // null one.
                myLoading.dismiss_loading("",MyAddress.this);
                try {
                    if (json != null) {
                        Log.d("WERTYU",json.toString());
                        String msg = json.getString("message");
                        if(msg.equals("successfully")) {
                            // Every element needs all six keys. A missing key or a value of the
                            // wrong type throws, and the screen ends on the unexpected-error
                            // panel.
                            JSONArray array = json.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                Address address = new Address();
                                JSONObject obj = array.getJSONObject(i);
                                address.setId(obj.getInt("address_id"));
                                address.setStreet(obj.getString("street"));
                                address.setLocation(obj.getString("location"));
                                address.setZip(obj.getString("zip_code"));
                                address.setCity(obj.getString("city"));
                                address.setState(obj.getString("state"));
                                data.add(address);
                            }
                            // The error panel is not hidden here; addAddress hides it after its
                            // own reload.
                            recyclerView.setVisibility(View.VISIBLE);
                            addressAdapter.notifyDataSetChanged();
                        }
                        else {
                            // "No address" is the empty state: the friendly panel appears, and the
                            // add button that showError just hid is shown again so a first address
                            // can be added. Any other message leaves the screen as it was.
                            if(msg.equals("No address")) {
                                showError(0, getString(R.string.add_address_msg));
                                FloatingActionButton btn = (FloatingActionButton) findViewById(R.id.btn_add_vehicle);
                                btn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else {
                        // A null reply means the request itself failed, for example no network or
                        // a body that is not valid JSON.
                        showError(1,getString(R.string.network_error));
                    }

                } catch (Exception e) {
                    showError(1,getString(R.string.unexpected_error));
                }
            }
        }.header("secret_key", SharedPreferencesMethod.getString(context,"user_token")));
    }
}
