/*
 * Lists a service centre's reviews page by page, filtered by a status code that three tabs choose,
 * while a fourth tab opens PostReview for the same centre. init sets up the views and starts the
 * first fetch. getReviews builds the request, and its callback appends parsed Review objects to
 * the static ReviewList, which the adapter also displays. The public static loading flag gates
 * paging: the callback sets it true after a page with items arrives, and the scroll listener
 * clears it before asking for more, so scrolling starts no second fetch until such a reply comes
 * back. first_time marks that the next fetch must start a fresh list.
 */
package com.alvato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.alvato.Adapters.ReviewAdapter;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.model.Review;
import com.alvato.utility.ConnectionDetector;
import com.alvato.utility.LogoutDialog;
import com.alvato.utility.AlvaToAPI;
import com.alvato.utility.SharedPreferencesMethod;
import com.rey.material.widget.ProgressView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceCentreReviews extends AppCompatActivity implements View.OnClickListener {

    /**
     * type_search is sent as the status query parameter ("0", "1" or "2", set by the tabs);
     * service_centre_id comes from the starting Intent.
     */
    String type_search = "0", service_centre_id = "";
    /**
     * first_time starts true so the first getReviews call resets the list; done is also part of
     * the scroll listener's condition.
     */
    boolean done = false, first_time = true, stop_dialog = true;
    /**
     * Static, so every instance of this screen shares it; init resets it to false.
     */
    public static boolean loading = false;
    Context context;
    ReviewAdapter adapter;
    private ConnectionDetector cd;
    /**
     * Static, so every instance of this screen shares it, and the same list object is handed to
     * the adapter, so each add or clear here is followed by an adapter notify call.
     */
    static LinkedList<Review> ReviewList = new LinkedList<Review>();
    RecyclerView recyclerView;
    ProgressView circular_pv;
    ProgressView linear_pv;
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisiblesItems;
    /**
     * Paging cursor: "0" for the first page, otherwise the created_at value of the last review
     * already loaded.
     */
    String page = "0";
    /**
     * The request last sent; a reply to an earlier one, e.g. of a tab left since, is dropped.
     */
    AjaxCallback<JSONObject> lastRequest;
    ActionBar actionBar;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_review);
        init();
    }

    private void init() {
        // getExtras() must be non-null; if the key is absent getString gives null, which string
        // concatenation later puts into the URL as "null".
        service_centre_id = getIntent().getExtras().getString("service_centre_id");
        context = this;
        // Reset because the field is static and may still be true from an earlier instance.
        loading = false;
        cd = new ConnectionDetector(context);

        circular_pv = (ProgressView) findViewById(R.id.circular_pv);

        linear_pv = (ProgressView) findViewById(R.id.linear_pv);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        CustomTextView headertext = (CustomTextView) findViewById(R.id.headet_text);
        headertext.setText(getResources().getString(R.string.review));

        findViewById(R.id.gr_tab_1).setOnClickListener(this);
        findViewById(R.id.gr_tab_2).setOnClickListener(this);
        findViewById(R.id.gr_tab_3).setOnClickListener(this);
        findViewById(R.id.gr_tab_4).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.ReviewList);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ReviewAdapter(context, ReviewList);
        recyclerView.setAdapter(adapter);

        // Load the next page once the end of the list is reached
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: 5 children shown, first visible position 15 and 20 items in all gives 5
                // + 15 >= 20, so the next page is requested.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading && (visibleItemCount + pastVisiblesItems >= totalItemCount) && !done) {
                    // Cleared before the fetch so further scroll events do nothing until a reply
                    // sets it again.
                    loading = false;
                    linear_pv.setVisibility(View.VISIBLE);
                    getReviews();
                }

            }
        });

        // Without a connection no request is made and the error view replaces the list.
        if (cd.isConnectingToInternet()) {
            ReviewList.clear();
            getReviews();
        } else {
            ReviewList.clear();
            adapter.notifyDataSetChanged();
            showError(1, getString(R.string.network_error));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_give_review, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * With first_time set, it empties the list, resets the cursor to "0" and shows the full-screen
     * spinner; otherwise it shows the bottom bar and takes the cursor from the last loaded review.
     * Any exception while building the request clears the list and shows the unexpected-error
     * view.
     */
    private void getReviews() {
        try {
            // Blocks scroll-triggered fetches while this request is pending.
            loading = false;
            AQuery aq = new AQuery(context);
            if (first_time) {
                ReviewList.clear();
                adapter.notifyDataSetChanged();
                page = "0";
                findViewById(R.id.error_layout).setVisibility(View.GONE);
                linear_pv.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                circular_pv.setVisibility(View.VISIBLE);
                // Later calls page onward until a tab click sets it again.
                first_time = false;
            } else {
                linear_pv.setVisibility(View.VISIBLE);
                // Needs a non-empty list: getLast throws on an empty LinkedList, and the outer
                // catch turns that into the unexpected-error view.
                page = ReviewList.getLast().getCreated_at();
            }


            // Example: status "1" and a last review created at C give GET_REVIEW + id +
            // "?status=1&create_at=C".
            String url = AlvaToAPI.USER_BASE_URL + AlvaToAPI.GET_REVIEW
                    + service_centre_id + "?status=" + type_search + "&create_at=" + page;

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // Identity check against the newest callback, so replies overtaken by a tab
                    // switch never touch the list.
                    if (this != lastRequest)
                        return;
                    Log.e("result GET_REVIEW", "" + json);
                    Log.e("result url", "" + url);
                    try {
                        if (json != null) {
                            String msg = json.getString("message");
                            // Matched ignoring case; a message that none of the branches below
                            // lists changes nothing on screen.
                            if (msg.equalsIgnoreCase("successfully")) {

                                JSONArray jsonArray = json.getJSONArray("data");

                                // Index of the first new row, so the adapter is told exactly which
                                // range was inserted.
                                int startPosition = ReviewList.size();
                                if (jsonArray.length() != 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        Review review = new Review();

                                        JSONObject j = jsonArray.getJSONObject(i);
                                        // getString throws if any key is missing, which sends the
                                        // whole reply to the catch below, and that catch discards
                                        // every loaded review.
                                        review.setName(j.getString("name"));
                                        review.setId(j.getString("review_id"));

                                        review.setUser_pic(j.getString("profile_pic").trim());
                                        review.setTime(j.getString("date"));


                                        review.setRating(j.getString("rating"));
                                        review.setComment(j.getString("comment"));
                                        review.setLike_counts(j.getString("counts"));
                                        review.setUnlike_counts(j.getString("unlike_counts"));
                                        review.setIs_like(j.getString("is_like"));
                                        // The create_at of the last item appended becomes the
                                        // cursor for the next page.
                                        review.setCreated_at(j.getString("create_at"));

                                        ReviewList.addLast(review);
                                    }
                                    circular_pv.setVisibility(View.GONE);
                                    linear_pv.setVisibility(View.GONE);

                                    // Example: 10 rows already loaded and 10 more parsed gives
                                    // notifyItemRangeInserted(10, 10).
                                    adapter.notifyItemRangeInserted(startPosition, ReviewList.size() - startPosition);

                                    recyclerView.setVisibility(View.VISIBLE);

                                    // Re-arms the scroll listener for the next page.
                                    loading = true;

                                } else {
                                    loading = false;
                                    linear_pv.setVisibility(View.GONE);
                                    adapter.notifyItemRangeChanged(startPosition, ReviewList.size());
                                    Toast.makeText(context, "ni pata", Toast.LENGTH_SHORT).show();
                                    // Only an empty first page replaces the list with the
                                    // no-reviews view; otherwise the loaded rows stay.
                                    if (ReviewList.size() == 0) {
                                        showError(1, getString(R.string.no_image));
                                    }

                                }

                            } else if (msg.equalsIgnoreCase("No review available")) {

                                if (ReviewList.size() == 0) {

                                    showError(1, getString(R.string.no_image));
                                } else {
                                    loading = false;
                                    linear_pv.setVisibility(View.GONE);
                                }

                            } else if (json.getString("message").equals("Invalid Token")) {
                                // The server rejected the user_token sent in the secret_key
                                // header.
                                LogoutDialog.logout(context);
                            }
                        } else {
                            showError(1, getString(R.string.network_error));
                        }
                    } catch (Exception e) {
                        // Any failure while parsing drops all loaded reviews and resets the
                        // cursor, not only the failing page.
                        e.printStackTrace();
                        ReviewList.clear();
                        adapter.notifyDataSetChanged();
                        page = "0";
                        showError(1, getString(R.string.unexpected_error));
                    }


                }
            }.header("secret_key", SharedPreferencesMethod.getString(context, "user_token"));

            // Stored before ajax starts so the identity check in the callback recognises this
            // reply.
            lastRequest = cb;
            aq.ajax(url, null, JSONObject.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
            ReviewList.clear();
            adapter.notifyDataSetChanged();
            page = "0";
            showError(1, getString(R.string.unexpected_error));
        }
    }


    @Override
    public void onClick(View view) {
        // Tabs 1 to 3 refetch only when the status changes, so tapping the active tab does
        // nothing.
        switch (view.getId()) {
            case R.id.gr_tab_1:
                if (!type_search.equals("0")) {
                    first_time = true;
                    type_search = "0";
                    getReviews();
                }
                break;
            case R.id.gr_tab_2:
                if (!type_search.equals("1")) {
                    first_time = true;
                    type_search = "1";
                    getReviews();
                }
                break;
            case R.id.gr_tab_3:
                if (!type_search.equals("2")) {
                    first_time = true;
                    type_search = "2";
                    getReviews();
                }
                break;
            case R.id.gr_tab_4:
                Intent intent = new Intent(context,PostReview.class);
                intent.putExtra("service_centre_id",service_centre_id);
                intent.putExtra("can_review",getIntent().getExtras().getString("can_review"));
                startActivity(intent);
                break;

            default:
                break;
        }
    }


//////****Show Error Message***//////

    public void showError(int i, String msg) {
        // Shows the error panel with a sad image unless i is 0, and hides the list and both
        // progress views; every call in this screen passes 1.
        findViewById(R.id.error_layout).setVisibility(View.VISIBLE);

        if (i == 0)
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.smile);
        else
            ((ImageView) findViewById(R.id.error_image)).setImageResource(R.drawable.sad);

        ((CustomTextView) findViewById(R.id.error_msg)).setText(msg);
        linear_pv.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        circular_pv.setVisibility(View.GONE);

    }

}
