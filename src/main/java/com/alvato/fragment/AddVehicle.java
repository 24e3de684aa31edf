/*
 * A bottom-sheet form that registers the user's vehicle. On view creation it fetches the vehicle
 * catalogue, fills two parallel lists (vehicle objects and their display names) and binds the
 * names to the autocomplete field. Submit checks the typed model against those names, looks up its
 * variant id and posts it with the registration number. A new registration or an "already
 * registered" reply both store the name, vehicle id and registration number in shared preferences,
 * then open Home and finish the host activity. Both requests send the stored user token in a
 * secret_key header.
 */
package com.alvato.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flipboard.bottomsheet.commons.BottomSheetFragment;
import com.alvato.R;
import com.alvato.activity.Home;
import com.alvato.customView.CustomEditText;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyAutoComplete;
import com.alvato.customView.MyLoading;
import com.alvato.model.ModelVehicle;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.MyDialog;
import com.alvato.utility.SharedPreferencesMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AddVehicle fragment extends BottomSheetFragment to add the vehicle detail.
 */

public class AddVehicle extends BottomSheetFragment {

    /**
     * Created up front so a submit before the fetch returns finds no match and shows the
     * invalid-model dialog.
     */
    private List<String> listModels = new ArrayList<>();
    /**
     * Null until a successful fetch; it is only read once the model check has passed, which
     * requires that fetch to have filled it.
     */
    private List<ModelVehicle> listVehicles;
    ViewGroup root;
    /**
     * Set in onCreate, which runs before onCreateView, so init and the requests below can use it.
     */
    Context context;
    private MyAutoComplete etVehicleModel;
    private CustomEditText etRegNum;
    private CustomTextView btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the framework attaches the returned view to the container.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_add_vehicle, container, false);

        init();

        return root;
    }

    private void init() {
        etVehicleModel = (MyAutoComplete) root.findViewById(R.id.et_vehicle_model);
        etRegNum = (CustomEditText) root.findViewById(R.id.et_registration_num);
        btnSubmit = (CustomTextView) root.findViewById(R.id.btn_submit);

        // Asynchronous: the adapter is set later in the callback, so suggestions appear only after
        // the reply arrives.
        getVehiclesList();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model text is passed untrimmed, so a trailing space makes it fail the exact
                // match in onSubmitBtnClicked.
                onSubmitBtnClicked(etVehicleModel.getText().toString(), etRegNum.getText().toString());
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }


    private void getVehiclesList() {
        AQuery aq = new AQuery(context);
        aq.ajax(AlvaToAPI.GET_VEHICLES, null , JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        try {
                            // A null json (failed request) or any message other than exactly
                            // "successfully" leaves both lists as they were; a missing message key
                            // throws and is caught by the outer catch.
                            if (json == null || !json.getString("message").equals("successfully")) {
                                return;
                            }else {

                                listVehicles = new ArrayList<>();
                                // Cleared before refilling so a repeat fetch, after the view is
                                // recreated, does not duplicate names.
                                listModels.clear();
                                try {
                                    Log.d("SDFGHJKL",json.toString());
                                    // Each entry needs vehicle, model_pic and variant_id. A
                                    // missing key stops the loop and skips the adapter setup, but
                                    // the entries before it stay in both lists.
                                    JSONArray jsonArray = json.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                        ModelVehicle vehicle = new ModelVehicle();
                                        vehicle.setVehicle(jsonObject.getString("vehicle"));
                                        vehicle.setVehicle_image(jsonObject.getString("model_pic"));
                                        vehicle.setVariantId(jsonObject.getInt("variant_id"));
                                        listVehicles.add(vehicle);
                                        listModels.add(vehicle.getVehicle());
                                    }
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                                            android.R.layout.simple_list_item_1, listModels);

                                    etVehicleModel.setThreshold(0);
                                    etVehicleModel.setAdapter(adapter);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }.method(AQuery.METHOD_GET).header("secret_key", SharedPreferencesMethod.getString(context,"user_token")));
    }

    private void onSubmitBtnClicked(final String model, String regNum) {

        // Exact, case-sensitive match against fetched names, e.g. "honda city" is rejected when
        // the list holds "Honda City".
        if (!listModels.contains(model))
            MyDialog.iPhone("Please select valid brand/model", context);
        else {
            // Trimmed, so a field holding only spaces counts as empty.
            final String reg_no = ((CustomEditText) root.findViewById(R.id.et_registration_num)).getText().toString().trim();
            if (reg_no.equals("")) {
                MyDialog.iPhone("Please enter registration no.", context);
            }else {
                JSONObject jsonObject = new JSONObject();
                String variant_id = null;
                // The first case-insensitive name match wins; since the name passed the exact
                // check above, a match exists and variant_id is set.
                for (ModelVehicle vehicle: listVehicles){
                    if (vehicle.getVehicle().equalsIgnoreCase(model)){
                        // The variant id is sent as a string, e.g. 42 becomes "42".
                        variant_id = vehicle.getVariantId() + "";
                        // The picture is saved before the request, so it stays stored even if
                        // registration then fails.
                        SharedPreferencesMethod.setString(context, SharedPreferencesMethod.MY_VEHICLE_PIC , vehicle.getVehicle_image());
                        break;
                    }
                }
                try {
                    jsonObject.put("vehicle_reg", reg_no);
                    jsonObject.put("variant_id" , variant_id);
                    // An empty description is always sent.
                    jsonObject.put("vehicle_desc" , "");
                    Log.d("Vehicle", "Json to post: "+jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Shown before the post and dismissed at the end of the callback once the reply is
                // handled, including when json is null.
                final MyLoading myLoading = new MyLoading();
                myLoading.loading("Adding Vehicle", (Activity) context);

                AQuery aq = new AQuery(context);

                aq.post(AlvaToAPI.ADD_OR_GET_VEHICLE , jsonObject, JSONObject.class, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {

                        Log.d("Vehicle", "getVehiclesList() status: " + status.getCode() + "\nurl: " + url);
                        Log.d("Vehicle", "onSubmitBtnClicked(): json: " + json);

                        if (json != null) {
                            try {
                                // Compared ignoring case, unlike the exact comparisons in the else
                                // branch.
                                if (json.getString("message").equalsIgnoreCase("Vehicle Registered Successfully")){

                                    try {
                                        Log.d("IGASGGJ", json.toString());
                                        SharedPreferencesMethod.setString(context, SharedPreferencesMethod.MY_VEHICLE_NAME, model);
                                        // For a new registration, "data" holds the vehicle id
                                        // itself, read as a string.
                                        SharedPreferencesMethod.setString(context, SharedPreferencesMethod.MY_VEHICLE_ID, json.getString("data"));
                                        SharedPreferencesMethod.setString(context, SharedPreferencesMethod.VEHICLE_REG_NO, reg_no);
                                        // Home is started and the host activity finished, so Back
                                        // does not return to this form.
                                        final Intent intent = new Intent(context, Home.class);
                                        startActivity(intent);
                                        ((Activity) context).finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    // An existing vehicle is treated like a success; its id comes
                                    // from the first element of the "data" array.
                                    if (json != null && json.getString("message").equals("vehicle already registered")){
                                        JSONObject car = json.getJSONArray("data").getJSONObject(0);
                                        SharedPreferencesMethod.setString(context, SharedPreferencesMethod.MY_VEHICLE_NAME, model);
                                        SharedPreferencesMethod.setString(context, SharedPreferencesMethod.MY_VEHICLE_ID, car.getString("vehicle_id"));
                                        SharedPreferencesMethod.setString(context, SharedPreferencesMethod.VEHICLE_REG_NO, reg_no);
                                        final Intent intent = new Intent(context, Home.class);
                                        startActivity(intent);
                                        ((Activity) context).finish();
                                    }else if (json.getString("message").equals("Invalid Token")){
                                        // A rejected token ends the session through the logout
                                        // dialog.
                                        LogoutDialog.logout(context);
                                    }else {
                                        // Any other message shows a generic toast; a null json
                                        // shows nothing.
                                        Toast.makeText(context,"There is some problem in adding vehicle.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        myLoading.dismiss_loading("Adding Vehicle", (Activity) context);
                    }

                }.method(AQuery.METHOD_POST).header("secret_key", SharedPreferencesMethod.getString(context,"user_token")));
            }
        }
    }

}
