/*
 * Shows a list of notifications in a RecyclerView, each row backed by a JSONObject from a
 * LinkedList the caller supplies. onCreateViewHolder inflates one notificationitemlist row, and
 * the ViewHolder looks up its title, description, date and image views once. onBindViewHolder then
 * fills those views from the JSONObject at the row's position and loads the image through AQuery.
 * The list is held by reference, so the caller owns it, and its changes appear once the adapter is
 * notified.
 */
package com.alvato.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.alvato.R;
import com.alvato.customView.CustomTextView;

import java.util.LinkedList;

import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> implements View.OnClickListener {



    /**
     * Held by reference, not copied; may be null, which getBasicItemCount reports as zero rows.
     */
    private LinkedList<JSONObject> mItemList;

    /**
     * Used to build the AQuery instance in each bind.
     */
    Context context;




    public NotificationAdapter(LinkedList<JSONObject> itemList,Context context) {
        mItemList = itemList;
        this.context=context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        CustomTextView notification_title;
        CustomTextView notification_description;
        CustomTextView notification_date;
        ImageView notification_image;
        RelativeLayout nLayout;


        /**
         * Finds each child view once per inflated row, so binds reuse these references instead of
         * searching the tree again.
         */
        public ViewHolder(View parent) {
            super(parent);
            notification_title=(CustomTextView)parent.findViewById(R.id.notification_title);
            notification_description=(CustomTextView)parent.findViewById(R.id.notification_description);
            notification_date=(CustomTextView)parent.findViewById(R.id.notification_date);
            notification_image=(ImageView) parent.findViewById(R.id.notification_image);

            nLayout=(RelativeLayout) parent.findViewById(R.id.main);

        }



    }






    @Override
    public void onClick(View v) {


    }

    @Override
    public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notificationitemlist, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {


        // A missing key reads as an empty value, so a recycled holder keeps nothing of the
        // previous row.
        try {


            // LinkedList.get walks the list from an end, so each bind costs time in proportion to
            // how far the position is from that end.
            JSONObject jsonObject = mItemList.get(position);


            viewHolder.notification_title.setText(""+jsonObject.optString("title"));
            viewHolder.notification_description.setText(""+jsonObject.optString("message"));
            viewHolder.notification_date.setText(""+jsonObject.optString("date"));

            AQuery aq = new AQuery(context);
            // AQuery arguments are: memory cache on, file cache on, target width 0 (no
            // downsampling), and alvato_icon as the fallback when the image can't be loaded.
            aq.id(viewHolder.notification_image).image(jsonObject.optString("image"), true, true, 0, R.drawable.alvato_icon);


            }
        catch (Exception e)
        {
            // Any exception while binding is printed and swallowed, so one bad item does not stop
            // the rest of the list from drawing.
            e.printStackTrace();
        }


    }


    /**
     * A null list counts as zero rows, so an adapter built with null shows an empty list rather
     * than throwing.
     */
    public int getBasicItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public int getItemCount() {

        return getBasicItemCount();
    }

}
