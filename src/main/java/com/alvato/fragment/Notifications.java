/*
 * Shows the signed-in user's notifications as a list that loads more pages as the user scrolls.
 * initRecyclerView resets the list and paging state, asks for the first page, and wires the list,
 * the NotificationAdapter and a scroll listener. The listener calls GetNotification when the last
 * row comes into view. GetNotification posts a create_at cursor and appends the returned rows to
 * the list the adapter holds. The loading and morePages flags gate further requests, and showError
 * replaces the list area with an image and a message.
 */
package com.alvato.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.Adapters.NotificationAdapter;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.customView.MyLoading;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.SharedPreferencesMethod;
import com.rey.material.widget.ProgressView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications extends Fragment {

    Context appContext;
    NotificationAdapter notificationAdapter;
    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    ViewGroup root;
    MyLoading myLoading;

    /**
     * Backing list handed to NotificationAdapter. Rows are only appended here, and the adapter is
     * told which range was inserted.
     */
    LinkedList<JSONObject> notification = new LinkedList<>();
    private ProgressView pv_linear_colors, progress_pv_circular_inout;


    /**
     * Paging cursor sent as create_at. It is "0" while the list is empty, and otherwise the
     * create_at value of the last loaded row.
     */
    String page = "0";
    /**
     * loading is false while a request is pending and is set back to true when the reply is
     * handled. morePages becomes false once no more pages are expected, which stops scroll
     * paging for good.
     */
    boolean loading = true, morePages = true;
    /**
     * Scroll metrics read from the layout manager on every scroll event, used only to detect that
     * the end of the list is visible.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    boolean pull = true;

    public Notifications() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_notifications, container, false);

        // The hosting activity serves as the context for the adapter, the layout manager, AQuery
        // requests and string lookups.
        appContext = getActivity();
        initRecyclerView();

        return root;
    }

    private void initRecyclerView() {

        myLoading = new MyLoading();

        pv_linear_colors = (ProgressView) root.findViewById(R.id.progress_pv_linear_colors);

        // The fresh list must exist before the adapter below is built so both hold the same
        // instance. Home reuses this fragment, so paging starts over with the fresh list.
        notification = new LinkedList<JSONObject>();
        page = "0";
        morePages = true;
        // The first page is requested with page "0", because the list was just emptied.
        GetNotification();

        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(mLayoutManager);

        notificationAdapter = new NotificationAdapter(notification, appContext);
        recyclerView.setAdapter(notificationAdapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Example: 20 rows loaded, 5 rows on screen and the first visible row at position
                // 15 gives 5 + 15 = 20 >= 20, so the end is visible and the next page is
                // requested.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading && morePages) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        // Clearing the flag stops further scroll events from sending duplicate
                        // requests while this one is pending. The reply callback sets it back to
                        // true.
                        loading = false;
                        // Reached the end of the list: load the next page
                        pv_linear_colors.start();
                        GetNotification();
                    }
                }
            }
        });

    }

    public void GetNotification() {
        try {
            myLoading.loading("", getActivity());

            String url = AlvaToAPI.USER_BASE_URL + "/user.php/notification";

            final JSONObject params = new JSONObject();

            // An empty list sends the current page value. Otherwise the cursor moves to the last
            // row's create_at, so the server returns rows after that point.
            if (notification.size() == 0) {
                params.putOpt("create_at", page);
            } else {
                page = notification.getLast().getString("create_at");
                params.putOpt("create_at", page);
            }

            // The request carries the saved user_token in the secret_key header. The reply is
            // handled in the callback below.
            new AQuery(appContext).post(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    Log.e("result", "" + json);
                    try {
                        if (json != null) {
                            // The success message is matched ignoring case. Any other message
                            // falls through to the token and error handling below.
                            if (json.getString("message").equalsIgnoreCase("successfully")) {

                                JSONArray jsonArray = json.getJSONArray("data");
                                // The old size is taken before appending so the adapter can be
                                // told exactly where the new rows start. For example, 20 existing
                                // rows plus 10 new rows notifies positions 20 to 29.
                                int startPosition = notification.size();

                                if (jsonArray.length() != 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        notification.add(jsonArray.getJSONObject(i));
                                    }

                                    notificationAdapter.notifyItemRangeInserted(startPosition, jsonArray.length());

                                } else {

                                    // An empty page means the end was reached, so scroll paging
                                    // stops for good.
                                    morePages = false;
                                    notificationAdapter.notifyItemRangeChanged(startPosition, notification.size());

                                    // Only an empty list shows the no-content message. If earlier
                                    // pages are already visible, they stay on screen.
                                    if (notification.size() == 0) {
                                        showError(1, appContext.getString(R.string.no_image));
                                    }
                                }
                                myLoading.dismiss_loading("", getActivity());
                            } else {

                                // A rejected token logs the user out, and the list is left
                                // unchanged.
                                if (json.getString("message").equals("Invalid Token")) {
                                    LogoutDialog.logout(appContext);
                                } else {

                                    if (notification.size() == 0) {
                                        showError(1, appContext.getString(R.string.no_image));

                                    } else {
                                        // With rows already shown, a failed later page only stops
                                        // paging, so the visible list is kept.
                                        morePages = false;
                                    }

                                    myLoading.dismiss_loading("", getActivity());
                                }
                            }
                        } else {
                            // A null reply shows the network error text. No server message is
                            // examined.
                            showError(1, appContext.getString(R.string.network_error));
                        }

                        // Reached after every non-exception branch. It stops the bar started by
                        // the scroll listener, closes the dialog and re-enables scroll paging.
                        pv_linear_colors.stop();
                        myLoading.dismiss_loading("", getActivity());
                        loading = true;

                    } catch (Exception e) {
                        // Missing keys in the reply, such as message or data, throw a
                        // JSONException and land here.
                        e.printStackTrace();
                        myLoading.dismiss_loading("", getActivity());
                        showError(1, appContext.getString(R.string.unexpected_error));
                    }

                }
            }.header("secret_key", SharedPreferencesMethod.getString(appContext, "user_token")));
        } catch (Exception e) {
            // Reached for example when the last row has no create_at, because getString throws
            // before the request is sent.
            e.printStackTrace();
            myLoading.dismiss_loading("", getActivity());
            showError(1, getString(R.string.unexpected_error));
        }
    }

    /**
     * Every call in this class passes 1, which selects the sad image. The value 0 would show the
     * smile image.
     */
    public void showError(int i, String msg) {

        root.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        if (i == 0) {
            ((ImageView) root.findViewById(R.id.error_image)).setImageResource(R.drawable.smile);
        } else {
            ((ImageView) root.findViewById(R.id.error_image)).setImageResource(R.drawable.sad);
        }

        ((CustomTextView) root.findViewById(R.id.error_msg)).setText(msg);
        // The list container is hidden and stays hidden, because nothing in this class shows it
        // again.
        root.findViewById(R.id.container).setVisibility(View.GONE);
    }
}
