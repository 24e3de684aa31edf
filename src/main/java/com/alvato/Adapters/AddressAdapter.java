/*
 * Shows each saved Address as a row of one joined text line and lets the user choose one. A row
 * tap opens a yes/no dialog whose question depends on MyAddress.flag: 1 means picking, any other
 * value means dropping. On YES the dialog writes the chosen id and the row's text into static
 * fields of MyAddress and then triggers the host's back press, so the context passed in must be a
 * MyAddress activity. The edit icon only shows a fixed toast.
 */
package com.alvato.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvato.R;
import com.alvato.activity.MyAddress;
import com.alvato.customView.CustomTextView;
import com.alvato.model.Address;
import com.alvato.model.ModelVehicle;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.VehicleViewHolder> {
    private Context context;
    /**
     * Held by reference; getItemCount reads its current size on each call.
     */
    private List<Address> listResults;

    public static class VehicleViewHolder extends RecyclerView.ViewHolder {
        CustomTextView add;
        ImageView edite;
        RelativeLayout main;

        VehicleViewHolder(View view) {
            super(view);
            this.add = (CustomTextView) view.findViewById(R.id.add);
            this.edite = (ImageView) view.findViewById(R.id.edit);
            this.main = (RelativeLayout) view.findViewById(R.id.main_item);
        }
    }

    public AddressAdapter(Context context, List<Address> listResults) {
        this.listResults = listResults;
        this.context = context;
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new VehicleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.address_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final VehicleViewHolder vehicleViewHolder, int position) {
        final Address address = this.listResults.get(position);
        // Only the street is trimmed; for example street "A St ", location "B", city "C", state
        // "D" and zip "100" give "A St, B, C, D-100".
        String addressText = (((address.getStreet().trim() + ", ") + address.getLocation() + ", ") + address.getCity() + ", ") + address.getState() + "-" + address.getZip();
        vehicleViewHolder.add.setText(addressText);
        vehicleViewHolder.edite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(AddressAdapter.this.context, "bkjnbk", Toast.LENGTH_LONG).show();
            }
        });
        vehicleViewHolder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Do you want to choose this address for ";
                // Reads the static flag at tap time, not at bind time, so the wording follows any
                // later change of mode.
                if (MyAddress.flag == 1) {
                    msg = msg + "picking address.";
                } else {
                    msg = msg + "dropping address.";
                }
                // Passes the text shown in the row, so the stored address string matches what the
                // user saw.
                AddressAdapter.this.ShowDialog(msg, "YES", "NO", address.getId(), vehicleViewHolder.add.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.listResults.size();
    }

    private void setOnClickListeners(VehicleViewHolder vehicleViewHolder, ModelVehicle modelVehicle) {
    }

    /**
     * On YES the address id is stored in MyAddress.id as a string.
     */
    private void ShowDialog(String message, String yesBtn, String noBtn, final int addressId, final String selectedAddress) {
        final Dialog dialog = new Dialog(this.context);
        // The no-title feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_1);
        // Neither an outside tap nor the back key closes the dialog, so it ends only through one
        // of its two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The window background is made transparent so only the layout's own drawn shape shows
        // around the content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        ((CustomTextView) dialog.findViewById(R.id.txtDiscription_Redeem)).setText(message);
        ((CustomTextView) dialog.findViewById(R.id.btnUseLater_Redeem)).setText(noBtn);
        ((CustomTextView) dialog.findViewById(R.id.btnUseNow_Redeem)).setText(yesBtn);
        dialog.findViewById(R.id.btnUseLater_Redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnUseNow_Redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MyAddress.id = addressId + "";
                // Both static fields are set before the back press, so they already hold the
                // choice when the activity goes away.
                MyAddress.address = selectedAddress;
                ((MyAddress) AddressAdapter.this.context).onBackPressed();
            }
        });
    }
}
