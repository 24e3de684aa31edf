/*
 * Shows the user's registered vehicles in a list and lets them add one through a dialog. On view
 * creation it wires the add button and the recycler adapter, then, if online, fetches the user's
 * vehicle history and the catalogue of models, each with the stored user token sent as a
 * secret_key header; offline it shows an error panel instead. The catalogue fills two parallel
 * lists: plain names for the dialog's autocomplete and ModelVehicle entries carrying variant ids.
 * Submitting posts the registration with the matching variant id, and a success reply re-fetches
 * the vehicle list.
 */
package com.alvato.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvato.Adapters.VehicleAdapter;
import com.alvato.R;
import com.alvato.customView.CustomEditText;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyAutoComplete;
import com.alvato.customView.MyLoading;
import com.alvato.model.ModelVehicle;
import com.alvato.utility.ConnectionDetector;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MyDialog;
import com.alvato.utility.SharedPreferencesMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a fragment class for Vehicle
 */
public class Vehicle extends Fragment {

    /**
     * Set to the hosting activity in onCreate; several calls cast it to Activity for dialogs,
     * inflation and the loading indicator.
     */
    Context context;
    /**
     * List handed to VehicleAdapter; the reference is kept for the fragment's life and only its
     * contents are replaced, in onRefreshRecyclerView.
     */
    private List<ModelVehicle> listVehicles;
    private RecyclerView recyclerViewVehicles;
    /**
     * Catalogue entries with variant ids, filled by getVehiclesModels and searched by name on
     * submit to find the id to post.
     */
    private List<ModelVehicle> listAdapterVehicles;
    private FloatingActionButton btnAdd;
    /**
     * Model names shown as autocomplete suggestions; kept index-aligned with listAdapterVehicles.
     */
    private List<String> listModels = new ArrayList<String>();
    /**
     * Rebuilt each time the add dialog opens, so it stays null until the first dialog and the
     * catalogue callback must check for that.
     */
    ArrayAdapter<String> adapter;
    ViewGroup root ;
    private Button btnRefresh;
    private MyLoading myLoading;

    /**
     * callback method for creating view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init, showError and hideError all look up their views through
        // it.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_vehicle, container, false);

        // init must run first: the next two calls use recyclerViewVehicles, and
        // showError/hideError use btnAdd, both assigned in init.
        init();
        showResultInList();
        handleViewByNetwork();

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Lists are created here, before onCreateView, so the adapter and the callbacks always get
        // non-null lists.
        listAdapterVehicles = new ArrayList<>();
        listVehicles = new ArrayList<>();
    }

    private void init() {
        recyclerViewVehicles = (RecyclerView) root.findViewById(R.id.recycle_view_vehicle);

        btnAdd = (FloatingActionButton) root.findViewById(R.id.btn_add_vehicle);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialogToAddVehicle();
            }
        });
    }

    /**
     * Sets up the recycler view that shows the user's vehicles.
     */
    private void showResultInList() {

        VehicleAdapter recyclerAdapter = new VehicleAdapter(context,listVehicles);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewVehicles.setHasFixedSize(true);
        recyclerViewVehicles.setLayoutManager(linearLayoutManager);
        recyclerViewVehicles.setAdapter(recyclerAdapter);
    }

    private void openDialogToAddVehicle() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with no parent because the dialog builder attaches the view itself.
        View view = (((Activity) context).getLayoutInflater()).inflate(R.layout.fragment_add_vehicle, null);
        builder.setView(view);

        final MyAutoComplete etModel = (MyAutoComplete) view.findViewById(R.id.et_vehicle_model);
        final CustomEditText etRegNum = (CustomEditText) view.findViewById(R.id.et_registration_num);
        final View btnSubmit = view.findViewById(R.id.btn_submit);

        // Wraps listModels, so if the catalogue request finishes while the dialog is open, the
        // notify in its callback refreshes the suggestions.
        adapter = new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1, listModels);
        etModel.setThreshold(0);
        etModel.setAdapter(adapter);

        etModel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection is only logged; the variant id is resolved later from the field's
                // text.
                Log.d("Vehicle","Selected Model: "+listModels.get(i));
            }
        });


        // Created before the submit listener so the handler can capture it and dismiss it once the
        // POST replies.
        final AlertDialog alertDialog = builder.create();
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the raw typed text; all validation happens in onSubmitBtnClicked.
                onSubmitBtnClicked(alertDialog, etModel.getText().toString(), etRegNum.getText().toString());
            }
        });

        alertDialog.show();
    }

    private void handleViewByNetwork() {
        ConnectionDetector connectionDetector = new ConnectionDetector(context);
        // Connectivity is checked once per view creation; there is no retry path here.
        if (connectionDetector.isConnectingToInternet()) {

            hideError();

            // Both requests start together, each with its own loading indicator, and may complete
            // in either order.
            getVehiclesList();
            getVehiclesModels();

        } else {
            // Any value other than 0 selects the sad image in showError.
            showError(1,getString(R.string.connection));
        }
    }

    /**
     * method to get vehicles models.
     */
    private void getVehiclesModels() {
        final MyLoading myLoading = new MyLoading();
        myLoading.loading("Loading vehicles...", (Activity) context);

        AQuery aQuery = new AQuery(context);
        // Expects a reply whose message is "successfully" and whose data is an array of objects
        // with vehicle and variant_id.
        aQuery.ajax(AlvaToAPI.GET_VEHICLES,null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("Vehicle", "getVehiclesList() status: " + status.getCode() + "\n Error: " + status.getError() + "\nurl: " + url);
                Log.d("Vehicle", "getVehiclesList() json: " + json);
                try{
                    // Dismissed before parsing so the indicator closes even when getString below
                    // throws for a missing message.
                    myLoading.dismiss_loading("Loading vehicles...", (Activity) context);

                    if (json!=null && json.getString("message").equals("successfully"))
                    {
                        // Both lists are cleared only once "data" has been read, and a name is
                        // added only with its variant, so they always hold the same models.
                        try {
                            JSONArray jsonArray=json.getJSONArray("data");
                            listAdapterVehicles.clear();
                            listModels.clear();
                            // Example: data [{"vehicle":"A","variant_id":3}] gives listModels
                            // ["A"] and one entry A/3. If element i lacks a field, the inner catch
                            // leaves the first i entries in both lists.
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObject=((JSONObject)jsonArray.get(i));
                                ModelVehicle modelVehicle=new ModelVehicle();
                                modelVehicle.setVehicle(jsonObject.getString("vehicle"));
                                modelVehicle.setVariantId(jsonObject.getInt("variant_id"));
                                listAdapterVehicles.add(modelVehicle);
                                listModels.add(jsonObject.getString("vehicle"));
                                Log.d("Testing","listModels: "+listModels);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Null until the add dialog has been opened at least once.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.method(AQuery.METHOD_GET).header("secret_key", SharedPreferencesMethod.getString(context, "user_token")));
    }

    /**
     * method to fetch all vehicles added by user.
     */
    private void getVehiclesList() {
        final MyLoading myLoading = new MyLoading();
        myLoading.loading("Loading vehicles...", (Activity) context);

        AQuery aQuery = new AQuery(context);
        aQuery.ajax(AlvaToAPI.GET_VEHICLES_HISTORY,null, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.d("Vehicle", "getVehiclesList() status: " + status.getCode() + "\n Error: " + status.getError() + "\nurl: " + url);
                Log.d("Vehicle", "getVehiclesList() json: " + json);
                try{
                    myLoading.dismiss_loading("Loading vehicles...", (Activity) context);

                    // A missing message throws JSONException, caught below, and leaves the shown
                    // list unchanged.
                    if (json!=null && json.getString("message").equals("successfully"))
                    {
                        try {
                            JSONArray jsonArray=json.getJSONArray("data");

                            // The anonymous TypeToken subclass keeps the generic type so Gson
                            // builds a List of ModelVehicle from the array.
                            Type listType = new TypeToken<List<ModelVehicle>>() {
                            }.getType();
                            Log.d("Checking","jsonArray.toString(): "+jsonArray.toString());
                            Gson gson = new Gson();
                            // This local shadows the field; onRefreshRecyclerView copies its items
                            // into the field's list.
                            List<ModelVehicle> listVehicles = gson.fromJson(jsonArray.toString(), listType);
                            Log.d("Checking","listVehicles: "+listVehicles);
                            if(listVehicles != null)
                                onRefreshRecyclerView(listVehicles);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }.method(AQuery.METHOD_GET).header("secret_key", SharedPreferencesMethod.getString(context, "user_token")));
    }

    /**
     *  submit button click handler (add vehicle dialog).
     */
    private void onSubmitBtnClicked(final AlertDialog alertDialog, String model, String regNum) {

        // Exact, case-sensitive match, so free text not in the catalogue, or any text before the
        // catalogue loads, is rejected. A match means an entry with that name exists in
        // listAdapterVehicles, so the loop below always sets variantId.
        if (listModels.contains(model)) {

            // Logic to find selected model variantId.

            String variantId=null;
            for (ModelVehicle modelVehicle : listAdapterVehicles) {
                if (modelVehicle.getVehicle().equalsIgnoreCase(model)) {
                    // The int id is sent as a string, for example 12 becomes "12".
                    variantId=modelVehicle.getVariantId()+"";
                    break;
                }
            }

            // Blank or whitespace-only input keeps the dialog open with a prompt.
            if (regNum.trim().equals("")) {
                MyDialog.iPhone("Please enter vehicle number.", context);
            } else {
                JSONObject jsonObject=new JSONObject();
                try {
                    // The registration number is sent as typed, without trimming.
                    jsonObject.put("vehicle_reg",regNum);
                    jsonObject.put("variant_id",variantId);
                    jsonObject.put("vehicle_desc","");

                    Log.d("Vehicle","Json to post: "+jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final MyLoading myLoading = new MyLoading();
                // Shown until the POST callback dismisses it.
                myLoading.loading("Adding Vehicle", (Activity) context);


                AQuery aQuery = new AQuery(context);
                aQuery.post(AlvaToAPI.ADD_OR_GET_VEHICLE,jsonObject, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        Log.d("Vehicle", "getVehiclesList() status: " + status.getCode() + "\nurl: " + url);
                        Log.d("Vehicle", "onSubmitBtnClicked(): json: " + json);
                        if (json != null) {
                            try {
                                // The success text is compared case-insensitively; the other
                                // messages must match exactly.
                                if(json.getString("message").equalsIgnoreCase("Vehicle Registered Successfully"))
                                {
                                    Toast.makeText(context, "Vehicle added successfully.", Toast.LENGTH_SHORT).show();
                                    // Reloads from the server so the new vehicle appears in the
                                    // list.
                                    getVehiclesList();
                                }
                                else if (json!=null && json.getString("message").equals("vehicle already registered"))
                                {
                                    MyDialog.iPhone("Vehicle is already registered.", context);
                                }

                                else if (json.getString("message").equals("Invalid Token")) {
                                    // A rejected token sends the user through the logout dialog.
                                    LogoutDialog.logout(context);
                                }
                                else
                                {
                                    Toast.makeText(context, "There is some problem in adding vehicle.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Also reached when the reply has no message field.
                                e.printStackTrace();
                                Toast.makeText(context, "There is some problem in adding vehicle.", Toast.LENGTH_SHORT).show();
                            }

                        }

                        // The dialog closes whatever the outcome, including a null reply, which
                        // shows no message.
                        alertDialog.dismiss();

                        myLoading.dismiss_loading("Adding Vehicle", (Activity) context);

                    }
                }.method(AQuery.METHOD_POST).header("secret_key", SharedPreferencesMethod.getString(context, "user_token")));

            }

        }
        else
        {
            // Reached for text that is not a catalogue name, the dialog then stays open.
            MyDialog.iPhone("Please select valid brand/model", context);
        }
    }

    /**
     * Refresh recycler view.
     *
     * @param tempListVehicles the temp list vehicles
     */
    private void onRefreshRecyclerView(List<ModelVehicle> tempListVehicles) {
        // Replaces contents in place rather than reassigning, so the list given to the adapter
        // stays the one updated before the notify.
        listVehicles.clear();
        listVehicles.addAll(tempListVehicles);
        ((VehicleAdapter) recyclerViewVehicles.getAdapter()).notifyDataSetChanged();
    }


    /**
     * Hides the list and add button and shows the error panel; i equal to 0 shows the smile image,
     * any other value the sad one.
     */
    public void showError(int i, String msg) {
        btnAdd.
                setVisibility(View.GONE);
        recyclerViewVehicles.setVisibility(View.GONE);
        root.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);

        if (i == 0) {
            ((ImageView) root.findViewById(R.id.error_image)).setImageResource(R.drawable.smile);

        } else {
            ((ImageView) root.findViewById(R.id.error_image)).setImageResource(R.drawable.sad);

        }
        ((CustomTextView) root.findViewById(R.id.error_msg)).setText(msg);

    }

    /**
     * Reverses showError and clears its message, so the list and add button are visible again.
     */
    public void hideError() {
        root.findViewById(R.id.error_layout).setVisibility(View.GONE);
        ((CustomTextView) root.findViewById(R.id.error_msg)).setText("");
        btnAdd.
                setVisibility(View.VISIBLE);
        recyclerViewVehicles.setVisibility(View.VISIBLE);

    }
}
