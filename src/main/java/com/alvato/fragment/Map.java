/*
 * Shows service centres as clustered markers on a Google map and refetches them from a search API.
 * onCreateView inflates the layout once and calls init, which wires the buttons, gets the map,
 * builds the cluster manager and then starts getData. getData clears the map and the cluster items
 * and posts the stored location and search type. Its callback turns each returned centre into a
 * ServiceCentre, adds it to both the list and the cluster manager, then zooms to the user and
 * publishes the list through DataHandler. Tapping a marker or cluster opens a ResultMap sheet, and
 * the static search_type is shared across instances and toggled by the flip view.
 */
package com.alvato.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.alvato.R;
import com.alvato.activity.CentreListActivity;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.FlipImageView;
import com.alvato.model.ContactNo;
import com.alvato.model.DataHandler;
import com.alvato.model.Service;
import com.alvato.model.ServiceCentre;
import com.alvato.utility.ConnectionDetector;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MultiDrawable;
import com.alvato.utility.SharedPreferencesMethod;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * startClustering registers this instance for all four cluster callbacks. Only the cluster click
 * and the item click do anything, and both open a ResultMap sheet.
 */
public class Map extends Fragment implements ClusterManager.OnClusterClickListener<ServiceCentre>, ClusterManager.OnClusterInfoWindowClickListener<ServiceCentre>, ClusterManager.OnClusterItemClickListener<ServiceCentre>, ClusterManager.OnClusterItemInfoWindowClickListener<ServiceCentre> {
    public static int n = 0;
    Boolean Is_MAP_Moveable;
    /**
     * This stays null when the map fragment cannot supply a map. In that case init stops before
     * any listener is set or data is fetched.
     */
    private GoogleMap mMap;
    /**
     * Built in startClustering. getData's clearItems and addItem calls rely on it already
     * existing.
     */
    private ClusterManager<ServiceCentre> mClusterManager;
    boolean tf = true;
    LocationManager locationManager;
    LocationListener locationListener;
    public Context context;
    private CustomTextView btnList;
    private CustomTextView btnFilter;
    private CustomTextView btnFavorites;
    /**
     * init recreates this list, and getData fills it in its response callback before passing it to
     * DataHandler.
     */
    ArrayList<ServiceCentre> serviceCentreArrayList;
    private LatLng center;
    ViewGroup root;
    LayoutInflater inflater;
    ConnectionDetector cd;

    /**
     * True once the current-location marker has been drawn since the last mMap.clear().
     */
    boolean meraMarker = false;
    Button btn_draw_State;
    /**
     * Points that Draw_Map joins in list order. init resets it to an empty list.
     */
    List<LatLng> val;
    private Random mRandom = new Random(1984);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept between onCreateView calls, so a later call reuses it. init
        // still runs again each time, which re-registers the listeners and fetches the data again.
        if (root == null) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_map, container, false);
        }
        // Stored because the ServiceCentreRenderer constructor inflates the multi_profile layout
        // with it.
        this.inflater = inflater;
        init();
        return root;
    }

    /**
     * Draws a single centre as a wrench image above a rating label, and a group as a composite pin
     * image with its item count.
     */
    private class ServiceCentreRenderer extends DefaultClusterRenderer<ServiceCentre> {
        /**
         * The icon generators capture context when the renderer is built, so context must already
         * be set; init assigns it before startClustering creates this renderer.
         */
        private final IconGenerator mIconGenerator = new IconGenerator(context);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(context);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;
        private CustomTextView customTextView;
        private LinearLayout layout;
        TextView titleView;

        /**
         * Both icon templates are built once here. Each render call then changes the same views
         * and takes a bitmap snapshot, so every marker shares these views. The item layout is 70
         * px wide and vertical, with a 50 x 50 image padded by 2 px above a white label.
         */
        public ServiceCentreRenderer() {
            super(context, mMap, mClusterManager);
            View multiProfile = inflater.inflate(R.layout.multi_profile, root, false);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
            mImageView = new ImageView(context);
            mDimension = 50;
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = 2;
            mImageView.setPadding(padding, padding, padding, padding);
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(70, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(lparams);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            titleView = new TextView(context);
            lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleView.setGravity(Gravity.CENTER);
            titleView.setLayoutParams(lparams);
            titleView.setBackgroundColor(Color.WHITE);
            titleView.setText("4.5");
            titleView.setTextSize(12);
            layout.addView(mImageView);
            layout.addView(titleView);
            mIconGenerator.setContentView(layout);
        }

        @Override
        protected void onBeforeClusterItemRendered(ServiceCentre serviceCentre, MarkerOptions markerOptions) {
            Bitmap icon;
            // The string is trimmed only for parsing. Text that is not a number makes parseFloat
            // throw NumberFormatException.
            float rating = Float.parseFloat((serviceCentre.getRating().trim()));
            // The label shows the rating string exactly as received, without trimming.
            titleView.setText(serviceCentre.getRating());
            if (rating <= 2) {
                mImageView.setImageResource(R.drawable.wrench_red);
                layout.setBackgroundColor(context.getResources().getColor(R.color.rating_red));
            } else if (rating <= 3.5) {
                mImageView.setImageResource(R.drawable.wrench_orenge);
                layout.setBackgroundColor(context.getResources().getColor(R.color.rating_orange));
            } else {
                mImageView.setImageResource(R.drawable.wrench_green);
                layout.setBackgroundColor(context.getResources().getColor(R.color.rating_green));
            }
            // makeIcon draws the layout in its current state, so the image and background set
            // above must be in place before this call.
            icon = mIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title("alex");
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ServiceCentre> cluster, MarkerOptions markerOptions) {
            // Collects at most four drawables, and each one is the same green_pin image. For
            // example, a cluster of 7 shows four pins and the label "7".
            List<Drawable> profilePhotos = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
            int width = mDimension;
            int height = mDimension;
            for (ServiceCentre p : cluster.getItems()) {
                if (profilePhotos.size() == 4) {
                    break;
                }
                Drawable drawable = getResources().getDrawable(R.drawable.green_pin);
                drawable.setBounds(0, 0, width, height);
                profilePhotos.add(drawable);
            }
            MultiDrawable multiDrawable = new MultiDrawable(profilePhotos);
            multiDrawable.setBounds(0, 0, width, height);
            mClusterImageView.setImageDrawable(multiDrawable);
            // The count passed here is the text the cluster icon generator places on the icon.
            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more is drawn as a cluster. A lone centre gets its own rated
            // marker.
            return cluster.getSize() > 1;
        }

    }

    /**
     * Static, so every instance shares it. It alternates between "2" and "4", is sent as the
     * request's "type", and sets whether the flip view starts flipped.
     */
    public static String search_type = "2";

    /**
     * Adds a 5 px blue geodesic line through the points in val, in list order.
     */
    public void Draw_Map() {
        PolylineOptions rectOptions = new PolylineOptions()
                .width(5)
                .color(Color.BLUE)
                .geodesic(true);
        for (int i = 0; i < val.size(); i++) {
            rectOptions.add(val.get(i));
        }
        mMap.addPolyline(rectOptions);
    }

    private void init() {
        // The my-location control moves the camera to the position saved in shared preferences,
        // not to a live fix.
        root.findViewById(R.id.map_myLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyCurrentLocation();
            }
        });
        btnList = (CustomTextView) root.findViewById(R.id.btn_list);
        btnFilter = (CustomTextView) root.findViewById(R.id.btn_filter);
        btnFavorites = (CustomTextView) root.findViewById(R.id.btn_favorites);

        Is_MAP_Moveable = false;
        val = new ArrayList<LatLng>();
        // context must be set here. setUpMapIfNeeded uses it for its toast and permission check,
        // and the renderer uses it to build its views.
        context = getActivity();
        cd = new ConnectionDetector(context);
        serviceCentreArrayList = new ArrayList<>();
        // Order matters. setUpMapIfNeeded must set mMap before startClustering builds the ClusterManager
        // on it, and startClustering must run before getData, which calls mClusterManager.clearItems().
        setUpMapIfNeeded();
        // Without a map, init returns early. The buttons get no listeners and no fetch is started.
        if (mMap == null)
            return;
        startClustering();

        // The list and favourites buttons open the same activity. Only the "flag" extra differs,
        // "1" for the list and "2" for favourites.
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CentreListActivity.class);
                intent.putExtra("flag", "1");
                context.startActivity(intent);
            }
        });
        btnFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CentreListActivity.class);
                intent.putExtra("flag", "2");
                context.startActivity(intent);
            }
        });
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Sorry, this feature is available in next version.", Toast.LENGTH_LONG).show();
            }
        });

        ((FlipImageView) root.findViewById(R.id.two_four)).setAnimated(false);
        ((FlipImageView) root.findViewById(R.id.two_four)).setFlipped(search_type.equals("4"));
        ((FlipImageView) root.findViewById(R.id.two_four)).setAnimated(true);
        ((FlipImageView) root.findViewById(R.id.two_four)).setOnFlipListener(new FlipImageView.OnFlipListener() {
            @Override
            public void onClick(FlipImageView flipImageView) {
            }

            @Override
            public void onFlipStart(FlipImageView flipImageView) {
            }

            // Each completed flip switches search_type between "2" and "4" and reloads the whole
            // map. For example, "2" becomes "4" and getData runs with "4".
            @Override
            public void onFlipEnd(FlipImageView flipImageView) {
                if (search_type.equals("2"))
                    search_type = "4";
                else search_type = "2";
                getData("", search_type);
            }
        });

        // Only the first fetch checks connectivity. When offline, the sheet stays up showing the
        // network error until a later getData hides it.
        if (cd.isConnectingToInternet()) {
            getData("", search_type);
        } else {
            showLoadingSheet(context.getResources().getString(R.string.network_error));
        }
    }

    /**
     * Looks up the map fragment with id map through the activity's framework fragment manager. If
     * getMap returns null, it shows a toast and leaves mMap null. Nothing here runs again once
     * mMap is set, so reset and later init calls reuse the same map.
     */
    private void setUpMapIfNeeded() {

        if (mMap == null) {
            mMap = ((MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            if (mMap == null) {
                Toast.makeText(context, "Sorry! unable to Load map on your device.", Toast.LENGTH_LONG).show();
                return;
            }
            // Rotate and zoom gestures stay on. The compass, the map toolbar and the built-in
            // my-location button are turned off.
            mMap.getUiSettings().setRotateGesturesEnabled(true);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }
            // The map's own location layer stays off. showMyCurrentLocation draws a custom marker
            // in its place.
            mMap.setMyLocationEnabled(false);
        }

    }

    /**
     * Uses the latitude and longitude saved by setCurrentLocation. The camera ends centred there
     * at zoom 12.
     */
    private void showMyCurrentLocation() {
        LatLng myLatLng = new LatLng(SharedPreferencesMethod.getDoubleSharedPreferences(context, SharedPreferencesMethod.MY_CURRENT_LAT), SharedPreferencesMethod.getDoubleSharedPreferences(context, SharedPreferencesMethod.MY_CURRENT_LNG));

        CameraPosition callInfo = new CameraPosition.Builder().target(myLatLng).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(callInfo));
        // The flag keeps repeated taps from stacking duplicate markers; getData resets it after
        // mMap.clear().
        if (!meraMarker) {
            // The marker uses the mylocation drawable and the title "My Current Location".
            MarkerOptions markerCurrntUser = new MarkerOptions()
                    .position(myLatLng)
                    .title("My Current Location");
            markerCurrntUser.icon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation));
            mMap.addMarker(markerCurrntUser);
            meraMarker = true;
        }
        // Zoom 12 is where the camera ends up. The zoom change also makes the cluster manager
        // redraw.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 12.0f));
    }

    /**
     * Saving Current Location Lat, Long in SharedPreference
     *
     * @param location
     */
    public void setCurrentLocation(Location location) {
        // getData and showMyCurrentLocation read these stored values.
        SharedPreferencesMethod.setDoubleSharedPreference(context, SharedPreferencesMethod.MY_CURRENT_LAT, location.getLatitude());
        SharedPreferencesMethod.setDoubleSharedPreference(context, SharedPreferencesMethod.MY_CURRENT_LNG, location.getLongitude());
    }

    /**
     * remove Listener
     */
    private void removeLocationListner() {

        // Updates are removed if either the fine or the coarse location permission is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Resets all map state before posting. mMap.clear() removes every marker, including the
     * cluster markers and the location marker, which is why meraMarker goes back to false. The
     * camera jumps to 0,0 at zoom 0 so that the later zoom in showMyCurrentLocation counts as a
     * change.
     */
    public void getData(String q, String type) {
        try {
            // The sheet is hidden only by the response callback. An exception thrown before the
            // post leaves it on screen.
            showLoadingSheet("Searching, please wait.");
            mMap.clear();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 0));
            meraMarker = false;
            serviceCentreArrayList.clear();
            mClusterManager.clearItems();
            JSONObject input_data = new JSONObject();
            input_data.put("name", "");
            input_data.put("latitude", SharedPreferencesMethod.getDoubleSharedPreferences(context, SharedPreferencesMethod.MY_CURRENT_LAT));
            input_data.put("longitude", SharedPreferencesMethod.getDoubleSharedPreferences(context, SharedPreferencesMethod.MY_CURRENT_LNG));
            input_data.put("type", type);
            input_data.put("distance", 1000000);
            // The endpoint is built from the two AlvaToAPI constants.
            String api_url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.SEARCH_CENTER_BY_LOCATION;

            // Posts the JSON body with the stored user_token in a "secret_key" header. The map is
            // filled only when the response callback runs.
            new AQuery(context).post(api_url, input_data, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, final JSONObject json, AjaxStatus status) {
                    try {
                        // A null body counts as a network error when the status code says so, and
                        // as an unexpected error otherwise.
                        if (json != null) {
                            Log.d("DEV_LOG_RESPONSE", json.toString());
                            // Only the message "successfully" fills the map, and "Invalid Token"
                            // logs the user out. Any other message shows nothing and just hides
                            // the sheet.
                            if (json.getString("message").equals("successfully")) {
                                final JSONArray array = json.getJSONArray("data");
                                for (int i = 0; i < array.length() && array.length() != 0; i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    ServiceCentre serviceCentre = new ServiceCentre();
                                    // Each getX call throws JSONException when its key is missing,
                                    // and the catch below handles it. Centres added before the
                                    // failing entry stay on the list and in the cluster manager.
                                    // The zoom and the DataHandler update are then skipped.
                                    serviceCentre.setId(jsonObject.getInt("center_id"));
                                    serviceCentre.setName(jsonObject.getString("center_name"));
                                    serviceCentre.setAddress(jsonObject.getString("center_address"));
                                    serviceCentre.setOwner(jsonObject.getString("center_owner"));
                                    serviceCentre.setRating(jsonObject.getString("avg_rate"));
                                    serviceCentre.setIs_favorite(jsonObject.getString("is_favorite"));
                                    serviceCentre.setCan_review(jsonObject.getString("can_review"));
                                    serviceCentre.setResponse(jsonObject.getString("response_rate"));
                                    serviceCentre.setLocality(jsonObject.getString("area_name"));
                                    // The raw services array is kept in a new object under the key
                                    // "services".
                                    JSONObject servicesJson = new JSONObject();
                                    JSONArray serviceArray = jsonObject.getJSONArray("services");
                                    servicesJson.put("services", serviceArray);
                                    serviceCentre.setServicesAsJson(servicesJson);
                                    ArrayList<Service> services = new ArrayList<>();
                                    for (int k = 0; k < serviceArray.length(); k++) {
                                        Service service = new Service();
                                        service.setId(serviceArray.getJSONObject(k).getInt("service_id"));
                                        service.setDescription(serviceArray.getJSONObject(k).getString("service_desc"));
                                        service.setName(serviceArray.getJSONObject(k).getString("service_name"));
                                        services.add(service);
                                    }
                                    //contact no.
                                    ArrayList<ContactNo> contactNos = new ArrayList<ContactNo>();
                                    // Each centre gets two contact entries, the phone number first
                                    // and the mobile number second.
                                    ContactNo contactNo = new ContactNo();
                                    contactNo.setContact_no(jsonObject.getString("center_phone"));
                                    contactNos.add(contactNo);
                                    ContactNo contactNo1 = new ContactNo();
                                    contactNo1.setContact_no(jsonObject.getString("center_mobile"));
                                    contactNos.add(contactNo1);
                                    serviceCentre.setContactNos(contactNos);
                                    JSONArray imgarray = json.getJSONArray("data").getJSONObject(i).getJSONArray("center_pictures");
                                    JSONObject picturesJson = new JSONObject();
                                    picturesJson.put("center_pictures", imgarray);
                                    serviceCentre.setServiceCentreImage(picturesJson);
                                    // The first picture's "image" field becomes the centre's image
                                    // URL. A centre with no pictures gets a fixed fallback URL.
                                    if (imgarray.length() > 0) {
                                        String img = imgarray.getJSONObject(0).getString("image");
                                        serviceCentre.setImage_url(img);
                                    } else {
                                        serviceCentre.setImage_url("https://encrypted-tbn3.gstatic.com/images?q=tbn:ANd9GcTO-h3QCfcMHbstEL4nMY_iC1trBwaOhf7HG2raU8Il6LXQ-7yLMpn7qw");
                                    }

                                    // Each ServiceCentre carries its position, so the cluster
                                    // manager can place it.
                                    LatLng latLng = new LatLng(array.getJSONObject(i).getDouble("center_lat"), array.getJSONObject(i).getDouble("center_lng"));
                                    serviceCentre.setPosition(latLng);
                                    serviceCentreArrayList.add(serviceCentre);
                                    mClusterManager.addItem(serviceCentre);
                                }
                                // Called after the loop. Because getData reset meraMarker, this
                                // adds the location marker again, and its zoom to 12 makes the
                                // newly added items appear.
                                showMyCurrentLocation();
                                // This is the same list object that the next getData clears at its
                                // start.
                                DataHandler.getInstance().setListServiceCenter(serviceCentreArrayList);
                                Log.d("MapFragment", "List=> " + DataHandler.getInstance().getListServiceCenter());

                            } else if (json.getString("message").equals("Invalid Token")) {
                                LogoutDialog.logout(context);
                            }

                        } else if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
                            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, context.getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.unexpected_error), Toast.LENGTH_LONG).show();
                    }
                    // Runs on every path through the callback, the caught-exception path included,
                    // because the catch block does not return.
                    hideLoadingSheet();
                }
            }
                    .header("secret_key", SharedPreferencesMethod.getString(context, "user_token")));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DEV_LOG", e.toString());
        }
    }

    @Override
    public boolean onClusterClick(Cluster<ServiceCentre> cluster) {

        ArrayList<ServiceCentre> data = (ArrayList<ServiceCentre>) cluster.getItems();
        ResultMap bottomSheetFragment = new ResultMap(context, data);
        bottomSheetFragment.show(getActivity().getSupportFragmentManager(), R.id.bottomsheetff);
        // Interaction handled by the sheet.
        return true;
    }

    public static void show() {
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<ServiceCentre> cluster) {
    }

    @Override
    public boolean onClusterItemClick(ServiceCentre serviceCentre) {
        ArrayList<ServiceCentre> data = new ArrayList<ServiceCentre>();
        data.add(serviceCentre);
        ResultMap bottomSheetFragment = new ResultMap(context, data);
        bottomSheetFragment.show(getActivity().getSupportFragmentManager(), R.id.bottomsheetff);
        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(ServiceCentre serviceCentre) {
    }

    /**
     * Generate onlyone ClusterManage object
     * and attached it to Google map Instance
     */
    private void startClustering() {
        // A new manager is built on every init call. After reset, the listeners and the renderer
        // point at this new instance.
        mClusterManager = new ClusterManager<ServiceCentre>(context, mMap);
        // The renderer must be created after mClusterManager is assigned, because its constructor
        // passes the manager to the superclass.
        mClusterManager.setRenderer(new ServiceCentreRenderer());
        // The map routes camera changes to the manager. It re-clusters when the zoom changes, so
        // the move to zoom 0 in getData and the later zoom to 12 in showMyCurrentLocation are what
        // make freshly added items appear.
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
        // The first cluster pass runs with no items. Items arrive later from getData.
        mClusterManager.cluster();
    }

    /**
     * resetMap
     */
    public void reset() {
        mMap.clear();
        init();
    }

    /**
     * Starts the progress view, sets the message and shows the sheet. hideLoadingSheet undoes
     * these steps in reverse order.
     */
    public void showLoadingSheet(String message) {
        ((ProgressView) root.findViewById(R.id.loadsheet_pb)).start();
        (((CustomTextView) root.findViewById(R.id.loadingSheetmsg))).setText(message);
        root.findViewById(R.id.map_loading_sheet).setVisibility(View.VISIBLE);
    }

    public void hideLoadingSheet() {
        root.findViewById(R.id.map_loading_sheet).setVisibility(View.GONE);
        (((CustomTextView) root.findViewById(R.id.loadingSheetmsg))).setText("");
        ((ProgressView) root.findViewById(R.id.loadsheet_pb)).stop();
    }

}
