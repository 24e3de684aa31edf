/*
 * onCreate parses the services array once and inflates one row per entry. Each CheckBox goes into
 * checkBoxes at the same index as its service. onClick serves both buttons and tells them apart
 * only by view id. It walks checkBoxes in order and maps each ticked index back to services to
 * take its service_id. If the data extra's JSON can't be parsed, the array is empty: no rows
 * appear and either button only shows the selection prompt.
 */
package com.alvato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.utility.MyDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a centre's services (extra "data" = {"services":[…]}) with a tick box each. Book now and
 * book later open BookNow with "flag" "bn" or "bl", "service_centre_id" and "services_list", the
 * ticked service ids joined by commas.
 */
public class SelectServices extends AppCompatActivity implements View.OnClickListener {
    Context context;
    /**
     * Index i here is the service behind checkBoxes index i; onClick depends on the two staying in
     * step.
     */
    JSONArray services;
    ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_services);
        context = this;

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        ((CustomTextView) findViewById(R.id.headet_text)).setText(getIntent().getExtras().getString("center_name"));

        try {
            // Bad JSON or a missing services key falls back to an empty array, so the screen still
            // opens.
            services = new JSONObject(getIntent().getExtras().getString("data")).getJSONArray("services");
        } catch (JSONException e) {
            services = new JSONArray();
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.services_container);
        for (int i = 0; i < services.length(); i++) {
            // optString gives an empty string for a missing name or description, so such a row
            // shows blank text.
            JSONObject service = services.optJSONObject(i);
            // Inflated with the container as parent but not attached, so it takes the container's
            // layout params; addView then attaches it once.
            View row = getLayoutInflater().inflate(R.layout.row_select_service, container, false);
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.service_check);
            checkBox.setText(service.optString("service_name"));
            ((CustomTextView) row.findViewById(R.id.service_desc)).setText(service.optString("service_desc"));
            checkBoxes.add(checkBox);
            container.addView(row);
        }
        CustomTextView bookNow = (CustomTextView) findViewById(R.id.btn_book_now);
        bookNow.setText(getString(R.string.book_now));
        bookNow.setOnClickListener(this);
        CustomTextView bookLater = (CustomTextView) findViewById(R.id.btn_book_later);
        bookLater.setText(getString(R.string.book_Later));
        bookLater.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Example: with service ids 4, 7 and 9 and the first and third boxes ticked, ids becomes
        // "4,9"; a comma goes before every id but the first.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                if (ids.length() > 0) ids.append(",");
                ids.append(services.optJSONObject(i).optString("service_id"));
            }
        }
        // Nothing ticked means no booking: the prompt shows and no screen opens.
        if (ids.length() == 0) {
            MyDialog.iPhone("Please select at least one service.", context);
            return;
        }
        Intent intent = new Intent(context, BookNow.class);
        // Any view other than btn_book_now counts as book later.
        intent.putExtra("flag", v.getId() == R.id.btn_book_now ? "bn" : "bl");
        // The centre id is passed on unchanged from this screen's own extras.
        intent.putExtra("service_centre_id", getIntent().getExtras().getString("service_centre_id"));
        intent.putExtra("services_list", ids.toString());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
