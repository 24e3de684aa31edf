/*
 * Lists service centres as cards, each showing a name, locality, address, response, a numeric
 * rating with a star bar and coloured badge, and a favourite marker. The tabs on each card open a
 * call dialog, the service selection screen, the gallery or the reviews screen, and a favourite
 * tab asks for confirmation in a dialog. On confirming, ShowDialog flips the centre's is_favorite
 * flag in the shared data list at once, refreshes that row and then posts the change with AQuery.
 * A rejected reply, no reply or an exception sets the flag back and refreshes the row again. The
 * favourite flag is held as the string "1" or "0".
 */
package com.alvato.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class MapResultListAdapter extends RecyclerView.Adapter<MapResultListAdapter.MyViewHolder> implements View.OnClickListener {

    Context context;
    /**
     * The list is held by reference, not copied, so favourite changes write into the same
     * ServiceCentre objects the caller passed in.
     */
    ArrayList<ServiceCentre> data;

    public MapResultListAdapter(Context context, ArrayList<ServiceCentre> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_centre_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final ServiceCentre serviceCentre = data.get(position);

        holder.name.setText(serviceCentre.name);

        holder.locality.setText(serviceCentre.getLocality());
        holder.address.setText(serviceCentre.address);
        // The raw rating string is shown as text here; the same string, parsed, drives the star
        // bar and the badge colour below.
        holder.rating.setText(serviceCentre.getRating());

        // Any is_favorite value other than "1" shows the empty heart and the "add" label. The
        // value must not be null, since equals is called on it.
        if (serviceCentre.getIs_favorite().equals("1")) {
            holder.heart.setImageResource(R.drawable.like_red);
            holder.fav.setText("remove");
        } else {
            holder.heart.setImageResource(R.drawable.like_tab);
            holder.fav.setText("add");
        }

        // The rating string must be a number that Float.parseFloat can read; otherwise it throws
        // NumberFormatException while the row is being bound.
        float r = Float.parseFloat(serviceCentre.getRating());

        // Rounds the rating down to the nearest half star, except that any value above zero and
        // below one still shows half a star. For example, 3.7 first matches r < 4.0 and shows 3.5,
        // 0.2 shows 0.5, and 5.0 or more shows 5.
        if (r == 0) {
            holder.ratingBar.setRating(0);
        } else if (r < 1.0f) {
            holder.ratingBar.setRating(0.5f);
        } else if (r < 1.5) {
            holder.ratingBar.setRating(1.0f);
        } else if (r < 2.0f) {
            holder.ratingBar.setRating(1.5f);
        } else if (r < 2.5) {
            holder.ratingBar.setRating(2.0f);
        } else if (r < 3.0f) {
            holder.ratingBar.setRating(2.5f);
        } else if (r < 3.5) {
            holder.ratingBar.setRating(3.0f);
        } else if (r < 4.0f) {
            holder.ratingBar.setRating(3.5f);
        } else if (r < 4.5) {
            holder.ratingBar.setRating(4.0f);
        } else if (r < 5.0f) {
            holder.ratingBar.setRating(4.5f);
        } else {
            holder.ratingBar.setRating(5.0f);
        }

        // Badge colour bands: exactly 0 gets the default border, up to 2.0 red, above 2.0 up to
        // 3.5 orange, and above that green; for example, 3.5 is orange and 3.6 is green.
        if (r == 0) {
            holder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_default));
        } else if (r <= 2.0f) {
            holder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_red));
        } else if (r <= 3.5) {
            holder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_orange));
        } else {
            holder.rating.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_green));
        }

        holder.response.setText(serviceCentre.getResponse());

        // tab_1 opens a dialog listing the centre's contact numbers.
        holder.tab_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is captured when the row is bound, and each listener reads data at that
                // index only when it is clicked.
                ArrayList<ContactNo> callList = data.get(position).getContactNos();
                showCallDialog(callList);
            }
        });

        // tab_2 and booknow start SelectServices with the same extras: the services JSON as a
        // string, the centre id as a string, and the centre name.
        holder.tab_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SelectServices.class);
                intent.putExtra("data", "" + data.get(position).getServicesAsJson().toString());
                intent.putExtra("service_centre_id", "" + data.get(position).getId());
                intent.putExtra("center_name", data.get(position).getName());
                context.startActivity(intent);
            }
        });

        // Opens the gallery with the centre's image data passed as a single string.
        holder.tab_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ServiceCentreGallery.class);
                intent.putExtra("data", "" + data.get(position).getServiceCentreImage().toString());
                intent.putExtra("center_name", data.get(position).getName());
                context.startActivity(intent);
            }
        });

        // Offers to add when the flag is "0" and to remove otherwise; the status passed on is the
        // value the flag would take after confirming.
        holder.tab_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (serviceCentre.getIs_favorite().equals("0")) {
                    ShowDialog(context.getResources().getString(R.string.favorite_add), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no), "" + serviceCentre.getId(), "1", position);
                } else {
                    ShowDialog(context.getResources().getString(R.string.favorite_remove), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no), "" + serviceCentre.getId(), "0", position);
                }
            }
        });

        // The reviews screen gets the centre id, the centre name and the can_review value.
        holder.tab_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ServiceCentreReviews.class);
                intent.putExtra("service_centre_id", "" + data.get(position).getId());
                intent.putExtra("center_name", data.get(position).getName());
                intent.putExtra("can_review", data.get(position).getCan_review());
                context.startActivity(intent);
            }
        });

        holder.booknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SelectServices.class);
                intent.putExtra("data", "" + data.get(position).getServicesAsJson().toString());
                intent.putExtra("service_centre_id", "" + data.get(position).getId());
                intent.putExtra("center_name", data.get(position).getName());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * One card's views, looked up once when the holder is created; the five tabs, the heart and
     * the favourite label all come from the service_centre_item layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextView name, locality, address, response, rating, booknow, fav;
        ImageView heart;
        CustomRatingBar ratingBar;
        LinearLayout tab_1, tab_2, tab_3, tab_4, tab_5;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = (CustomTextView) itemView.findViewById(R.id.sci_name);
            locality = (CustomTextView) itemView.findViewById(R.id.sci_locality);
            address = (CustomTextView) itemView.findViewById(R.id.sci_address);
            response = (CustomTextView) itemView.findViewById(R.id.sci_response_value);
            rating = (CustomTextView) itemView.findViewById(R.id.sci_rate_value);
            booknow = (CustomTextView) itemView.findViewById(R.id.sci_booknow);
            ratingBar = (CustomRatingBar) itemView.findViewById(R.id.ratingBar);
            fav = (CustomTextView) itemView.findViewById(R.id.fav_status);
            heart = (ImageView) itemView.findViewById(R.id.sci_tab_e);

            tab_1 = (LinearLayout) itemView.findViewById(R.id.sci_tab_1);
            tab_2 = (LinearLayout) itemView.findViewById(R.id.sci_tab_2);
            tab_3 = (LinearLayout) itemView.findViewById(R.id.sci_tab_3);
            tab_4 = (LinearLayout) itemView.findViewById(R.id.sci_tab_4);
            tab_5 = (LinearLayout) itemView.findViewById(R.id.sci_tab_5);
        }
    }


    /**
     * Shows at most the first two contact numbers, in slots cd_1 and cd_2; later entries are
     * ignored, and blank or whitespace-only numbers are skipped. Tapping a shown number closes the
     * dialog and dials it.
     */
    private void showCallDialog(final ArrayList<ContactNo> callList) {

        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.call_dialog);

        dialogUpdate.setCanceledOnTouchOutside(true);
        dialogUpdate.setCancelable(true);
        dialogUpdate.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialogUpdate.show();

        // Records whether any slot got a real number, so that a list of only blank numbers still
        // shows one entry.
        boolean numberShown = false;

        if (callList.size() > 0) {

            // The no-contact message is hidden whenever the list has entries, even if every one of
            // them turns out to be blank.
            dialogUpdate.findViewById(R.id.no_contact_no).setVisibility(View.GONE);

            for (int i = 0; i < callList.size(); i++) {

                if (i == 0) {
                    // trim makes a number made only of spaces count as blank; getContact_no must
                    // not return null here.
                    if (!callList.get(i).getContact_no().trim().equals("")) {
                        numberShown = true;
                        dialogUpdate.findViewById(R.id.cd_1).setVisibility(View.VISIBLE);
                        ((CustomTextView) dialogUpdate.findViewById(R.id.cd_1)).setText(callList.get(i).getContact_no());
                        dialogUpdate.findViewById(R.id.cd_1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogUpdate.dismiss();
                                callUs(callList.get(0).getContact_no());
                            }
                        });
                    }
                } else if (i == 1) {
                    if (!callList.get(i).getContact_no().trim().equals("")) {
                        numberShown = true;
                        dialogUpdate.findViewById(R.id.cd_2).setVisibility(View.VISIBLE);
                        ((CustomTextView) dialogUpdate.findViewById(R.id.cd_2)).setText(callList.get(i).getContact_no());
                        dialogUpdate.findViewById(R.id.cd_2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialogUpdate.dismiss();
                                callUs(callList.get(1).getContact_no());
                            }
                        });
                    }
                }
            }

            // Every number was blank, so cd_1 shows "not available." and closes the dialog when
            // tapped.
            if (!numberShown) {

                dialogUpdate.findViewById(R.id.cd_1).setVisibility(View.VISIBLE);
                ((CustomTextView) dialogUpdate.findViewById(R.id.cd_1)).setText("not available.");
                dialogUpdate.findViewById(R.id.cd_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUpdate.dismiss();
                    }
                });
            }

        } else {
            // Empty list: the no-contact view keeps the state the layout gave it, and tapping it
            // closes the dialog.
            dialogUpdate.findViewById(R.id.no_contact_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUpdate.dismiss();
                }
            });
        }
    }

    /**
     * Dials at once with ACTION_CALL rather than opening the dialer; the number is trimmed before
     * it forms the tel: URI, and on Android this action needs the CALL_PHONE permission.
     */
    public void callUs(String no) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + no.trim()));
        context.startActivity(intent);
    }

    /**
     * Confirmation dialog for a favourite change, which only its two buttons can close because
     * cancelling and outside touches are turned off. id is the centre id, and statuss is the new
     * flag value, "1" to add or "0" to remove.
     */
    private void ShowDialog(String message, String yes_btn, String no_btn, final String id, final String statuss, final int position) {
        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.dialog_1);

        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        dialogUpdate.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialogUpdate.show();

        ((CustomTextView) dialogUpdate.findViewById(R.id.txtDiscription_Redeem)).setText(message);
        ((CustomTextView) dialogUpdate.findViewById(R.id.btnUseLater_Redeem)).setText(no_btn);
        ((CustomTextView) dialogUpdate.findViewById(R.id.btnUseNow_Redeem)).setText(yes_btn);

        dialogUpdate.findViewById(R.id.btnUseLater_Redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogUpdate.dismiss();
            }
        });

        dialogUpdate.findViewById(R.id.btnUseNow_Redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogUpdate.dismiss();
                // Update the favourite state right away; it is reverted if the request fails
                final ServiceCentre serviceCentre = data.get(position);
                serviceCentre.setIs_favorite(statuss);
                // Rebinds only this row, so the heart and the label show the new flag before the
                // server answers.
                notifyItemChanged(position);

                if (statuss.equals("0")) {
                }

                try {
                    // Posts center_id and status to the favourite endpoint, with the stored user
                    // token sent in a secret_key header.
                    String url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.ADD_REMOVE_FAVORITE;

                    Map<String, Object> params = new HashMap<>();

                    params.put("center_id", id);
                    params.put("status", statuss);

                    AQuery aQuery = new AQuery(context);
                    aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject json, AjaxStatus status) {
                            Log.e("result.....", "" + json);
                            Log.e("111111", "" + json);

                            try {
                                if (json != null) {
                                    // Only a message equal to "successfully", ignoring case, keeps
                                    // the new flag; for example, "Successfully" also counts as
                                    // success.
                                    if (json.getString("message").equalsIgnoreCase("successfully")) {

                                        if (statuss.equals("1"))
                                            Toast.makeText(context, "Service centre successfully added.", Toast.LENGTH_LONG).show();
                                        else
                                            Toast.makeText(context, "Service centre successfully removed.", Toast.LENGTH_LONG).show();
                                    } else if (json.getString("message").equals("Invalid Token")) {
                                        // An "Invalid Token" message hands off to LogoutDialog and
                                        // leaves the flag as it was set.
                                        LogoutDialog.logout(context);
                                    } else {
                                        // Any other message sets the flag to the opposite of
                                        // statuss, which is its value before the tap, and redraws
                                        // the row.
                                        if (statuss.equals("0")) {
                                            serviceCentre.setIs_favorite("1");
                                        } else {
                                            serviceCentre.setIs_favorite("0");
                                        }
                                        notifyItemChanged(position);
                                        Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // No reply (a network failure or a non-OK status) puts back
                                    // the status the same way.
                                    if (statuss.equals("0")) {
                                        serviceCentre.setIs_favorite("1");
                                    } else {
                                        serviceCentre.setIs_favorite("0");
                                    }
                                    notifyItemChanged(position);
                                    Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Reached on a JSON error, such as getString failing on a reply
                                // with no message field; the flag is put back the same way.
                                e.printStackTrace();
                                if (statuss.equals("0")) {
                                    serviceCentre.setIs_favorite("1");
                                } else {
                                    serviceCentre.setIs_favorite("0");
                                }
                                notifyItemChanged(position);
                                Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.method(Constants.METHOD_POST).header("secret_key", SharedPreferencesMethod.getString(context, "user_token")));
                } catch (Exception e) {
                    // A failure while building or sending the request also puts the flag back and
                    // asks the user to try again.
                    e.printStackTrace();
                    if (statuss.equals("0")) {
                        serviceCentre.setIs_favorite("1");
                    } else {
                        serviceCentre.setIs_favorite("0");
                    }
                    notifyItemChanged(position);
                    Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

}
