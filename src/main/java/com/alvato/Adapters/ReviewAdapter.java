/*
 * Shows user reviews in a RecyclerView and lets the user like or dislike each one.
 * onBindViewHolder fills the name, picture, time, rating, counts and comment from the Review at
 * that position. It also colours the rating badge by value, sets the two FlipImageView buttons
 * from the stored vote and wires their click handlers. A tap changes the Review object and the
 * counts on screen at once, then like_dislike posts the new vote with the saved user token; the
 * server's reply is not read. The Review objects are shared with the caller and edited in place,
 * so a recycled row rebinds with the latest vote and counts.
 */
package com.alvato.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.FlipImageView;
import com.alvato.model.Review;
import com.alvato.utility.CircleImageView;
import com.alvato.utility.ConnectionDetector;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.SharedPreferencesMethod;

import java.util.LinkedList;

import org.json.JSONObject;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.MyViewHolder> {

    /**
     * Used to load images, read drawables and send vote requests.
     */
    Context context;

    LinkedList<Review> data;
    ConnectionDetector cd;
    public ReviewAdapter(Context context, LinkedList<Review> data) {

        this.context = context;
        this.data =data;
     cd = new ConnectionDetector(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Final so the click handlers below capture this Review and edit it directly.
        final Review review =data.get(position);
        holder.name.setText(review.getName());

        AQuery aq = new AQuery(context);

        // Memory and file cache on, target width 0, and userprofile as the fallback drawable when
        // the picture cannot be loaded.
        aq.id(holder.pic).image(review.getUser_pic(),true,true,0,R.drawable.userprofile);

        holder.time.setText(review.getTime());
        holder.rating.setText(review.getRating());

        holder.like.setText(review.getLike_counts());
        holder.unlike.setText(review.getUnlike_counts());
        holder.comment.setText(review.getComment());

        // The rating string must parse as a float; its value picks the badge colour below.
        float r =Float.parseFloat(review.getRating());

        // Bands: up to 2 is red, above 2 up to 3.5 is orange, above 3.5 is green; e.g. 3.5 is
        // orange and 3.6 is green.
        if(r<=2)
        {
            holder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_red));
        }
        else if(r<=3.5)
        {
            holder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_orange));
        }
        else
        {
            holder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_green));
        }



        // Both buttons are cleared first because the holder may still show the vote of a
        // previously bound review. The stored vote is applied between the setAnimated(false) and
        // setAnimated(true) calls.
        holder.up.setAnimated(false);
        holder.down.setAnimated(false);

        holder.up.setFlipped(false);
        holder.down.setFlipped(false);


        // An is_like of "0" means disliked and "1" means liked; any other value, such as the "2"
        // stored when a vote is withdrawn, leaves both buttons unflipped.
        if(review.getIs_like().trim().equals("0"))
        {
            holder.down.setFlipped(true);

        }
        else if(review.getIs_like().trim().equals("1"))
        {
            holder.up.setFlipped(true);
        }

        holder.down.setAnimated(true);
        holder.up.setAnimated(true);

        //like image //holder.up
        //text like // holder.like


        holder.up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count is parsed from the Review on each tap, so the number shown follows the
                // model, not the text view.
                int i = Integer.parseInt(review.getLike_counts().toString());
                // Tapping an active like withdraws it: status "2" is sent and the like count drops
                // by one.
                if(holder.up.isFlipped())
                {
                    holder.up.setFlipped(false);
                    like_dislike("2",review.getId());
                    review.setIs_like("2");
                    i--;

                }
                else
                {
                    holder.up.setFlipped(true);
                    // Switching from dislike to like also clears the dislike and lowers the unlike
                    // count; e.g. like 5 and unlike 3 with dislike active become like 6 and unlike
                    // 2.
                    if(holder.down.isFlipped()){
                        holder.down.setAnimated(false);
                        holder.down.setFlipped(false);
                        holder.down.setAnimated(true);

                        int j= Integer.parseInt(review.getUnlike_counts().trim());

                        j=j-1;
                        holder.unlike.setText(""+j);

                        review.setUnlike_counts(""+j);

                    }

                    // The request is not awaited; the local vote and counts change whether or not
                    // it succeeds.
                    like_dislike("1",review.getId());
                    review.setIs_like("1");

                    i++;
                }

                review.setLike_counts(""+i);
                holder.like.setText(review.getLike_counts());

            }
        });



        holder.down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Mirrors the like handler with the up and down buttons swapped, and sends status
                // "0" for a new dislike.
                int i = Integer.parseInt(review.getUnlike_counts().trim());

                if(holder.down.isFlipped())
                {

                    holder.down.setFlipped(false);
                    like_dislike("2",review.getId());
                    review.setIs_like("2");
                    i--;
                }
                else
                {

                    holder.down.setFlipped(true);

                    // E.g. with like active and counts like 5 and unlike 3, a dislike tap gives
                    // like 4 and unlike 4, and is_like becomes "0".
                    if(holder.up.isFlipped()){
                        holder.up.setAnimated(false);
                        holder.up.setFlipped(false);
                        holder.up.setAnimated(true);


                        int j= Integer.parseInt(review.getLike_counts().trim());

                        j=j-1;
                        holder.like.setText(""+j);
                        review.setLike_counts(""+j);

                    }

                    like_dislike("0",review.getId());
                    review.setIs_like("0");

                    i++;
                }

                review.setUnlike_counts(""+i);
                holder.unlike.setText(review.getUnlike_counts());

            }
        });



    }

    @Override
    public int getItemCount() {
        // data must be non-null.
        return data.size();
    }

    /**
     * Sends one vote change: status "1" for like, "0" for dislike and "2" for a withdrawn vote, as
     * the click handlers use them. It posts a JSON body with status and review_id to USER_BASE_URL
     * plus LIKE_DISLIKE, with a secret_key header set to the stored user_token. The callback is
     * empty, so nothing on screen reacts to the reply.
     */
    public void like_dislike(String status,String review_id)
    {


        try{

            AQuery aq = new AQuery(context);
            String url = AlvaToAPI.USER_BASE_URL+AlvaToAPI.LIKE_DISLIKE;

            JSONObject json_obj = new JSONObject();
            json_obj.put("status",status);
            json_obj.put("review_id",review_id);

            aq.post(url, json_obj, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                }
            }.header("secret_key", SharedPreferencesMethod.getString(context, "user_token")));

        }
        catch (Exception e)
        {
            // Exceptions thrown while building the JSON or starting the request are printed and
            // swallowed, and the local vote stays as the handler set it.
            e.printStackTrace();
        }


    }

    /**
     * Static; holds the views of one review_item row, each found once when the row is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView pic;
        CustomTextView name;
        CustomTextView time;
        CustomTextView rating;
        CustomTextView comment;

        CustomTextView like;
        CustomTextView unlike;

        FlipImageView up;
        FlipImageView down;


        public MyViewHolder(View itemView) {
            super(itemView);
            pic = (CircleImageView) itemView.findViewById(R.id.profile_picture);

            name =(CustomTextView)itemView.findViewById(R.id.name);

            time =(CustomTextView) itemView.findViewById(R.id.date);

            rating =(CustomTextView)itemView.findViewById(R.id.rate);

            comment=(CustomTextView)itemView.findViewById(R.id.review_item_ctv_comment);

            like=(CustomTextView)itemView.findViewById(R.id.like_text);

            unlike=(CustomTextView)itemView.findViewById(R.id.unlike_text);

           up=(FlipImageView)itemView.findViewById(R.id.like_image);

            down=(FlipImageView)itemView.findViewById(R.id.unlike_image);
        }
    }

}
