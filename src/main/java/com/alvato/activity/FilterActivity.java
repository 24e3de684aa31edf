/*
 * Shows one filter category at a time inside a single container and saves the user's choices. Five
 * tab-like text views each call switchFilterFragments, which swaps in that category's fragment and
 * keeps a reference to it in a field. Apply builds a Filter from every fragment referenced so far
 * and hands it to FilterPreference. Clear asks FilterPreference to wipe what it has stored. The
 * toolbar back arrow and the system back key both close the screen with the same slide-right
 * animation.
 */
package com.alvato.activity;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvato.R;
import com.alvato.customView.CustomTextView;
import com.alvato.fragment.BrandFragment;
import com.alvato.fragment.DaysFragment;
import com.alvato.fragment.PriceFragment;
import com.alvato.fragment.ServicesFragment;
import com.alvato.fragment.TypeFragment;
import com.alvato.model.Filter;
import com.alvato.preference.FilterPreference;
import com.alvato.utility.FilterFragments;
import com.alvato.utility.Utils;

public class FilterActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;

    private Toolbar mToolbar;
    private ActionBar actionBar;

    private TextView tvBrand;
    private TextView tvPrice;
    private TextView tvServices;
    private TextView tvDays;
    private TextView tvType;

    private Button btnClearFilter;
    private Button btnApply;

    /**
     * Category currently on screen; every branch of switchFilterFragments updates it right after
     * the replace.
     */
    private FilterFragments currentFragment;

    /**
     * Each stays null until its category has been opened once; getFilter treats null as "never
     * opened" and skips that category.
     */
    private Fragment brandFragment;
    private Fragment priceFragment;
    private Fragment servicesFragment;
    private Fragment daysFragment;
    private Fragment typeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // Must be set before the next calls, because switchFilterFragments passes this context to
        // Utils.replaceFragment.
        context = this;
        initView();
        setUpToolbar();
        // Brand is shown first, so brandFragment is already non-null once onCreate returns.
        switchFilterFragments(FilterFragments.BRAND_FRAGMENT);
    }

    private void initView() {
        tvBrand = (TextView) findViewById(R.id.tv_brand);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvServices = (TextView) findViewById(R.id.tv_services);
        tvDays = (TextView) findViewById(R.id.tv_days);
        tvType = (TextView) findViewById(R.id.tv_type);

        btnClearFilter = (Button) findViewById(R.id.btn_clear_filters);
        btnApply = (Button) findViewById(R.id.btn_apply);

        // All seven views share this activity as their listener, and onClick tells them apart by
        // view id.
        tvBrand.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
        tvServices.setOnClickListener(this);
        tvDays.setOnClickListener(this);
        tvType.setOnClickListener(this);
        btnClearFilter.setOnClickListener(this);
        btnApply.setOnClickListener(this);
    }

    private void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        // Only returns the toolbar-backed bar because setSupportActionBar ran first.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);

        // The built-in title is turned off above, so the heading text goes into this custom view
        // instead.
        CustomTextView headet_text = (CustomTextView) findViewById(R.id.headet_text);
        headet_text.setText(getString(R.string.filter));

        /*set navigation for actionbar back button*/
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the exit uses the slide-right animations, matching
                // onBackPressed.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Gets the category's fragment from its getInstance, replaces whatever is in
     * fragment_container_filter, then records the reference and the current category. For example,
     * tapping tv_price stores the returned fragment in priceFragment and sets currentFragment to
     * PRICE_FRAGMENT.
     */
    private void switchFilterFragments(FilterFragments filterFragments) {
        switch (filterFragments) {
            case BRAND_FRAGMENT:
                brandFragment = BrandFragment.getInstance();
                Utils.replaceFragment(context, brandFragment, R.id.fragment_container_filter);
                currentFragment = FilterFragments.BRAND_FRAGMENT;
                break;
            case PRICE_FRAGMENT:
                priceFragment = PriceFragment.getInstance();
                Utils.replaceFragment(context, priceFragment, R.id.fragment_container_filter);
                currentFragment = FilterFragments.PRICE_FRAGMENT;
                break;
            case SERVICES_FRAGMENT:
                servicesFragment = ServicesFragment.getInstance();
                Utils.replaceFragment(context, servicesFragment, R.id.fragment_container_filter);
                currentFragment = FilterFragments.SERVICES_FRAGMENT;
                break;
            case DAYS_FRAGMENT:
                daysFragment = DaysFragment.getInstance();
                Utils.replaceFragment(context, daysFragment, R.id.fragment_container_filter);
                currentFragment = FilterFragments.DAYS_FRAGMENT;
                break;
            case TYPE_FRAGMENT:
                typeFragment = TypeFragment.getInstance();
                Utils.replaceFragment(context, typeFragment, R.id.fragment_container_filter);
                currentFragment = FilterFragments.TYPE_FRAGMENT;
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vehicle_detail, menu);
        // Returning true makes the inflated menu appear in the toolbar.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_brand:
                switchFilterFragments(FilterFragments.BRAND_FRAGMENT);
                break;

            case R.id.tv_price:
                switchFilterFragments(FilterFragments.PRICE_FRAGMENT);
                break;

            case R.id.tv_services:
                switchFilterFragments(FilterFragments.SERVICES_FRAGMENT);
                break;

            case R.id.tv_days:
                switchFilterFragments(FilterFragments.DAYS_FRAGMENT);
                break;

            case R.id.tv_type:
                switchFilterFragments(FilterFragments.TYPE_FRAGMENT);
                break;

            case R.id.btn_clear_filters:
                // This branch changes only the stored preference; the fragment fields and what
                // they hold are left as they are.
                boolean isCleared = FilterPreference.getInstance(context).clearPreference();
                if (isCleared) {
                    // On success the stored filter is read back as JSON and logged.
                    Log.d("FilterActivity", "" + FilterPreference.getInstance(context).getFilterInJson());
                    Toast.makeText(context, "Filter cleared", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Filter not cleared, please try again", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_apply:
                // getFilter runs first and reads the selections from the fragments; only a
                // successful save shows the success toast.
                boolean isSaved = FilterPreference.getInstance(context).savePreference(getFilter());
                if (isSaved) {
                    Log.d("FilterActivity", "" + FilterPreference.getInstance(context).getFilterInJson());
                    Toast.makeText(context, "Filter applied successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Filter not applied, please try again", Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }

    /**
     * Copies the selection of each opened category into a new Filter. If the user opened only
     * Brand and Price, just setListBrands and setListPrices are called; the days, types and
     * services setters never run, so those values stay at whatever Filter starts with.
     */
    private Filter getFilter() {
        Filter filter = new Filter();

        if (brandFragment != null) {
            filter.setListBrands(((BrandFragment) brandFragment).getSelectedBrands());
        }

        if (priceFragment != null) {
            filter.setListPrices(((PriceFragment) priceFragment).getSelectedPrices());
        }

        if (daysFragment != null) {
            filter.setListDays(((DaysFragment) daysFragment).getSelectedDays());
        }

        if (typeFragment != null) {
            filter.setListTypes(((TypeFragment) typeFragment).getSelectedType());
        }

        if (servicesFragment != null) {
            filter.setListServices(((ServicesFragment) servicesFragment).getSelectedServices());
        }

        return filter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the closing transition slides to the right.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
