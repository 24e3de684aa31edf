/*
 * Binds service centres to rows showing name, locality, address, response, a rating with a
 * coloured badge, a half-step star bar, and a heart for favourite state. Row tabs open a call
 * dialog, the services screen (tab_2 and book-now send identical extras), the gallery, the reviews
 * and the favourite toggle. The toggle is optimistic: on YES the row is taken out of data at once,
 * then a POST with center_id and status goes to the favourite endpoint with the stored user token
 * as a header. The response callback either confirms with a toast, logs the user out, or calls
 * putBack to restore the row. The empty-list message and putBack cast the context to
 * CentreListActivity, so the adapter must live in that activity.
 */
package com.alvato.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;
import com.alvato.R;
import com.alvato.activity.CentreListActivity;
import com.alvato.activity.SelectServices;
import com.alvato.activity.ServiceCentreGallery;
import com.alvato.activity.ServiceCentreReviews;
import com.alvato.customView.CustomRatingBar;
import com.alvato.customView.CustomTextView;
import com.alvato.model.ContactNo;
import com.alvato.model.ServiceCentre;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.SharedPreferencesMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.MyViewHolder> implements View.OnClickListener {
    Context context;
    /**
     * The same list object the caller passed in, so the removals and re-insertions made here also
     * change the caller's list.
     */
    ArrayList<ServiceCentre> data;

    @Override
    public void onClick(View view) {
    }

    /**
     * tab_1 calls, tab_2 opens services, tab_3 the gallery, tab_4 reviews, and tab_5 toggles the
     * favourite; heart is the image inside that last tab.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextView address;
        CustomTextView booknow;
        CustomTextView fav;
        ImageView heart;
        CustomTextView locality;
        CustomTextView name;
        CustomTextView rating;
        CustomRatingBar ratingBar;
        CustomTextView response;
        LinearLayout tab_1;
        LinearLayout tab_2;
        LinearLayout tab_3;
        LinearLayout tab_4;
        LinearLayout tab_5;

        public MyViewHolder(View view) {
            super(view);
            this.name = (CustomTextView) view.findViewById(R.id.sci_name);
            this.locality = (CustomTextView) view.findViewById(R.id.sci_locality);
            this.address = (CustomTextView) view.findViewById(R.id.sci_address);
            this.response = (CustomTextView) view.findViewById(R.id.sci_response_value);
            this.rating = (CustomTextView) view.findViewById(R.id.sci_rate_value);
            this.booknow = (CustomTextView) view.findViewById(R.id.sci_booknow);
            this.ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingBar);
            this.fav = (CustomTextView) view.findViewById(R.id.fav_status);
            this.heart = (ImageView) view.findViewById(R.id.sci_tab_e);
            this.tab_1 = (LinearLayout) view.findViewById(R.id.sci_tab_1);
            this.tab_2 = (LinearLayout) view.findViewById(R.id.sci_tab_2);
            this.tab_3 = (LinearLayout) view.findViewById(R.id.sci_tab_3);
            this.tab_4 = (LinearLayout) view.findViewById(R.id.sci_tab_4);
            this.tab_5 = (LinearLayout) view.findViewById(R.id.sci_tab_5);
        }
    }

    public FavoriteListAdapter(Context context, ArrayList<ServiceCentre> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.service_centre_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        final ServiceCentre serviceCentre = this.data.get(position);
        myViewHolder.name.setText(serviceCentre.name);
        myViewHolder.locality.setText(serviceCentre.getLocality());
        myViewHolder.address.setText(serviceCentre.address);
        myViewHolder.rating.setText(serviceCentre.getRating());
        // Only "1" shows the filled heart and the "remove" label; every other value shows the
        // "add" state.
        if (serviceCentre.getIs_favorite().equals("1")) {
            myViewHolder.heart.setImageResource(R.drawable.like_red);
            myViewHolder.fav.setText("remove");
        } else {
            myViewHolder.heart.setImageResource(R.drawable.like_tab);
            myViewHolder.fav.setText("add");
        }
        // The rating string must parse as a float, or binding this row throws
        // NumberFormatException.
        float ratingValue = Float.parseFloat(serviceCentre.getRating());
        // Rounds down to the nearest half star, except that any value strictly between 0 and 1
        // shows half a star. For example, 3.7 shows 3.5, 0.2 shows 0.5, 4.99 shows 4.5, and 5 or
        // more shows 5. The float and double bounds compare exactly, because every half step is
        // exact in both types.
        if (ratingValue == 0.0f) {
            myViewHolder.ratingBar.setRating(0.0f);
        } else if (ratingValue < 1.0f) {
            myViewHolder.ratingBar.setRating(0.5f);
        } else if (ratingValue < 1.5d) {
            myViewHolder.ratingBar.setRating(1.0f);
        } else if (ratingValue < 2.0f) {
            myViewHolder.ratingBar.setRating(1.5f);
        } else if (ratingValue < 2.5d) {
            myViewHolder.ratingBar.setRating(2.0f);
        } else if (ratingValue < 3.0f) {
            myViewHolder.ratingBar.setRating(2.5f);
        } else if (ratingValue < 3.5d) {
            myViewHolder.ratingBar.setRating(3.0f);
        } else if (ratingValue < 4.0f) {
            myViewHolder.ratingBar.setRating(3.5f);
        } else if (ratingValue < 4.5d) {
            myViewHolder.ratingBar.setRating(4.0f);
        } else if (ratingValue < 5.0f) {
            myViewHolder.ratingBar.setRating(4.5f);
        } else {
            myViewHolder.ratingBar.setRating(5.0f);
        }
        // The badge colour is default for exactly 0, red up to and including 2, orange up to and
        // including 3.5, and green above that. So 2.0 is red, 3.5 is orange and 3.6 is green, even
        // though 3.5 already fills three and a half stars.
        if (ratingValue == 0.0f) {
            myViewHolder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_default));
        } else if (ratingValue <= 2.0f) {
            myViewHolder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_red));
        } else if (ratingValue <= 3.5d) {
            myViewHolder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_orange));
        } else {
            myViewHolder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_green));
        }
        myViewHolder.response.setText(serviceCentre.getResponse());
        // Click handlers use the centre bound to the row; the favourite toggle takes the row's
        // position at the tap, as rows above it may have been removed since the bind.
        myViewHolder.tab_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the centre's contact list; showCallDialog shows at most its first two
                // numbers.
                FavoriteListAdapter.this.showCallDialog(serviceCentre.getContactNos());
            }
        });
        myViewHolder.tab_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Services arrive as a JSON string and the id is sent as a string, for example 42
                // becomes "42".
                Intent intent = new Intent(FavoriteListAdapter.this.context, SelectServices.class);
                intent.putExtra("data", serviceCentre.getServicesAsJson().toString());
                intent.putExtra("service_centre_id", "" + serviceCentre.getId());
                intent.putExtra("center_name", serviceCentre.getName());
                FavoriteListAdapter.this.context.startActivity(intent);
            }
        });
        myViewHolder.tab_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FavoriteListAdapter.this.context, ServiceCentreGallery.class);
                // The gallery gets the centre's images as their JSON string form, along with the
                // name used for its title.
                intent.putExtra("data", serviceCentre.getServiceCentreImage().toString());
                intent.putExtra("center_name", serviceCentre.getName());
                FavoriteListAdapter.this.context.startActivity(intent);
            }
        });
        myViewHolder.tab_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status "0" offers to add and sends "1"; any other status offers to remove and
                // sends "0".
                if (serviceCentre.getIs_favorite().equals("0")) {
                    FavoriteListAdapter.this.ShowDialog(FavoriteListAdapter.this.context.getResources().getString(R.string.favorite_add), FavoriteListAdapter.this.context.getResources().getString(R.string.yes), FavoriteListAdapter.this.context.getResources().getString(R.string.no), serviceCentre.getId() + "", "1", myViewHolder.getAdapterPosition());
                    return;
                }
                FavoriteListAdapter.this.ShowDialog(FavoriteListAdapter.this.context.getResources().getString(R.string.favorite_remove), FavoriteListAdapter.this.context.getResources().getString(R.string.yes), FavoriteListAdapter.this.context.getResources().getString(R.string.no), serviceCentre.getId() + "", "0", myViewHolder.getAdapterPosition());
            }
        });
        myViewHolder.tab_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FavoriteListAdapter.this.context, ServiceCentreReviews.class);
                intent.putExtra("service_centre_id", "" + serviceCentre.getId());
                intent.putExtra("center_name", serviceCentre.getName());
                // The reviews screen gets the can_review value unchanged, so it can decide whether
                // the user may post.
                intent.putExtra("can_review", serviceCentre.getCan_review());
                FavoriteListAdapter.this.context.startActivity(intent);
            }
        });
        myViewHolder.booknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FavoriteListAdapter.this.context, SelectServices.class);
                intent.putExtra("data", serviceCentre.getServicesAsJson().toString());
                intent.putExtra("service_centre_id", "" + serviceCentre.getId());
                intent.putExtra("center_name", serviceCentre.getName());
                FavoriteListAdapter.this.context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    /**
     * Unlike the confirm dialog, this one closes on the back key or an outside tap. Numbers go
     * into the fixed slots cd_1 and cd_2 only, so with three numbers the third is never shown.
     * With an empty list the no_contact_no view stays visible and tapping it closes the dialog.
     */
    private void showCallDialog(final ArrayList<ContactNo> callList) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.call_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        // Hiding the placeholder only when numbers exist keeps it as the only content for an empty
        // list.
        if (callList.size() > 0) {
            dialog.findViewById(R.id.no_contact_no).setVisibility(View.GONE);
            for (int i = 0; i < callList.size(); i++) {
                if (i == 0) {
                    dialog.findViewById(R.id.cd_1).setVisibility(View.VISIBLE);
                    ((CustomTextView) dialog.findViewById(R.id.cd_1)).setText(callList.get(i).getContact_no());
                    dialog.findViewById(R.id.cd_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // The index is fixed at 0, matching the slot, rather than reading the
                            // loop variable.
                            FavoriteListAdapter.this.callUs(callList.get(0).getContact_no());
                        }
                    });
                } else if (i == 1) {
                    dialog.findViewById(R.id.cd_2).setVisibility(View.VISIBLE);
                    ((CustomTextView) dialog.findViewById(R.id.cd_2)).setText(callList.get(i).getContact_no());
                    dialog.findViewById(R.id.cd_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            FavoriteListAdapter.this.callUs(callList.get(1).getContact_no());
                        }
                    });
                }
            }
            // Returning here skips the placeholder's listener, which is only needed when the list
            // was empty.
            return;
        }
        dialog.findViewById(R.id.no_contact_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * ACTION_CALL dials at once instead of opening the dialer, which needs the call-phone
     * permission to be granted. The number is trimmed first, so " 12345 " becomes "tel:12345".
     */
    public void callUs(String no) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + no.trim()));
        context.startActivity(intent);
    }

    /**
     * On YES the row leaves the list, for either status, before the request is sent. A failed or
     * refused request puts it back.
     */
    private void ShowDialog(String message, String yesBtn, String noBtn, final String id, final String favStatus, final int position) {
        // Not cancellable, so it ends only through YES or NO.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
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
                // The removed centre is kept so putBack can re-insert the same object if the
                // server refuses the change.
                final ServiceCentre serviceCentre = FavoriteListAdapter.this.data.remove(position);
                FavoriteListAdapter.this.notifyItemRemoved(position);
                // Emptying the list shows the activity's error view with code 1; putBack later
                // hides that view again.
                if (FavoriteListAdapter.this.data.size() == 0) {
                    ((CentreListActivity) FavoriteListAdapter.this.context).showError(1, FavoriteListAdapter.this.context.getResources().getString(R.string.removed_all));
                }
                // The full rebind one second later, after the removal animation, redraws every
                // row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FavoriteListAdapter.this.notifyDataSetChanged();
                    }
                }, 1000);
                try {
                    // The endpoint URL is built by joining the user base URL with the favourite
                    // path constant.
                    String url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.ADD_REMOVE_FAVORITE;
                    Map<String, Object> params = new HashMap<>();
                    params.put("center_id", id);
                    // The status sent is the new state: "1" to add, "0" to remove.
                    params.put("status", favStatus);
                    AQuery aQuery = new AQuery(FavoriteListAdapter.this.context);
                    // Runs after the response arrives; json is null when no JSON object could be
                    // obtained.
                    AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus ajaxStatus) {
                            Log.e("result.....", "" + json);
                            Log.e("111111", "" + json);
                            // A null json, as after a failed request, puts the row back.
                            if (json != null) {
                                try {
                                    // Success is matched case-insensitively, but "Invalid Token"
                                    // only exactly. Any other message puts the row back, as does a
                                    // missing "message" key, which throws and is caught below.
                                    if (json.getString("message").equalsIgnoreCase("successfully")) {
                                        if (favStatus.equals("1")) {
                                            Toast.makeText(FavoriteListAdapter.this.context, "Service centre successfully added.", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(FavoriteListAdapter.this.context, "Service centre successfully removed.", Toast.LENGTH_LONG).show();
                                        }
                                    } else if (json.getString("message").equals("Invalid Token")) {
                                        // On a token rejection the user is logged out and the row
                                        // stays removed.
                                        LogoutDialog.logout(FavoriteListAdapter.this.context);
                                    } else {
                                        FavoriteListAdapter.this.putBack(position, serviceCentre);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FavoriteListAdapter.this.putBack(position, serviceCentre);
                                }
                            } else {
                                FavoriteListAdapter.this.putBack(position, serviceCentre);
                            }
                        }
                    }.method(Constants.METHOD_POST);
                    // Sent as a POST with form parameters, and the response is read as a
                    // JSONObject.
                    ajaxCallback.url(url).type(JSONObject.class).params(params);
                    // The server takes the stored user_token through the secret_key header.
                    aQuery.ajax(ajaxCallback.header("secret_key", SharedPreferencesMethod.getString(FavoriteListAdapter.this.context, "user_token")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Puts a centre whose change the server did not take back in its row, shows the list again if
     * its removal emptied it, and asks to try again.
     */
    private void putBack(int position, ServiceCentre serviceCentre) {
        // The list may have shrunk since the removal, so the index is capped at the current size.
        // For example, a removal at position 4 followed by two more removals leaves size 3, so the
        // centre is re-inserted at 3, the end.
        position = Math.min(position, this.data.size());
        this.data.add(position, serviceCentre);
        // Only the inserted row is announced, so existing rows keep their place and their
        // animation.
        notifyItemInserted(position);
        ((CentreListActivity) context).findViewById(R.id.error_layout).setVisibility(View.GONE);
        ((CentreListActivity) context).findViewById(R.id.container).setVisibility(View.VISIBLE);
        // The short toast asks the user to try again, after the row is back in place.
        Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
    }
}
