/*
 * Parses the picture list once in onCreate. It inflates one ImageView per entry into the
 * container, in list order, and starts an AQuery load for each, so pictures fill in as they
 * arrive. Bad JSON or a missing center_pictures key gives an empty list and a screen with only the
 * title.
 */
package com.alvato.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.alvato.R;
import com.alvato.customView.CustomTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a centre's pictures, extra "data" = {"center_pictures":[{"image":"<url>"}]}, one under
 * another, with the "center_name" extra as title.
 */
public class ServiceCentreGallery extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_centre_gallery);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        ((CustomTextView) findViewById(R.id.headet_text)).setText(getIntent().getExtras().getString("center_name"));

        JSONArray pictures;
        try {
            pictures = new JSONObject(getIntent().getExtras().getString("data")).getJSONArray("center_pictures");
        } catch (JSONException e) {
            pictures = new JSONArray();
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.gallery_container);
        AQuery aq = new AQuery(this);
        for (int i = 0; i < pictures.length(); i++) {
            // Inflated against the container for its layout params, then added before its load
            // starts; the cast needs row_gallery_image's root to be an ImageView.
            ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.row_gallery_image, container, false);
            container.addView(image);
            // One AQuery serves every image, with memory and file caching on; R.drawable.hd is the
            // fallback picture, and a missing image key gives an empty url.
            aq.id(image).image(pictures.optJSONObject(i).optString("image"), true, true, 0, R.drawable.hd);
        }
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
