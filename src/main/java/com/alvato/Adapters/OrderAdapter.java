/*
 * Binds a list of Order objects to vehicle service rows in a RecyclerView. onCreateViewHolder
 * inflates layout_item_order, and OrderViewHolder caches its image, four text views and the
 * clickable root layout. onBindViewHolder clears the row, fills it from the order at that position
 * and then attaches a click listener through setOnClickListeners. The list is kept by reference
 * and must be non-null, since getItemCount calls size on it.
 */
package com.alvato.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.alvato.R;
import com.alvato.model.Order;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    /**
     * Caller-owned list; null entries are allowed and bind as cleared rows.
     */
    private List<Order> listOrders;
    private Context context;

    public OrderAdapter(Context context, List<Order> listOrders) {
        this.listOrders = listOrders;
        this.context = context;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_order, parent, false);

        OrderViewHolder resultViewHolder = new OrderViewHolder(view);
        return resultViewHolder;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder resultViewHolder, int position) {

        Order order = listOrders.get(position);

        // The row is cleared first, so a null order or field shows the layout's picture and
        // empty text, not what a recycled holder showed before.
        resultViewHolder.imgVehicle.setImageResource(R.drawable.hd);
        resultViewHolder.tvVehicleModel.setText("");
        resultViewHolder.tvDate.setText("");
        resultViewHolder.tvTimeLeft.setText("");
        resultViewHolder.tvProgressStatus.setText("");

        // A null order leaves the row cleared. The click listener below is still attached.
        if (order != null) {

            // Each field is set only when it is non-null.
            if (order.getVehicle_image() != null) {
                AQuery aQuery = new AQuery(context);
                // AQuery loads the image URL in the background into imgVehicle; until it arrives,
                // the hd drawable set above stays visible.
                aQuery.id(resultViewHolder.imgVehicle).image(order.getVehicle_image());
            }

            if (order.getVehicle() != null) {
                resultViewHolder.tvVehicleModel.setText(order.getVehicle());
            }

            if (order.getLast_service() != null) {
                resultViewHolder.tvDate.setText(order.getLast_service());
            }

            if (order.getLeft() != null) {
                // The prefix is always added, e.g. a getLeft() of "3 days" shows as "left 3 days".
                resultViewHolder.tvTimeLeft.setText("left " + order.getLeft());
            }

            if (order.getStatus() != null) {
                resultViewHolder.tvProgressStatus.setText(order.getStatus());
            }
        }

        // Runs on every bind, so the listener on a recycled holder is replaced rather than added
        // to, since a View keeps a single click listener.
        setOnClickListeners(resultViewHolder, order);

    }

    @Override
    public int getItemCount() {
        // Null entries are counted too; each one becomes a cleared row.
        return listOrders.size();
    }

    private void setOnClickListeners(OrderViewHolder resultViewHolder, Order order) {
        resultViewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Static, so it holds no reference to the adapter; each view is found once per inflated row.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        ImageView imgVehicle;
        TextView tvVehicleModel;
        TextView tvDate;
        TextView tvTimeLeft;
        TextView tvProgressStatus;
        LinearLayout layoutMain;

        OrderViewHolder(View view) {
            super(view);
            imgVehicle = (ImageView) view.findViewById(R.id.img_vehicle);
            tvVehicleModel = (TextView) view.findViewById(R.id.tv_vehicle_model);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvTimeLeft = (TextView) view.findViewById(R.id.tv_time_left);
            tvProgressStatus = (TextView) view.findViewById(R.id.tv_progress);
            layoutMain = (LinearLayout) view.findViewById(R.id.layout_main_item);
        }
    }

}
