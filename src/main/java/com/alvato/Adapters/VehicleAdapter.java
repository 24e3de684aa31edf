/*
 * Binds a list of vehicle records into RecyclerView card rows that show a picture, model,
 * registration and last service date. The row whose id matches the stored current-vehicle id has
 * its select button hidden. Pressing select opens a yes/no dialog. On yes, that row's name,
 * picture, id and registration are saved to shared preferences, every row is rebound, and a second
 * dialog offers to book a service through the hosting `Home` activity. The history button opens
 * `VehicleDetailActivity` with the vehicle as an extra.
 */
package com.alvato.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.alvato.R;
import com.alvato.activity.Home;
import com.alvato.activity.VehicleDetailActivity;
import com.alvato.customView.CustomTextView;
import com.alvato.model.ModelVehicle;
import com.alvato.utility.SharedPreferencesMethod;

import java.util.List;

/**
 * An Adapter to set Vehicle details in cardview
 */
public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder> {

    /**
     * Used for image loading, preference access, dialogs and starting activities.
     * `ShowBookNowDialog` casts it to `Home`, so that path needs a `Home` instance.
     */
    private Context context;
    /**
     * Holds the caller's own list reference. `getItemCount`, binding and the select dialog all
     * read this same list by position.
     */
    private List<ModelVehicle> listResults;

    public VehicleAdapter(Context context, List<ModelVehicle> listResults) {
        this.listResults = listResults;
        this.context = context;
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The third argument `false` leaves attaching the row to the RecyclerView, while the
        // parent still supplies the layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_vehicle, parent, false);
        VehicleViewHolder resultViewHolder = new VehicleViewHolder(view);
        return resultViewHolder;
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder resultViewHolder, final int position) {
        // `position` is final because the select listener captures it. The dialog later reads
        // `listResults.get(position)` using the index from this bind.
        final ModelVehicle vehicle = listResults.get(position);
        if (vehicle != null) {

            // Each field is written only when non-null, over a row first cleared to the layout's
            // picture and empty text, so a recycled holder keeps nothing of the item it showed.
            resultViewHolder.imgVehicle.setImageResource(R.drawable.hd);
            resultViewHolder.tvVehicleModel.setText("");
            resultViewHolder.tvRegNum.setText("");
            resultViewHolder.tvLastServicing.setText("");

            if (vehicle.getVehicle_image() != null) {
                // AQuery fetches the picture from the stored value into the image view, replacing
                // the placeholder set above once it arrives.
                AQuery aQuery = new AQuery(context);
                aQuery.id(resultViewHolder.imgVehicle).image(vehicle.getVehicle_image());
            }

            if (vehicle.getVehicle() != null) {
                resultViewHolder.tvVehicleModel.setText(vehicle.getVehicle());
            }

            if (vehicle.getVehicle_reg() != null) {
                resultViewHolder.tvRegNum.setText(vehicle.getVehicle_reg());
            }

            if (vehicle.getLast_service() != null) {
                // Prefixes the stored value, so a value "X" shows as "Last Servicing - X".
                resultViewHolder.tvLastServicing.setText("Last Servicing - " + vehicle.getLast_service());
            }

            resultViewHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the update/delete layout as a popup; the row's data is not passed to
                    // it.
                    updateDeleteVehiclepopup();
                }
            });

            resultViewHolder.btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the two-step change-vehicle flow for the row at this bind position.
                    ShowDialog(position);
                }

            });

            Log.d("ASDFGH", SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_ID) + vehicle.getVehicle_id());

            // The stored id is written in `ShowDialog` as `"" + id`, so for a row with id 7 the
            // stored "7" equals `"7"` from `toString()` and the select button is hidden.
            // `INVISIBLE` keeps the button's space, so rows stay the same size.
            if (SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_ID).trim().equals(vehicle.getVehicle_id().toString())) {
                resultViewHolder.btnSelect.setVisibility(View.INVISIBLE);
                resultViewHolder.btnSelect.setEnabled(false);
            } else {
                resultViewHolder.btnSelect.setVisibility(View.VISIBLE);
                resultViewHolder.btnSelect.setEnabled(true);
            }
        }

        // Called on every bind so the history listener refers to the vehicle now shown in this
        // recycled holder, not an earlier one.
        setOnClickListeners(resultViewHolder, vehicle);
    }

    @Override
    public int getItemCount() {
        return listResults.size();
    }

    /**
     * Sets the card's click handlers for one bind; the handlers capture `vehicle`, so they must be
     * reset on each rebind.
     */
    private void setOnClickListeners(VehicleViewHolder resultViewHolder, final ModelVehicle vehicle) {
        // Add some listeners to cardView item
        resultViewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        resultViewHolder.btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VehicleDetailActivity.class);
                Log.d("Testing", "onHistoryButtonClicked(): history: " + vehicle.getHistory());
                // The object overload of `putExtra` used here requires `ModelVehicle` to be
                // `Serializable` or `Parcelable`; the detail screen reads it back under
                // `"KEY_VEHICLE"`.
                intent.putExtra("KEY_VEHICLE", vehicle);
                context.startActivity(intent);
            }
        });
    }


    /**
     * Shows `update_delete_vehicle` as a titleless dialog that closes on back or an outside tap.
     * The transparent window background lets the layout's own shape show.
     */
    public void updateDeleteVehiclepopup() {

        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.update_delete_vehicle);
        dialogUpdate.setCanceledOnTouchOutside(true);
        dialogUpdate.setCancelable(true);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        dialogUpdate.show();
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values on cached
     * references.
     */
    public static class VehicleViewHolder extends RecyclerView.ViewHolder {

        ImageView imgVehicle;
        TextView tvVehicleModel;
        TextView tvRegNum;
        TextView tvLastServicing;
        Button btnHistory;
        Button btnSelect;
        ImageView more;

        LinearLayout layoutMain;

        VehicleViewHolder(View view) {
            super(view);
            imgVehicle = (ImageView) view.findViewById(R.id.img_vehicle);
            tvVehicleModel = (TextView) view.findViewById(R.id.tv_vehicle_model);
            tvRegNum = (TextView) view.findViewById(R.id.tv_registration_num);
            tvLastServicing = (TextView) view.findViewById(R.id.tv_last_service);
            btnHistory = (Button) view.findViewById(R.id.btn_history);
            btnSelect = (Button) view.findViewById(R.id.btn_select);
            more = (ImageView) view.findViewById(R.id.item_more);

            layoutMain = (LinearLayout) view.findViewById(R.id.layout_main_item);
        }
    }

    /**
     * Fills the shared `dialog_1` layout with the given message and button labels. The dialog
     * cannot be cancelled by back or an outside tap; the no label's button closes it.
     */
    private void deleteDialog(String message, final String yes_btn, final String no_btn, final String id, final String statuss, final int position) {
        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.dialog_1);
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogUpdate.show();

        CustomTextView txt_discription = (CustomTextView) dialogUpdate.findViewById(R.id.txtDiscription_Redeem);
        txt_discription.setText(message);

        CustomTextView btn_nextTime = (CustomTextView) dialogUpdate.findViewById(R.id.btnUseLater_Redeem);
        btn_nextTime.setText(no_btn);

        CustomTextView btn_useNow = (CustomTextView) dialogUpdate.findViewById(R.id.btnUseNow_Redeem);
        btn_useNow.setText(yes_btn);

        btn_nextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
            }
        });
    }


    /**
     * Asks whether to make the row at `position` the current vehicle. Cancelling by back or an
     * outside tap is off, so one of the two buttons must be pressed.
     */
    public void ShowDialog(final int position) {
        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.dialog_1);
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog is shown before its child views are looked up and filled; the content view
        // was already set, so the lookups find them.
        dialogUpdate.show();

        CustomTextView txt_discription = (CustomTextView) dialogUpdate.findViewById(R.id.txtDiscription_Redeem);
        txt_discription.setText("Do you want to change your vehicle?");

        CustomTextView btn_nextTime = (CustomTextView) dialogUpdate.findViewById(R.id.btnUseLater_Redeem);
        btn_nextTime.setText("NO");

        CustomTextView btn_useNow = (CustomTextView) dialogUpdate.findViewById(R.id.btnUseNow_Redeem);
        btn_useNow.setText("YES");

        btn_nextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
            }
        });

        btn_useNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
                // The name, id, registration and picture of the chosen row are saved together.
                // Other screens and the bind check read these keys.
                SharedPreferencesMethod.setString(context, SharedPreferencesMethod.MY_VEHICLE_NAME, listResults.get(position).getVehicle());
                SharedPreferencesMethod.setString(context, SharedPreferencesMethod.MY_VEHICLE_PIC, listResults.get(position).getVehicle_image());
                SharedPreferencesMethod.setString(context, SharedPreferencesMethod.MY_VEHICLE_ID, "" + listResults.get(position).getVehicle_id());
                SharedPreferencesMethod.setString(context, SharedPreferencesMethod.VEHICLE_REG_NO, listResults.get(position).getVehicle_reg());
                // Rebinds every row so the hidden select button moves from the previous vehicle to
                // the one just chosen.
                notifyDataSetChanged();
                // Opened only after the preferences are written, because its message reads the
                // name saved above.
                ShowBookNowDialog();
            }
        });
    }

    /**
     * Offers to book a service for the current vehicle. It uses the same non-cancellable
     * `dialog_1` layout, and yes hands over to `Home.booknow()`.
     */
    public void ShowBookNowDialog() {
        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.dialog_1);
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogUpdate.show();

        CustomTextView txt_discription = (CustomTextView) dialogUpdate.findViewById(R.id.txtDiscription_Redeem);
        // With a stored name "X" the message reads "Do you want to service X now?".
        txt_discription.setText("Do you want to service " + SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_NAME) + " now?");

        CustomTextView btn_nextTime = (CustomTextView) dialogUpdate.findViewById(R.id.btnUseLater_Redeem);
        btn_nextTime.setText("NO");

        CustomTextView btn_useNow = (CustomTextView) dialogUpdate.findViewById(R.id.btnUseNow_Redeem);
        btn_useNow.setText("YES");

        btn_nextTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpdate.dismiss();
            }
        });

        btn_useNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the cast and call, so it is closed before
                // `booknow()` runs.
                dialogUpdate.dismiss();
                ((Home) context).booknow();
            }
        });
    }


}
