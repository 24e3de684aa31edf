/*
 * Reads the stored code once in onCreate and puts it on screen, and every tap on the share view
 * builds the message from that same value. The toolbar's up arrow acts as back.
 */
package com.alvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.utility.SharedPreferencesMethod;

/**
 * Shows the user's referral code, saved at login under "USERREFFERCODE", and shares it as text.
 */
public class ReferAndEarnActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        // The toolbar becomes the action bar with its title hidden, so the header view set below
        // carries the screen's heading, and the home button shows the back drawable.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        ((CustomTextView) findViewById(R.id.headet_text)).setText(getString(R.string.refer_header));

        // Final so the click listener can capture it; a code saved after this point only shows
        // once the screen is created again.
        final String code = SharedPreferencesMethod.getString(this, "USERREFFERCODE");
        ((CustomTextView) findViewById(R.id.refer_code)).setText(code);
        findViewById(R.id.refer_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with a text/plain type offers the text to any app that takes plain
                // text; the code fills the first format argument of refer_share_text.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.refer_share_text, code));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow; it runs back, and returning true marks the
        // item handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
