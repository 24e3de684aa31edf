/*
 * Lists filter options, each with a checkbox, and keeps a list of the checked option texts in step
 * with each toggle. The constructor seeds that list from options already checked, binding restores
 * each checkbox from its item, and the listener writes every change back to both the item and the
 * list. getSelectedItems hands out the list itself, not a copy.
 */
package com.alvato.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alvato.R;
import com.alvato.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class FilterOptionsAdapter extends RecyclerView.Adapter<FilterOptionsAdapter.FilterViewHolder> {
    private Context context;
    private List<FilterItem> listFilterOptions;
    /**
     * Holds item texts, not items. Two options with the same text each add their own entry, and
     * remove(Object) drops only one entry per uncheck.
     */
    private List<String> listSelectedItems;

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        View view;
        TextView tvFilterText;

        FilterViewHolder(View view) {
            super(view);
            this.tvFilterText = (TextView) view.findViewById(R.id.tv_option);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }

    public FilterOptionsAdapter(Context context, List<FilterItem> listFilterOptions) {
        this.listFilterOptions = listFilterOptions;
        this.context = context;
        // Starts with the items that arrive already checked, so saved ticks are kept on apply.
        this.listSelectedItems = new ArrayList<>();
        for (FilterItem filterItem : listFilterOptions) {
            if (filterItem.isChecked()) {
                this.listSelectedItems.add(filterItem.getItemText());
            }
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FilterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_filter_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder filterViewHolder, int position) {
        FilterItem filterItem = this.listFilterOptions.get(position);
        // A recycled holder still carries the previous item's listener; drop it before restoring the state
        filterViewHolder.checkBox.setOnCheckedChangeListener(null);
        // A null item leaves the row's text and checkbox as the recycled view had them.
        if (filterItem != null) {
            if (filterItem.getItemText() != null) {
                filterViewHolder.tvFilterText.setText(filterItem.getItemText());
            } else {
                // A missing text shows "-" so the row is never blank.
                filterViewHolder.tvFilterText.setText("-");
            }
            if (filterItem.isChecked()) {
                filterViewHolder.checkBox.setChecked(true);
            } else {
                filterViewHolder.checkBox.setChecked(false);
            }
        }
        // The listener is attached only after setChecked, so restoring the state does not fire it
        // and add the text a second time.
        setOnClickListeners(filterViewHolder, filterItem);
    }

    @Override
    public int getItemCount() {
        return this.listFilterOptions.size();
    }

    private void setOnClickListeners(FilterViewHolder filterViewHolder, final FilterItem filterItem) {
        filterViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writing back to the item lets a recycled row restore the right state when it is
                // bound again.
                filterItem.setIsChecked(isChecked);
                if (isChecked) {
                    FilterOptionsAdapter.this.listSelectedItems.add(filterItem.getItemText());
                } else {
                    FilterOptionsAdapter.this.listSelectedItems.remove(filterItem.getItemText());
                }
            }
        });
    }

    /**
     * Callers get the live list, so later toggles show up in a list they already hold.
     */
    public List<String> getSelectedItems() {
        return this.listSelectedItems;
    }
}
