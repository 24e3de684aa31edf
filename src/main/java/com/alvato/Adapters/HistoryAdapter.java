/*
 * Shows a vehicle's service history in a RecyclerView, where row 0 is a header built from the
 * ModelVehicle itself and each later row is one ServiceHistory entry. getItemViewType marks
 * position 0 as the header type, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it. Item rows are read with an offset of one, so row 1 shows the first
 * history entry. The history list is read from the vehicle once, in the constructor.
 */
package com.alvato.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.alvato.R;
import com.alvato.customView.CustomRatingBar;
import com.alvato.model.ModelVehicle;
import com.alvato.model.Service;
import com.alvato.model.ServiceHistory;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder matches on; the two
     * methods must agree on these values.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final String TAG = HistoryAdapter.class.getSimpleName();

    /**
     * History entries shown after the header; the constructor never leaves this null, so
     * getItemCount can always call size.
     */
    private List<ServiceHistory> listHistory;
    private ModelVehicle modelVehicle;

    private Context context;

    /**
     * A vehicle with no history gets an empty list, which still yields one row for the header. The
     * vehicle itself must not be null, since getHistory is called on it.
     */
    public HistoryAdapter(Context context, ModelVehicle modelVehicle) {
        this.modelVehicle = modelVehicle;
        if (modelVehicle.getHistory() != null)
            this.listHistory = modelVehicle.getHistory();
        else
            this.listHistory = new ArrayList<>();

        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d(TAG, "onCreateViewHolder(): " + viewType);

        if (viewType == TYPE_HEADER) {

            Log.d(TAG, "onCreateViewHolder(): " + "Inside header");

            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vehicle_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_history, parent, false);
            return new HistoryViewHolder(view);
        }



        // Reached only for a view type other than the two codes above, which getItemViewType never
        // returns.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The header is told apart by holder class rather than by position. Each vehicle field
        // that is null leaves its view as the layout inflated it.
        if (viewHolder instanceof HeaderViewHolder) {

            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

            // AQuery loads the vehicle image from the value getVehicle_image returns into the
            // header image view.
            AQuery aQuery = new AQuery(context);
            aQuery.id(headerViewHolder.imgVehicle).image(modelVehicle.getVehicle_image());

            if (modelVehicle.getVehicle() != null)
                headerViewHolder.tvVehicleModel.setText(modelVehicle.getVehicle());
            if (modelVehicle.getVehicle_reg() != null)
                headerViewHolder.tvRegNum.setText(modelVehicle.getVehicle_reg());
            if (modelVehicle.getLast_service() != null)
                headerViewHolder.tvLastService.setText("Last Service - " + modelVehicle.getLast_service());
            if (modelVehicle.getService_date() != null)
                headerViewHolder.tvMonthCount.setText(modelVehicle.getService_date());

        } else {
            // getItem shifts the position back past the header, so position 1 reads index 0.
            ServiceHistory serviceHistory = getItem(position);

            if (serviceHistory != null) {
                HistoryViewHolder historyViewHolder = (HistoryViewHolder) viewHolder;

                // The row is cleared first, so a field this entry lacks stays empty instead of
                // keeping what a recycled row showed before.
                historyViewHolder.tvServiceCentreName.setText("");
                historyViewHolder.tvAddress.setText("");
                historyViewHolder.ratingBar.setRating(0);
                historyViewHolder.tvServices.setText("");

                if (serviceHistory.getCenter_name() != null)
                    historyViewHolder.tvServiceCentreName.setText(serviceHistory.getCenter_name());

                if (serviceHistory.getCenter_address() != null)
                    historyViewHolder.tvAddress.setText(serviceHistory.getCenter_address());

                // getCenter_rating returns a reference type that can be null, so it is checked
                // before it is handed to setRating.
                if (serviceHistory.getCenter_rating() != null)
                    historyViewHolder.ratingBar.setRating(serviceHistory.getCenter_rating());

                // A null or empty services list leaves the services empty.
                if (serviceHistory.getServices() != null && serviceHistory.getServices().size() > 0)
                    historyViewHolder.tvServices.setText(formatServicesName(serviceHistory.getServices()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; for example, three history entries give four rows, at
        // positions 0 to 3.
        return listHistory.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Gets individual item from the list.
     * Decreases position by 1 because first position is used for Vehicle Header
     */
    private ServiceHistory getItem(int position) {
        return listHistory.get(position - 1);
    }

    /**
     * Joins the service names with " + " between them and nothing after the last one; for example,
     * [Oil, Wash] gives "Oil + Wash", and a single service gives its name alone.
     */
    private String formatServicesName(List<Service> listServices) {
        String formattedStr = "";

        for (int i = 0; i < listServices.size(); i++) {

            Service service = listServices.get(i);
            formattedStr += service.getName();

            if (i < listServices.size() - 1) {
                formattedStr += " + ";
            }
        }

        return formattedStr;
    }


    /**
     * Holds the header layout's views, looked up once when the holder is created and reused on
     * every bind.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView imgVehicle;
        TextView tvVehicleModel;
        TextView tvRegNum;
        TextView tvLastService;
        TextView tvMonthCount;

        HeaderViewHolder(View view) {
            super(view);

            imgVehicle = (ImageView) view.findViewById(R.id.img_vehicle);
            tvVehicleModel = (TextView) view.findViewById(R.id.tv_vehicle_model);
            tvMonthCount = (TextView) view.findViewById(R.id.tv_month_count);
            tvRegNum = (TextView) view.findViewById(R.id.tv_registration_num);
            tvLastService = (TextView) view.findViewById(R.id.tv_last_service);
        }
    }

    /**
     * Holds one history row's views; onBindViewHolder clears and refills them each time the row is
     * bound.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        TextView tvServiceCentreName;
        TextView tvAddress;
        CustomRatingBar ratingBar;
        TextView tvServices;

        HistoryViewHolder(View view) {
            super(view);

            tvServiceCentreName = (TextView) view.findViewById(R.id.tv_service_center);
            tvAddress = (TextView) view.findViewById(R.id.tv_center_address);
            ratingBar = (CustomRatingBar) view.findViewById(R.id.rating_bar);
            tvServices = (TextView) view.findViewById(R.id.tv_services);
        }
    }

}
