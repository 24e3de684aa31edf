/*
 * Both the search button and the keyboard's editor action run search with the trimmed text. search
 * posts a JSON body to the server and sends the stored user token in the secret_key header, with a
 * shared loading dialog on screen. The body holds the name, the stored latitude and longitude,
 * Map.search_type and a fixed distance. The callback refills listResult, the same list the adapter
 * was built with, so notifying the adapter redraws the rows. The message view explains an empty or
 * failed result and is hidden while rows exist.
 */
package com.alvato.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.Adapters.ServiceCentreAdapter;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyLoading;
import com.alvato.fragment.Map;
import com.alvato.model.ServiceCentre;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.SharedPreferencesMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds service centres by name around the stored location (SEARCH_CENTER_BY_LOCATION, of the type
 * the map's switch has chosen) and lists them; a tapped row opens ServiceCentreDetailsActivity.
 */
public class SearchActivity extends AppCompatActivity {
    /**
     * Both hold this activity: AQuery and the adapter take the Context, and MyLoading takes the
     * Activity.
     */
    Context context;
    Activity activity;
    MyLoading myLoading;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place and never
     * replaced; a new list would leave the adapter showing the old one.
     */
    ArrayList<ServiceCentre> listResult = new ArrayList<>();
    ServiceCentreAdapter adapter;
    /**
     * Visible only while it has text; showMessage(null) hides it.
     */
    CustomTextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        activity = this;
        myLoading = new MyLoading();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        ((CustomTextView) findViewById(R.id.headet_text)).setText(getString(R.string.search_header));

        message = (CustomTextView) findViewById(R.id.search_msg);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_results);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ServiceCentreAdapter(context, listResult);
        recyclerView.setAdapter(adapter);

        final EditText name = (EditText) findViewById(R.id.search_name);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(name.getText().toString().trim());
            }
        });
        // Any editor action runs the search, whatever its actionId, and returning true marks it
        // handled.
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(name.getText().toString().trim());
                return true;
            }
        });
    }

    /**
     * An empty name is still sent. An exception while building or sending the request is only
     * printed, so the list and message keep their previous state.
     */
    public void search(String name) {
        try {
            JSONObject input_data = new JSONObject();
            input_data.put("name", name);
            input_data.put("latitude", SharedPreferencesMethod.getDoubleSharedPreferences(context, SharedPreferencesMethod.MY_CURRENT_LAT));
            input_data.put("longitude", SharedPreferencesMethod.getDoubleSharedPreferences(context, SharedPreferencesMethod.MY_CURRENT_LNG));
            input_data.put("type", Map.search_type);
            // The same distance goes with every search, so only the name, the stored position and
            // Map.search_type change between calls.
            input_data.put("distance", 1000000);
            // Shown before the post and closed in the callback; MyLoading shares one dialog, so a
            // second search while one runs reuses it.
            myLoading.loading("", activity);
            new AQuery(context).post(AlvaToAPI.USER_BASE_URL + AlvaToAPI.SEARCH_CENTER_BY_LOCATION, input_data, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Cleared on every reply before it is read, so an error or an empty reply
                    // leaves no old results behind.
                    listResult.clear();
                    try {
                        // A null json means no usable reply; a NETWORK_ERROR status picks the
                        // network message, and any other status the generic one.
                        if (json == null) {
                            showMessage(getString(status.getCode() == AjaxStatus.NETWORK_ERROR ? R.string.network_error : R.string.unexpected_error));
                        } else if (json.getString("message").equals("successfully")) {
                            JSONArray array = json.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                ServiceCentre serviceCentre = new ServiceCentre();
                                serviceCentre.setId(object.getInt("center_id"));
                                serviceCentre.setName(object.getString("center_name"));
                                serviceCentre.setAddress(object.getString("center_address"));
                                serviceCentre.setOwner(object.getString("center_owner"));
                                serviceCentre.setRating(object.getString("avg_rate"));
                                serviceCentre.setResponse(object.getString("response_rate"));
                                // Only the first picture, if any, becomes the row's image; with
                                // none, the image url stays unset.
                                JSONArray imgarray = object.getJSONArray("center_pictures");
                                if (imgarray.length() > 0) {
                                    serviceCentre.setImage_url(imgarray.getJSONObject(0).getString("image"));
                                }
                                listResult.add(serviceCentre);
                            }
                            // Example: a data array of 3 centres hides the message and shows 3
                            // rows; an empty array shows search_empty over an empty list.
                            showMessage(array.length() == 0 ? getString(R.string.search_empty) : null);
                        } else if (json.getString("message").equals("Invalid Token")) {
                            // A rejected token hands over to LogoutDialog.logout and ends the
                            // callback at once.
                            LogoutDialog.logout(context);
                            return;
                        } else {
                            showMessage(getString(R.string.search_empty));
                        }
                    } catch (Exception e) {
                        // A missing key or wrong type in any centre lands here; centres parsed
                        // before it stay in listResult and are still shown below the error.
                        showMessage(getString(R.string.unexpected_error));
                    }
                    // Reached for every reply except a rejected token, so the rows match
                    // listResult.
                    adapter.notifyDataSetChanged();
                    myLoading.dismiss_loading("", activity);
                }
            }.header("secret_key", SharedPreferencesMethod.getString(context, "user_token")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * null hides the view and leaves the results list as the only content; any text shows it.
     */
    private void showMessage(String msg) {
        message.setText(msg);
        message.setVisibility(msg == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow runs back, and returning true marks the item handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
