/*
 * Lists service centres in a RecyclerView and opens a details screen when a row is tapped.
 * onCreateViewHolder inflates layout_item_service_centres, and ResultViewHolder caches its name,
 * address, rating bar, rating text and root layout. onBindViewHolder copies the ServiceCentre at
 * that position into them, and setOnClickListeners attaches a tap handler bound to that same item.
 * The handler passes the ServiceCentre itself to ServiceCentreDetailsActivity as the
 * KEY_SERVICE_CENTRE extra, so the type must be one that Intent.putExtra accepts, such as
 * Serializable or Parcelable.
 */
package com.alvato.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvato.R;
import com.alvato.activity.ServiceCentreDetailsActivity;
import com.alvato.customView.CustomRatingBar;
import com.alvato.model.ServiceCentre;

import java.util.List;

public class ServiceCentreAdapter extends RecyclerView.Adapter<ServiceCentreAdapter.ResultViewHolder> {

    /**
     * Kept by reference; must be non-null, since getItemCount calls size on it.
     */
    private List<ServiceCentre> listResults;
    private Context context;

    public ServiceCentreAdapter(Context context, List<ServiceCentre> listResults) {
        this.listResults = listResults;
        this.context = context;
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_service_centres, parent, false);

        ResultViewHolder resultViewHolder = new ResultViewHolder(view);
        return resultViewHolder;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder resultViewHolder, int position) {

        ServiceCentre result = listResults.get(position);

        // For a null entry no field is set, but the listener is still attached with result null.
        if (result != null) {
            if (result.getName() != null) {
                resultViewHolder.tvServiceCentreName.setText(result.getName());
            }

            if (result.getAddress() != null) {
                resultViewHolder.tvAddress.setText(result.getAddress());
            }

            // A non-null rating must parse as a float. When it is null the text shows "NA" and
            // the bar is emptied.
            if (result.getRating() != null) {
                // E.g. a rating of "4.5" sets the bar to 4.5 and shows "4.5" beside it.
                resultViewHolder.ratingBar.setRating(Float.parseFloat(result.getRating()));
                resultViewHolder.tvRating.setText("" + result.getRating());
            } else {
                resultViewHolder.ratingBar.setRating(0);
                resultViewHolder.tvRating.setText("NA");
            }
        }

        setOnClickListeners(resultViewHolder, result);

    }

    @Override
    public int getItemCount() {
        return listResults.size();
    }

    /**
     * result is final so the anonymous listener can capture it. Each bind replaces the listener on
     * the recycled layoutMain, so a tap opens the item currently shown.
     */
    private void setOnClickListeners(ResultViewHolder resultViewHolder, final ServiceCentre result) {
        resultViewHolder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceCentreDetailsActivity.class);
                intent.putExtra("KEY_SERVICE_CENTRE", result);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Static; its fields are package-private, so the adapter reads them directly after each view
     * is found once per inflated row.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView tvServiceCentreName;
        TextView tvAddress;
        CustomRatingBar ratingBar;
        TextView tvRating;
        LinearLayout layoutMain;

        ResultViewHolder(View view) {
            super(view);
            tvServiceCentreName = (TextView) view.findViewById(R.id.tv_service_centre_name);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            ratingBar = (CustomRatingBar) view.findViewById(R.id.rating_bar);
            tvRating = (TextView) view.findViewById(R.id.tv_rating);
            layoutMain = (LinearLayout) view.findViewById(R.id.layout_main_item);
        }
    }

}
