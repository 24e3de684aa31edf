/*
 * Builds a checklist of fixed service names for a filter screen, ticks the ones already saved in
 * FilterPreference, and returns the ticked ones on request. getInstance shares one instance until
 * onDetach clears it. onCreate takes the activity as context before onCreateView builds the list
 * and its adapter, so getSelectedServices works only after the view has been created.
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

public class ServicesFragment extends Fragment {

    private RecyclerView recyclerViewServices;
    private FilterOptionsAdapter recyclerAdapter;

    /**
     * The array order is the row order. Each name is matched exactly against the saved list, so a
     * saved entry with different spelling or case stays unticked.
     */
    private String[] services = {"Washing", "Break Repairing", "Painting",
            "Puncture", "Oiling", "Tyre/Tube Repairing",
            "Modification"};

    private List<FilterItem> listServices;

    private static ServicesFragment servicesFragment;
    private Context context;

    /**
     * Returns one static instance, so every caller gets the same fragment and the same fields
     * until it is detached; the next call after that makes a new one.
     */
    public static ServicesFragment getInstance() {
        if (servicesFragment == null)
            servicesFragment = new ServicesFragment();
        return servicesFragment;
    }

    public ServicesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_options_list, container, false);
        initView(view);

        prepareServicesList();
        setOptionsRecyclerView(recyclerViewServices, listServices);

        return view;
    }

    private void initView(View view) {
        recyclerViewServices = (RecyclerView) view.findViewById(R.id.recycler_view_options);
    }

    private void prepareServicesList() {
        List<String> listSavedServices =
                FilterPreference.getInstance(context).getPreference().getListServices();

        listServices = new ArrayList<FilterItem>();


        for (int i = 0; i < services.length; i++) {
            FilterItem filterItem = new FilterItem();
            filterItem.setItemText(services[i]);

            // A null saved list leaves every row unticked. contains compares whole strings, so
            // matching is exact and case-sensitive.
            if (listSavedServices != null && listSavedServices.contains(services[i]))
                filterItem.setIsChecked(true);
            else
                filterItem.setIsChecked(false);

            listServices.add(filterItem);
        }
    }

    private void setOptionsRecyclerView(RecyclerView recyclerView, List<FilterItem> listServices) {

        // A new adapter is made on each onCreateView and replaces the previous one, which is the
        // one getSelectedServices reads.
        recyclerAdapter = new FilterOptionsAdapter(context, listServices);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);
    }

    public List<String> getSelectedServices() {
        // Returns whatever the current adapter reports as checked. recyclerAdapter stays null
        // until onCreateView has run.
        return recyclerAdapter.getSelectedItems();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static reference makes the next getInstance call build a fresh fragment
        // instead of handing out a detached one.
        servicesFragment = null;
    }

}
