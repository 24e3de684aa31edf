/*
 * Shows a bottom sheet with the service centres found by a map search. With exactly one centre,
 * init fills a detail card from the first entry and wires its tabs, so onClick, the call dialog
 * and the favourite dialog all act on data.get(0). With any other count, the list goes to a
 * RecyclerView through MapResultListAdapter. The favourite toggle changes the model and the icon
 * at once, then POSTs the change, and rolls both back if the reply is missing, unexpected or
 * throws. Every method uses the context and data passed to the two-argument constructor.
 */
package com.alvato.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.flipboard.bottomsheet.commons.BottomSheetFragment;
import com.alvato.Adapters.MapResultListAdapter;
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

import org.json.JSONObject;

public class ResultMap extends BottomSheetFragment implements View.OnClickListener {
    /**
     * The inflated sheet; init, onClick targets and notifyItemChanged all look their views up
     * through it, so it is set before any of them run.
     */
    ViewGroup root;
    Context context;
    /**
     * The centres to show; in single-centre mode, index 0 is the one every action reads and
     * changes.
     */
    ArrayList<ServiceCentre> data;
    RecyclerView recyclerView;

    public ResultMap(){

    }
    /**
     * context and data are set only here. An instance built with the empty constructor, as the
     * system rebuilds the sheet after a rotation or a process restore, has both null, so
     * onCreateView takes that sheet away.
     */
    @SuppressLint("ValidFragment")
    public ResultMap(Context context, ArrayList<ServiceCentre> data){
        this.context=context;
        this.data=data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the sheet with no view while the queued transaction takes the
        // fragment off its manager, instead of letting init read a null list.
        if (data == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
            return null;
        }
        root = (ViewGroup) inflater.inflate(R.layout.fragment_result, container, false);
        init();
        return root;
    }

    private void init() {
        // A search_type of "2" gets the two-wheeler header image; any other value gets the
        // four-wheeler one.
        if (Map.search_type.equals("2")){
            ((ImageView) root.findViewById(R.id.result_iv_close)).setImageResource(R.drawable.two_wheeler);
        }else{
            ((ImageView) root.findViewById(R.id.result_iv_close)).setImageResource(R.drawable.four_wheeler);
        }
        recyclerView=(RecyclerView)root.findViewById(R.id.resultList);
        // Only a size of exactly one uses the fixed detail card and hides the list. Zero and two
        // or more both take the list branch, so an empty result reads "0 Service centre" over an
        // empty list.
        if (data.size()==1) {
            ((CustomTextView) root.findViewById(R.id.result_tv_no_sc)).setText("1 service centre");
            // The tab and book-now listeners are set only in this branch, which is what lets
            // onClick assume data.get(0) exists.
            root.findViewById(R.id.sci_tab_1).setOnClickListener(this);
            root.findViewById(R.id.sci_tab_2).setOnClickListener(this);
            root.findViewById(R.id.sci_tab_3).setOnClickListener(this);
            root.findViewById(R.id.sci_tab_4).setOnClickListener(this);
            root.findViewById(R.id.sci_tab_5).setOnClickListener(this);
            root.findViewById(R.id.sci_booknow).setOnClickListener(this);
            recyclerView.setVisibility(View.GONE);
            ((CustomTextView) root.findViewById(R.id.sci_name)).setText(data.get(0).getName());
            ((CustomTextView) root.findViewById(R.id.sci_locality)).setText(data.get(0).getLocality());
            ((CustomTextView) root.findViewById(R.id.sci_address)).setText(data.get(0).getAddress());
            ((CustomTextView) root.findViewById(R.id.sci_response_value)).setText(data.get(0).getResponse());
            ((CustomTextView) root.findViewById(R.id.sci_rate_value)).setText(data.get(0).getRating());
            // is_favorite is a string flag: only "1" shows the red heart, and any other value
            // shows the plain one, the same rule notifyItemChanged applies later.
            if (data.get(0).getIs_favorite().equals("1")) {
                ((ImageView) root.findViewById(R.id.sci_tab_e)).setImageResource(R.drawable.like_red);
            } else {
                ((ImageView) root.findViewById(R.id.sci_tab_e)).setImageResource(R.drawable.like_tab);
            }

            // The rating string must parse as a float. The stars drop to the half step at or below
            // the value, except that anything between 0 and 1 shows 0.5. For example, 3.7 falls in
            // the r < 4.0 case and shows 3.5, 0.3 shows 0.5, and 5 or more shows 5.
            float r = Float.parseFloat(data.get(0).getRating());
            if (r == 0) {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(0.0f);
            } else if (r < 1) {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(0.5f);
            } else if (r < 1.5) {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(1.0f);
            } else if (r < 2.0) {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(1.5f);
            } else if (r < 2.5) {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(2.0f);
            } else if (r < 3.0) {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(2.5f);
            } else if (r < 3.5) {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(3.0f);
            } else if (r < 4.0) {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(3.5f);
            } else if (r < 4.5) {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(4.0f);
            } else if (r < 5.0) {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(4.5f);
            } else {
                ((CustomRatingBar) root.findViewById(R.id.ratingBar)).setRating(5.0f);
            }


            // The colour bands use <= where the star steps use <: 0 gets the default border, up to
            // 2 is red, above 2 up to 3.5 is orange, and above that is green. So 3.5 is orange
            // while 3.6 is green. context must be non-null here to reach the resources.
            if (r == 0) {
                root.findViewById(R.id.sci_rate_value).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_default));
            } else if (r <= 2) {
                root.findViewById(R.id.sci_rate_value).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_red));
            } else if (r <= 3.5) {
                root.findViewById(R.id.sci_rate_value).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_orange));
            } else {
                root.findViewById(R.id.sci_rate_value).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.solid_border_green));
            }
        }else{
            ((CustomTextView) root.findViewById(R.id.result_tv_no_sc)).setText(data.size()+" Service centre");
            // The adapter gets the same list object, so the rows follow the order the centres were
            // passed in.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            MapResultListAdapter adapter=new MapResultListAdapter(context,data);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Every id handled here gets its listener only in single-centre mode, so each branch reads
     * data.get(0) without a size check. Views with other ids fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sci_tab_1) {
            showCallDialog(data.get(0).getContactNos());
        } else if (id == R.id.sci_tab_2) {
            // Tab 2 and the book-now button start SelectServices with identical extras: the
            // services JSON as text, the id turned into a string by concatenation, and the centre
            // name.
            Intent intent=new Intent(context, SelectServices.class);
            intent.putExtra("data", data.get(0).getServicesAsJson().toString());
            intent.putExtra("service_centre_id",""+data.get(0).getId());
            intent.putExtra("center_name",data.get(0).getName());
            context.startActivity(intent);
        } else if (id == R.id.sci_tab_3) {
            // The gallery receives the image data as its toString form, together with the centre
            // name.
            Intent intent=new Intent(context, ServiceCentreGallery.class);
            intent.putExtra("data", data.get(0).getServiceCentreImage().toString());
            intent.putExtra("center_name",data.get(0).getName());
            context.startActivity(intent);
        } else if (id == R.id.sci_tab_4) {
            Intent intent=new Intent(context,ServiceCentreReviews.class);
            intent.putExtra("service_centre_id",""+data.get(0).getId());
            intent.putExtra("center_name",data.get(0).getName());
            // can_review is passed along as it comes from the model, so the reviews screen decides
            // what to do with it.
            intent.putExtra("can_review",data.get(0).getCan_review());
            context.startActivity(intent);
        } else if (id == R.id.sci_tab_5) {
            // A flag of "0" offers to add and hands "1" to ShowDialog as the status to send. Any
            // other flag offers removal and hands "0".
            if (data.get(0).getIs_favorite().equals("0")) {
                ShowDialog(context.getResources().getString(R.string.favorite_add), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no), null, "1", 0);
            } else {
                ShowDialog(context.getResources().getString(R.string.favorite_remove), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no), null, "0", 0);
            }
        } else if (id == R.id.sci_booknow) {
            Intent intent=new Intent(context,SelectServices.class);
            intent.putExtra("data", data.get(0).getServicesAsJson().toString());
            intent.putExtra("service_centre_id",""+data.get(0).getId());
            intent.putExtra("center_name",data.get(0).getName());
            context.startActivity(intent);
        }
    }
    /**
     * Shows a dialog that closes on back or an outside touch, with up to five numbers in the fixed
     * slots cd_1 to cd_5. Entries past the fifth get no slot and are not shown.
     */
    private void showCallDialog(final ArrayList<ContactNo> callList) {
        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.call_dialog);
        dialogUpdate.setCanceledOnTouchOutside(true);
        dialogUpdate.setCancelable(true);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogUpdate.show();

        //If contact no list size is grater than zero
        if (callList.size() > 0) {
            // The no-number message is hidden only when at least one number exists. Slots beyond
            // the list size are never made visible here, so they keep whatever visibility the
            // layout gives them.
            dialogUpdate.findViewById(R.id.no_contact_no).setVisibility(View.GONE);
            for (int i = 0; i < callList.size(); i++) {
                if (i == 0) {
                    (dialogUpdate.findViewById(R.id.cd_1)).setVisibility(View.VISIBLE);
                    ((CustomTextView) dialogUpdate.findViewById(R.id.cd_1)).setText(callList.get(i).getContact_no());
                    // Each listener reads its own fixed index rather than the loop variable. It
                    // closes the dialog before dialing, so the dialog is gone when the call screen
                    // opens.
                    dialogUpdate.findViewById(R.id.cd_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUpdate.dismiss();
                            callUs(callList.get(0).getContact_no());
                        }
                    });
                } else if (i == 1) {
                    (dialogUpdate.findViewById(R.id.cd_2)).setVisibility(View.VISIBLE);
                    ((CustomTextView) dialogUpdate.findViewById(R.id.cd_2)).setText(callList.get(i).getContact_no());
                    dialogUpdate.findViewById(R.id.cd_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUpdate.dismiss();
                            callUs(callList.get(1).getContact_no());
                        }
                    });
                } else if (i == 2) {
                    (dialogUpdate.findViewById(R.id.cd_3)).setVisibility(View.VISIBLE);
                    ((CustomTextView) dialogUpdate.findViewById(R.id.cd_3)).setText(callList.get(i).getContact_no());
                    dialogUpdate.findViewById(R.id.cd_3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUpdate.dismiss();
                            callUs(callList.get(2).getContact_no());
                        }
                    });
                } else if (i == 3) {
                    (dialogUpdate.findViewById(R.id.cd_4)).setVisibility(View.VISIBLE);
                    ((CustomTextView) dialogUpdate.findViewById(R.id.cd_4)).setText(callList.get(i).getContact_no());
                    dialogUpdate.findViewById(R.id.cd_4).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUpdate.dismiss();
                            callUs(callList.get(3).getContact_no());
                        }
                    });
                } else if (i == 4) {
                    (dialogUpdate.findViewById(R.id.cd_5)).setVisibility(View.VISIBLE);
                    ((CustomTextView) dialogUpdate.findViewById(R.id.cd_5)).setText(callList.get(i).getContact_no());
                    dialogUpdate.findViewById(R.id.cd_5).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUpdate.dismiss();
                            callUs(callList.get(4).getContact_no());
                        }
                    });
                }
            }
        } else {
            // With an empty list, the no-number message stays visible and tapping it just closes
            // the dialog.
            dialogUpdate.findViewById(R.id.no_contact_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUpdate.dismiss();
                }
            });
        }
    }

    /**
     * ACTION_CALL places the call directly, which Android allows only with the CALL_PHONE
     * permission. The number is trimmed of outer whitespace first, so " 12345 " becomes
     * "tel:12345".
     */
    public void callUs(String no) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + no.trim()));
        context.startActivity(intent);
    }

    /**
     * Asks the user to confirm a favourite change. The dialog ignores back and outside touches, so
     * it closes only through its two buttons. statuss is the new flag to store and send: "1" adds
     * and "0" removes.
     */
    private void ShowDialog(String message, String yes_btn, String no_btn, final String id, final String statuss, final int position) {
        final Dialog dialogUpdate = new Dialog(context);
        dialogUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpdate.setContentView(R.layout.dialog_1);
        dialogUpdate.setCanceledOnTouchOutside(false);
        dialogUpdate.setCancelable(false);
        dialogUpdate.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogUpdate.show();
        ((CustomTextView) dialogUpdate.findViewById(R.id.txtDiscription_Redeem)).setText(message);
        ((CustomTextView) dialogUpdate.findViewById(R.id.btnUseLater_Redeem)).setText(no_btn);
        ((CustomTextView) dialogUpdate.findViewById(R.id.btnUseNow_Redeem)).setText(yes_btn);
        // The "no" button only closes the dialog; neither the model nor the icon changes.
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
                // The flag and the heart icon are updated before the request, so the screen shows
                // the new state while the POST is pending. Every failure path below restores the
                // opposite value.
                final ServiceCentre serviceCentre=data.get(0);
                serviceCentre.setIs_favorite(statuss);
                notifyItemChanged();
                if (statuss.equals("0")) {

                } else {

                }
                try {

                    // The request is a POST to the user base URL plus the favourite endpoint,
                    // carrying center_id and status. The token stored under "user_token" goes in
                    // the secret_key header.
                    String url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.ADD_REMOVE_FAVORITE;
                    java.util.Map<String, Object> params = new HashMap<>();
                    params.put("center_id", serviceCentre.getId());
                    params.put("status", statuss);
                    AQuery aq = new AQuery(context);
                    aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject result, AjaxStatus status) {
                            Log.e("result.....", "" + result);
                            Log.e("111111", "" + result);
                            try {
                                if (result != null) {
                                    // Success needs a message of "successfully", ignoring case.
                                    // "Invalid Token" is matched exactly and logs the user out,
                                    // leaving the local flag as already changed.
                                    if (result.getString("message").equalsIgnoreCase("successfully")) {
                                        if (statuss.equals("1")) {
                                            Toast.makeText(ResultMap.this.context, "Service centre successfully added.", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(ResultMap.this.context, "Service centre successfully removed.", Toast.LENGTH_LONG).show();
                                        }
                                    } else if (result.getString("message").equals("Invalid Token")) {
                                        LogoutDialog.logout(ResultMap.this.context);
                                    } else {
                                        // Any other message sets the flag back to the opposite of
                                        // statuss; for example, an attempted add with "1" puts "0"
                                        // back. The icon is then redrawn and the user is asked to
                                        // try again.
                                        if (statuss.equals("0")) {
                                            serviceCentre.setIs_favorite("1");
                                        } else {
                                            serviceCentre.setIs_favorite("0");
                                        }
                                        notifyItemChanged();
                                        Toast.makeText(ResultMap.this.context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // No reply (a network failure or a non-OK status) undoes the
                                    // local change the same way.
                                    if (statuss.equals("0")) {
                                        serviceCentre.setIs_favorite("1");
                                    } else {
                                        serviceCentre.setIs_favorite("0");
                                    }
                                    notifyItemChanged();
                                    Toast.makeText(ResultMap.this.context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (statuss.equals("0")) {
                                    serviceCentre.setIs_favorite("1");
                                } else {
                                    serviceCentre.setIs_favorite("0");
                                }
                                notifyItemChanged();
                                Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.method(AQuery.METHOD_POST).header("secret_key", SharedPreferencesMethod.getString(ResultMap.this.context, "user_token")));


                } catch (Exception e) {
                    e.printStackTrace();
                    if (statuss.equals("0")) {
                        serviceCentre.setIs_favorite("1");
                    } else {
                        serviceCentre.setIs_favorite("0");
                    }
                    notifyItemChanged();
                    Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Redraws only the heart icon from the current flag of data.get(0). It needs root from
     * onCreateView and a non-empty list, so it is safe to call only after the view exists.
     */
    public void notifyItemChanged() {
        if (data.get(0).getIs_favorite().equals("1")) {
            ((ImageView) root.findViewById(R.id.sci_tab_e)).setImageResource(R.drawable.like_red);
        } else {
            ((ImageView) root.findViewById(R.id.sci_tab_e)).setImageResource(R.drawable.like_tab);
        }

    }
}
