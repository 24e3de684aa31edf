/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (Play
 * services can't be had here): registration hands out an id made once for this install.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this install its push registration id.
 */
public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * The registration id: a random UUID made on the first call and kept in the "gcm" preferences,
     * so every later call returns the same one.
     */
    public String register(String... senderIds) {
        SharedPreferences preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("registration_id", id).apply();
        }
        return id;
    }
}
