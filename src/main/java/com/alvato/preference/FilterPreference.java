package com.alvato.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvato.model.Filter;
import com.google.gson.Gson;

/**
 * Keeps the applied Filter as JSON in its own shared preferences file.
 */
public class FilterPreference {

    private static final String KEY_FILTER = "filter";
    private static FilterPreference filterPreference;
    private final SharedPreferences preferences;

    private FilterPreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("filter_preference", Context.MODE_PRIVATE);
    }

    public static FilterPreference getInstance(Context context) {
        if (filterPreference == null) {
            filterPreference = new FilterPreference(context);
        }
        return filterPreference;
    }

    /**
     * The stored Filter, or an empty one (every list null) when none is stored.
     */
    public Filter getPreference() {
        Filter filter = new Gson().fromJson(getFilterInJson(), Filter.class);
        return filter == null ? new Filter() : filter;
    }

    /**
     * Returns whether the write reached storage.
     */
    public boolean savePreference(Filter filter) {
        return preferences.edit().putString(KEY_FILTER, new Gson().toJson(filter)).commit();
    }

    public boolean clearPreference() {
        return preferences.edit().remove(KEY_FILTER).commit();
    }

    /**
     * The stored JSON, or null when none is stored.
     */
    public String getFilterInJson() {
        return preferences.getString(KEY_FILTER, null);
    }
}
