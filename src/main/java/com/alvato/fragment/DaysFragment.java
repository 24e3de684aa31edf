/*
 * Shows the seven weekdays as checkable filter options in a RecyclerView, pre-checking the days
 * already saved in the filter preference. The list is rebuilt on every view creation from the
 * saved filter, and the adapter built from it holds the current checks. getSelectedDays reads
 * those checks and works only after onCreateView has created the adapter.
 */
package com.alvato.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvato.Adapters.FilterOptionsAdapter;
import com.alvato.R;
import com.alvato.model.Filter;
import com.alvato.model.FilterItem;
import com.alvato.preference.FilterPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * DaysFragment extends Fragment and shows the list of Days.
 */

public class DaysFragment extends Fragment {

    /**
     * One shared instance until it is detached. Every getInstance call meanwhile returns the same
     * fragment, so its adapter and selections are reused.
     */
    private static DaysFragment daysFragment;

    private RecyclerView recyclerViewDays;
    private FilterOptionsAdapter recyclerAdapter;

    private List<FilterItem> listDays;

    private Context context;

    /**
     * Saved days must equal these texts exactly, so "monday" saved in lowercase would not check
     * the Monday row.
     */
    private String[] days = {
            "Monday",
            "Tuesday",
            "Wednesday",
            "Thursday",
            "Friday",
            "Saturday",
            "Sunday"
    };

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public DaysFragment(){}

    /**
     * Returns the current shared instance, creating one when none exists.
     */
    public static DaysFragment getInstance(){

        if (daysFragment == null)
            daysFragment = new DaysFragment();

        return daysFragment;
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
        // The list must be built before the adapter is created from it on the next line.
        prepareDaysList();
        setOptionsRecyclerView( recyclerViewDays, listDays);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the shared reference makes the next getInstance build a new fragment.
        daysFragment = null;
    }

    private void initView(View view) {

        recyclerViewDays = (RecyclerView)view.findViewById(R.id.recycler_view_options);
    }

    private void prepareDaysList(){

        // Read here only for logging; the saved days are fetched from the preference on the next
        // line.
        Filter filter = FilterPreference.getInstance(context).getPreference();
        Log.d("Checking","filter: "+filter);
        // May be null when no days are stored; the loop checks for that before calling contains.
        List<String> listSavedDays = FilterPreference.getInstance(context).getPreference().getListDays();
        Log.d("Checking","listSavedDays: "+listSavedDays);
        listDays = new ArrayList<>();

        for (int i = 0 ; i < days.length; ++i){
            FilterItem filterItem = new FilterItem();
            filterItem.setItemText(days[i]);
            Log.d("Checking" , "Item at " + i + ": " + days[i]);
            // A day is checked only when its exact name is in the saved list; otherwise it is
            // unchecked.
            if ((listSavedDays != null) && listSavedDays.contains(days[i])) {
                Log.d("Checking" , days[i] + " is in list");
                filterItem.setIsChecked(true);
            } else
                filterItem.setIsChecked(false);

            listDays.add(filterItem);
        }
    }

    private void setOptionsRecyclerView(RecyclerView recyclerView, List<FilterItem> listDays) {

        // The adapter keeps the check state that getSelectedDays later reads back.
        recyclerAdapter = new FilterOptionsAdapter(context, listDays);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);
    }

    public List<String> getSelectedDays(){
        // recyclerAdapter is set only in onCreateView, so calling this earlier throws a
        // NullPointerException.
        return recyclerAdapter.getSelectedItems();
    }
}
