/*
 * Reads the centre once from the intent and fills every view from its getters. The image loads
 * through AQuery, and the same rating string drives both the bar and its text view.
 */
package com.alvato.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.androidquery.AQuery;
import com.alvato.R;
import com.alvato.customView.CustomRatingBar;
import com.alvato.customView.CustomTextView;
import com.alvato.model.ServiceCentre;

/**
 * Shows the centre parcelled as "KEY_SERVICE_CENTRE": picture, name, address, owner, rating and
 * response rate, the fields a ServiceCentre keeps through a Parcel.
 */
public class ServiceCentreDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_centre_details);
        // Must be read before the header text is set, since the title is the centre's name.
        ServiceCentre centre = getIntent().getParcelableExtra("KEY_SERVICE_CENTRE");

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        ((CustomTextView) findViewById(R.id.headet_text)).setText(centre.getName());

        // AQuery's image call with memory and file caching on and no target width; R.drawable.hd
        // is the fallback picture if the load fails.
        new AQuery(this).id(R.id.details_image).image(centre.getImage_url(), true, true, 0, R.drawable.hd);
        ((CustomTextView) findViewById(R.id.details_name)).setText(centre.getName());
        ((CustomTextView) findViewById(R.id.details_address)).setText(centre.getAddress());
        ((CustomTextView) findViewById(R.id.details_owner)).setText(getString(R.string.details_owner, centre.getOwner()));
        ((CustomRatingBar) findViewById(R.id.details_rating_bar)).setRating(Float.parseFloat(centre.getRating()));
        ((CustomTextView) findViewById(R.id.details_rating)).setText(centre.getRating());
        ((CustomTextView) findViewById(R.id.details_response)).setText(getString(R.string.details_response, centre.getResponse()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow runs back, and returning true marks the item handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
