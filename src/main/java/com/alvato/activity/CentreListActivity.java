/*
 * Shows a vertical list of service centres in one of two modes, chosen by the "flag" intent extra.
 * With "1" it lists the centres already held by DataHandler; with any other value it fetches the
 * user's favourites from the server. onCreate sets the header text, checks connectivity and then
 * calls showResultInList or showFavoritesInList; with no connection it shows the error layout
 * instead. In favourites mode, getData parses each returned centre into a ServiceCentre, appends
 * it to listResult (the list the FavoriteListAdapter holds) and then notifies the adapter.
 */
package com.alvato.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;
import com.alvato.Adapters.FavoriteListAdapter;
import com.alvato.Adapters.MapResultListAdapter;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.model.ContactNo;
import com.alvato.model.DataHandler;
import com.alvato.model.Service;
import com.alvato.model.ServiceCentre;
import com.alvato.utility.ConnectionDetector;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.SharedPreferencesMethod;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CentreListActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private ActionBar actionBar;
    private RecyclerView recyclerView;
    private ImageButton btnMap;
    /**
     * Holds either a MapResultListAdapter or a FavoriteListAdapter, depending on the mode. The
     * favourites callback calls notifyDataSetChanged on it, so it must be assigned before that
     * response is handled.
     */
    RecyclerView.Adapter adapter;
    private List<ServiceCentre> listCentres;
    /**
     * Backing list for whichever adapter is attached. In favourites mode it is filled in place
     * after the adapter already holds the reference, so it must not be replaced by a new list.
     */
    ArrayList<ServiceCentre> listResult;
    RelativeLayout container;
    private Context context;
    private ConnectionDetector cd;
    ProgressView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centre_list);


        context = this;

        container = (RelativeLayout) findViewById(R.id.container);
        progressView = (ProgressView) findViewById(R.id.circular_pv);
        cd = new ConnectionDetector(context);


        initView();
        setUpToolbar();

        // getIntent().getExtras() must be non-null and carry a "flag" string, otherwise equals is
        // called on null. Only the exact value "1" selects service centres; any other value, such
        // as "2", selects favourites.
        if (getIntent().getExtras().getString("flag").equals("1")) {
            CustomTextView head = (CustomTextView) findViewById(R.id.headet_text);
            head.setText("SERVICE CENTRES");
        } else {
            CustomTextView head = (CustomTextView) findViewById(R.id.headet_text);
            head.setText("FAVORITE CENTRES");
        }

        // Connectivity is checked once, up front. When offline, no list or adapter is built and
        // the error layout replaces the container.
        if (cd.isConnectingToInternet()) {

            if (getIntent().getExtras().getString("flag").equals("1")) {
                showResultInList();
            } else {
                showFavoritesInList();
            }

        } else {
            showError(1, getString(R.string.connection));
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_service_centres);
    }

    private void setUpToolbar() {

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // add back arrow to toolbar
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        // The navigation click calls finish directly, so the back arrow closes this screen without
        // going through an options-item handler.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }


    private void showResultInList() {

        // Copies the shared DataHandler list into a new ArrayList, so this screen's adapter works
        // on its own list. An empty copy takes the error branch below.
        listResult = new ArrayList<>();
        listResult.addAll(DataHandler.getInstance().getListServiceCenter());
        if (listResult != null && listResult.size() != 0) {
            adapter = new MapResultListAdapter(context, listResult);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            // Tells RecyclerView that item changes don't change its own size, which is not
            // affected by the list contents.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
            // The progress indicator is hidden and the list shown only after the adapter is
            // attached.
            progressView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
            // An empty centre list shows the no_image string with the sad image.
            showError(1, getString(R.string.no_image));
        }
    }

    /**
     * Favourites mode attaches the adapter to an empty list straight away. getData fills that same
     * list when the response arrives and then notifies the adapter.
     */
    private void showFavoritesInList() {

        listResult = new ArrayList<>();
        // getData only starts the request; the adapter its callback notifies is assigned on the
        // next line. The progress view stays visible until the response is handled.
        getData();
        adapter = new FavoriteListAdapter(context, listResult);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vehicle_detail, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /*
    Shows the error layout with the given message and hides the content
     */
    public void showError(int i, String msg) {
        // A value of 0 selects the smile image and any other value selects the sad one; each
        // caller on this screen passes 1.
        if (i == 0) {
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.smile);
        } else {
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.sad);
        }
        ((CustomTextView) findViewById(R.id.error_msg)).setText(msg);
        findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        // Hides the whole content container, so after an error neither the list nor the progress
        // view can be seen.
        findViewById(R.id.container).setVisibility(View.GONE);


    }


    public void getData() {
        try {

            // The favourites endpoint is appended to the user base URL. The request sends no
            // parameters and identifies the user only through the secret_key header.
            String api_url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.GET_FAVORITE;


            // Issues a GET whose response is parsed as a JSONObject. The callback below runs when
            // the response or failure arrives, and it carries the stored user_token as the
            // secret_key header.
            new AQuery(context).ajax(api_url, null, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    try {
                        // A null json means no parsed body arrived; the status code then separates
                        // a network error from any other failure.
                        if (json != null) {
                            Log.d("RAHocoioihg nhtttttRETA", json.toString());

                            // The "message" value selects the outcome: "successfully" parses the
                            // data, "No station found" shows the add-to-favourites hint, and
                            // "Invalid Token" logs out. Any other message leaves the screen
                            // unchanged, with the progress view still showing.
                            if (json.getString("message").equals("successfully")) {

                                JSONArray array = json.getJSONArray("data");
                                // Each element of "data" becomes one ServiceCentre. A missing key
                                // throws JSONException, which the catch below turns into the
                                // unexpected-error layout.
                                for (int i = 0; i < array.length() && array.length() != 0; i++) {
                                    JSONObject object;
                                    object = array.getJSONObject(i);
                                    ServiceCentre serviceCentre = new ServiceCentre();
                                    serviceCentre.setId(object.getInt("center_id"));
                                    serviceCentre.setName(object.getString("center_name"));
                                    serviceCentre.setAddress(object.getString("center_address"));
                                    serviceCentre.setOwner(object.getString("center_owner"));
                                    // Rating, favourite flag, review permission and response rate
                                    // are stored as the strings the server sent.
                                    serviceCentre.setRating(object.getString("avg_rate"));
                                    serviceCentre.setIs_favorite(object.getString("is_favorite"));
                                    serviceCentre.setCan_review(object.getString("can_review"));
                                    serviceCentre.setResponse(object.getString("response_rate"));
                                    serviceCentre.setLocality(object.getString("area_name"));

                                    // Stores the raw services array wrapped in a new object under
                                    // the key "services".
                                    JSONObject servicesJson = new JSONObject();
                                    JSONArray serviceArray = object.getJSONArray("services");
                                    servicesJson.put("services", serviceArray);
                                    serviceCentre.setServicesAsJson(servicesJson);
                                    ArrayList<Service> services = new ArrayList<>();
                                    for (int k = 0; k < services.size(); k++) {
                                        Service service = new Service();
                                        service.setId(serviceArray.getJSONObject(k).getInt("service_id"));
                                        service.setDescription(serviceArray.getJSONObject(k).getString("service_desc"));
                                        service.setName(serviceArray.getJSONObject(k).getString("service_name"));
                                        services.add(service);
                                    }

                                    ArrayList<ContactNo> contactNos = new ArrayList<>();

                                    // Builds two contact entries in a fixed order: center_phone
                                    // first, then center_mobile.
                                    ContactNo contactNo = new ContactNo();
                                    contactNo.setContact_no(object.getString("center_phone"));
                                    contactNos.add(contactNo);
                                    ContactNo contactNo1 = new ContactNo();
                                    contactNo1.setContact_no(object.getString("center_mobile"));
                                    contactNos.add(contactNo1);
                                    serviceCentre.setContactNos(contactNos);

                                    // Reads the same element as object, through the root json, and
                                    // stores its pictures wrapped under "center_pictures".
                                    JSONArray imgarray = json.getJSONArray("data").getJSONObject(i).getJSONArray("center_pictures");
                                    JSONObject picturesJson = new JSONObject();
                                    picturesJson.put("center_pictures", imgarray);
                                    serviceCentre.setServiceCentreImage(picturesJson);


                                    // The first picture's "image" value becomes the image URL.
                                    // With an empty pictures array, a fixed fallback URL is used
                                    // instead.
                                    if (imgarray.length() > 0) {

                                        String img = imgarray.getJSONObject(0).getString("image");
                                        serviceCentre.setImage_url(img);
                                    } else {
                                        serviceCentre.setImage_url("https://encrypted-tbn3.gstatic.com/images?q=tbn:ANd9GcTO-h3QCfcMHbstEL4nMY_iC1trBwaOhf7HG2raU8Il6LXQ-7yLMpn7qw");
                                    }
                                    // center_lat and center_lng are read as doubles into a LatLng,
                                    // for example 12.97 and 77.59 becoming LatLng(12.97, 77.59).
                                    LatLng latLng = new LatLng(array.getJSONObject(i).getDouble("center_lat"),
                                            array.getJSONObject(i).getDouble("center_lng"));
                                    serviceCentre.setPosition(latLng);
                                    listResult.add(serviceCentre);

                                }
                                // After every element is parsed, the list is shown, the adapter is
                                // notified once and the progress view is hidden. An empty "data"
                                // array shows an empty list.
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                progressView.setVisibility(View.GONE);
                            } else if (json.getString("message").equals("No station found")) {
                                showError(1, getString(R.string.add_to_fav));
                            } else if (json.getString("message").equals("Invalid Token")) {
                                // An invalid token hands control to LogoutDialog.logout instead of
                                // showing an error.
                                LogoutDialog.logout(context);
                            }
                        } else {
                            if (status.getCode() == AjaxStatus.NETWORK_ERROR) {

                                showError(1, getString(R.string.network_error));
                            } else {
                                showError(1, getString(R.string.unexpected_error));

                            }
                        }
                    } catch (Exception e) {
                        // Any JSON failure in parsing, including a missing "message", ends here
                        // with the unexpected-error layout.
                        e.printStackTrace();
                        showError(1, getString(R.string.unexpected_error));
                    }
                }
            }.header("secret_key", SharedPreferencesMethod.getString(context, "user_token")));

        } catch (Exception e) {
            // Covers failures while building or starting the request, before any callback runs.
            e.printStackTrace();
            showError(1, getString(R.string.unexpected_error));
        }
    }
}
