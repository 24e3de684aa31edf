/*
 * Loads the user's orders from the server and lists them, or shows a message instead. onCreate
 * sets the context and an empty order list. onCreateView binds that list to the recycler view
 * through OrderAdapter and then checks connectivity. When the device is connected,
 * loadListFromServer sends a GET with the saved token. Orders parsed with Gson replace the list's
 * contents, and showError or hideError switch between the list and the error panel.
 */
package com.alvato.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvato.Adapters.OrderAdapter;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyLoading;
import com.alvato.model.Order;
import com.alvato.utility.ConnectionDetector;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.SharedPreferencesMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orders extends Fragment {

    private RecyclerView recyclerView;

    /**
     * Created once in onCreate. It is refilled in place so every OrderAdapter built from it sees
     * the same rows.
     */
    private List<Order> listOrders;
    private Button btnRefresh;
    /**
     * The hosting activity, set in onCreate. onCreateView runs later, so the context exists before
     * any view work uses it.
     */
    private Context context;
    ViewGroup root;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        root = (ViewGroup) view;

        initView(view);
        // Binds an adapter over the still-empty list first, so the adapter lookup in
        // loadListFromServer has something to cast.
        showResultInList();
        handleViewByNetwork();// check connection state
        return view;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_order);

    }

    /*
     * fetches the user's orders from the server */
    private void loadListFromServer() {

        final MyLoading myLoading = new MyLoading();
        // MyLoading needs an Activity, so the context is cast here, which holds because it came
        // from getActivity.
        myLoading.loading("Loading orders...", (Activity) context);
        // With null params this is a GET to GET_ORDERS, carrying the saved user_token as the
        // secret_key header.
        new AQuery(context).ajax(AlvaToAPI.GET_ORDERS, null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("Vehicle", "getVehiclesList() status: " + status.getCode() + "\n Error: " + status.getError() + "\nurl: " + url);
                Log.d("Vehicle", "getVehiclesList() json: " + json);
                try {
                    // The dialog is closed before the reply is examined, so it closes on success,
                    // failure and parse errors alike.
                    myLoading.dismiss_loading("Loading vehicles...", (Activity) context);
                    if (json != null) {
                        if (json.getString("message").equals("successfully")) {

                            try {

                                JSONArray jsonArray = json.getJSONArray("data");
                                Type type = new TypeToken<List<Order>>() {
                                }.getType();
                                // Gson maps each element of the data array to an Order through the
                                // TypeToken's generic list type.
                                List<Order> tempListOrders = (new Gson()).fromJson(jsonArray.toString(), type);
                                // Clear and addAll replace the contents while keeping the list
                                // instance the adapter holds.
                                listOrders.clear();
                                listOrders.addAll(tempListOrders);
                                if (listOrders.size() == 0) {
                                    showError(1, getResources().getString(R.string.no_image));
                                } else {
                                    ((OrderAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // A fresh adapter and layout manager are bound after every successful
                            // reply, even when the list is empty and the error panel is showing.
                            showResultInList();
                        } else if (json != null && json.getString("message").equals("No booking order")) {
                            // An empty booking history shows the smile image with a friendly
                            // message, unlike the sad image used for errors.
                            showError(0, "Sit back and relax, AlvaTo is here to take care of your vehicle. Now the maintenance and servicing of your vehicle is just a click away using AlvaTo app.");

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.method(AQuery.METHOD_GET).header("secret_key",
                SharedPreferencesMethod.getString(context, "user_token")
        ));
    }


    /*
     * binds the order list to the recycler view
     * */
    private void showResultInList() {
        // Each call builds a new adapter over the shared listOrders, replacing any adapter already
        // set.
        OrderAdapter recyclerAdapter = new OrderAdapter(context, listOrders);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);
    }


    /*
     *  loads the orders when connected, otherwise shows a connection error
     * */

    private void handleViewByNetwork() {
        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        // Checked once per view creation. There is no retry after a failed check apart from
        // recreating the view.
        boolean networkStatus = connectionDetector.isConnectingToInternet();
        if (networkStatus) {
            hideError();
            loadListFromServer();
        } else {
            showError(1, getString(R.string.connection));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        listOrders = new ArrayList<>();
    }


    /**
     * An i of 0 shows the smile image, and any other value shows the sad one. The recycler view is
     * hidden but not cleared.
     */
    public void showError(int i, String msg) {

        recyclerView.setVisibility(View.GONE);

        root.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        if (i == 0) {
            ((ImageView) root.findViewById(R.id.error_image)).setImageResource(R.drawable.smile);
        } else {
            ((ImageView) root.findViewById(R.id.error_image)).setImageResource(R.drawable.sad);
        }

        ((CustomTextView) root.findViewById(R.id.error_msg)).setText(msg);

    }

    /**
     * Reverses showError by hiding the panel, emptying its text and showing the list again.
     */
    public void hideError() {
        root.findViewById(R.id.error_layout).setVisibility(View.GONE);
        ((CustomTextView) root.findViewById(R.id.error_msg)).setText("");
        recyclerView.setVisibility(View.VISIBLE);

    }
}
