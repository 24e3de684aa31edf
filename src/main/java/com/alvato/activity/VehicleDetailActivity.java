/*
 * Shows the service history of one vehicle passed in the launching Intent. onCreate depends on its
 * call order: initView finds the RecyclerView and readVehicle sets vehicle before showResultInList
 * uses both. Tapping the toolbar's navigation icon finishes the activity directly.
 */
package com.alvato.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvato.Adapters.HistoryAdapter;
import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.model.ModelVehicle;

public class VehicleDetailActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView tvRegNum, tvModel, tvLastService, tvMonthCount;
    private ImageView imgVehicle;
    private ActionBar actionBar;
    private RecyclerView recyclerView;
    /**
     * The Parcelable from the "KEY_VEHICLE" extra. It is null when the launching Intent lacks that
     * extra.
     */
    private ModelVehicle vehicle;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        context = this;
        initView();
        setUpToolbar();
        readVehicle();
        showResultInList();
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_history);
    }

    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        ((CustomTextView) findViewById(R.id.headet_text)).setText(getString(R.string.title_activity_vehicle_detail));

        // Back navigation is handled here, not in onOptionsItemSelected, which this class does not
        // override.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehicleDetailActivity.this.finish();
            }
        });

    }

    private void showResultInList() {
        // Without a vehicle no adapter is set, so the list stays empty rather than failing.
        if (vehicle != null) {

            // The adapter receives the whole vehicle and builds the history rows from it. The rows
            // are laid out top to bottom, not reversed.
            HistoryAdapter historyAdapter = new HistoryAdapter(context, vehicle);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(historyAdapter);
        }
    }

    private void readVehicle() {
        vehicle = getIntent().getParcelableExtra("KEY_VEHICLE");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vehicle_detail, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
