/*
 * Shows a fixed list of model names as checkable filter options in a RecyclerView, pre-checking
 * those already saved in the filter preference. The options are built fresh on each view creation,
 * so the checks reflect the saved filter, not earlier unsaved taps. getSelectedBrands reads the
 * current checks from the adapter and so needs onCreateView to have run first.
 */
package com.alvato.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvato.Adapters.FilterOptionsAdapter;
import com.alvato.R;
import com.alvato.model.FilterItem;
import com.alvato.preference.FilterPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * BrandFragment extends Fragment and shows the list of Brands.
 */

public class BrandFragment extends Fragment {


    private RecyclerView recyclerViewBrands;
    private List<FilterItem> listBrands;

    /**
     * One shared instance until it is detached. Every getInstance call meanwhile returns the same
     * fragment, so its adapter and selections are reused.
     */
    private static BrandFragment brandFragment;
    private FilterOptionsAdapter recyclerAdapter;

    private Context context;

    /**
     * One row per string, including the entry that holds two names; saved brands must equal these
     * texts exactly to be pre-checked.
     */
    private String[] brands = {
            "Honda Accord",
            "Honda Amaze, Honda Brio",
            "Honda City",
            "Audo A3",
            "Mahindra Scorpio",
            "Hyundai i10",
            "Hyundai i10 Grand",
            "Mahindra Bulero"
    } ;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public BrandFragment(){}

    public static BrandFragment getInstance(){
        if (brandFragment == null)
            brandFragment = new BrandFragment();

        return brandFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_options_list, container, false);

        initView(view);
        // The list must exist before the adapter is built from it on the next line.
        prepareBrandsList();
        setOptionsRecyclerView( recyclerViewBrands, listBrands);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the shared reference makes the next getInstance build a new fragment.
        brandFragment = null;
    }

    private void initView(View view) {

        recyclerViewBrands = (RecyclerView)view.findViewById(R.id.recycler_view_options);
    }

    private void prepareBrandsList(){

        // The saved list may be null when nothing is stored; that case is checked in the loop.
        List<String> listSavedBrands = FilterPreference.getInstance(context).getPreference().getListBrands();
        listBrands = new ArrayList<>();

        for (int i = 0 ; i < brands.length; ++i){
            FilterItem filterItem = new FilterItem();
            filterItem.setItemText(brands[i]);
            // Exact string match, e.g. a saved "Honda City" checks the row "Honda City" but not
            // "Honda Amaze, Honda Brio".
            if ((listSavedBrands != null) && listSavedBrands.contains(brands[i]))
                filterItem.setIsChecked(true);
            else
                filterItem.setIsChecked(false);

            listBrands.add(filterItem);
        }
    }

    private void setOptionsRecyclerView(RecyclerView recyclerView, List<FilterItem> listBrands) {

        recyclerAdapter = new FilterOptionsAdapter(context, listBrands);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // Rows have a fixed count here, so the RecyclerView need not re-measure when item contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);
    }

    public List<String> getSelectedBrands(){
        // recyclerAdapter is set only in onCreateView, so calling this earlier throws a
        // NullPointerException.
        return recyclerAdapter.getSelectedItems();
    }
}
