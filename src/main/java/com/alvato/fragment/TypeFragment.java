/*
 * Builds a checklist of three fixed type names for a filter screen, ticks those already saved in
 * FilterPreference, and returns the ticked ones on request. getInstance shares one instance until
 * onDetach clears it. onCreate stores the activity as context, which onCreateView then uses to
 * read the saved types and build the adapter, so getSelectedType works only after the view exists.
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
 * A simple {@link Fragment} subclass.
 */
public class TypeFragment extends Fragment {

    private RecyclerView recyclerViewTypes;
    private FilterOptionsAdapter recyclerAdapter;

    /**
     * The array order is the row order. Each name must match a saved entry exactly, case included,
     * to start ticked.
     */
    private String[] types = {"Gold", "Silver", "Premium"};

    private List<FilterItem> listTypes;
    private static TypeFragment typeFragment;
    private Context context;

    public TypeFragment() {
        // Required empty public constructor
    }

    /**
     * Returns one static instance, so every caller gets the same fragment and the same fields
     * until it is detached; the next call after that makes a new one.
     */
    public static TypeFragment getInstance() {
        if (typeFragment == null)
            typeFragment = new TypeFragment();
        return typeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_options_list, container, false);
        initView(view);

        prepareTypesList();
        setOptionsRecyclerView(recyclerViewTypes, listTypes);

        return view;
    }

    private void initView(View view) {
        recyclerViewTypes = (RecyclerView) view.findViewById(R.id.recycler_view_options);
    }

    private void prepareTypesList() {
        List<String> listSavedTypes = FilterPreference.getInstance(context).getPreference().getListTypes();

        listTypes = new ArrayList<FilterItem>();
        for (int i = 0; i < types.length; i++) {
            FilterItem filterItem = new FilterItem();
            filterItem.setItemText(types[i]);

            // A null saved list leaves all three rows unticked.
            if (listSavedTypes != null && listSavedTypes.contains(types[i]))
                filterItem.setIsChecked(true);
            else
                filterItem.setIsChecked(false);

            listTypes.add(filterItem);
        }
    }

    private void setOptionsRecyclerView(RecyclerView recyclerView, List<FilterItem> listTypes) {

        // Each onCreateView replaces the adapter, so getSelectedType always reads the one behind
        // the latest view.
        recyclerAdapter = new FilterOptionsAdapter(context, listTypes);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);
    }

    public List<String> getSelectedType() {
        // recyclerAdapter stays null until onCreateView has run, so this must not be called before
        // the view exists.
        return recyclerAdapter.getSelectedItems();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the static reference here means the next getInstance call creates a new
        // fragment with fresh fields.
        typeFragment = null;
    }
}
