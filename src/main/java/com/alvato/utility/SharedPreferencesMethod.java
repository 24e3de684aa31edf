/*
 * Wraps the default SharedPreferences in typed getters and setters with plain string keys. The
 * constants name keys shared with other classes, such as the current vehicle that logout clears.
 * Every write goes through apply, so readers in this process see the new value at once while the
 * disk write happens later.
 */
package com.alvato.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings and session values in the default shared preferences. An
 * unset key reads as "", false or 0.
 */
public class SharedPreferencesMethod {

    public static final String MY_CURRENT_LAT = "MY_CURRENT_LAT";
    public static final String MY_CURRENT_LNG = "MY_CURRENT_LNG";
    public static final String MY_VEHICLE_ID = "MY_VEHICLE_ID";
    public static final String MY_VEHICLE_NAME = "MY_VEHICLE_NAME";
    public static final String MY_VEHICLE_PIC = "MY_VEHICLE_PIC";
    public static final String VEHICLE_REG_NO = "VEHICLE_REG_NO";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        // A null value here stores null for the key, and getString then returns null rather than
        // "".
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Doubles are kept as the long holding their bits, so no precision is lost.
     */
    public static double getDoubleSharedPreferences(Context context, String key) {
        // An unset key gives the long 0, whose bits are the double 0.0, so a missing latitude
        // reads as 0.0 rather than failing.
        return Double.longBitsToDouble(preferences(context).getLong(key, 0));
    }

    public static void setDoubleSharedPreference(Context context, String key, double value) {
        // doubleToLongBits keeps every bit, so 22.7196 reads back exactly, which a float would not
        // do.
        preferences(context).edit().putLong(key, Double.doubleToLongBits(value)).apply();
    }

    public static long getLongSharedPreferences(Context context, String key) {
        // A key written as a double reads back here as its raw bits, so each key must keep one
        // type.
        return preferences(context).getLong(key, 0);
    }

    public static void setLongSharedPreference(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).apply();
    }

    /**
     * All keys are removed in one edit and applied together. A key that was never set is skipped,
     * and passing no keys applies an empty edit.
     */
    public static void remove(Context context, String... keys) {
        SharedPreferences.Editor editor = preferences(context).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
