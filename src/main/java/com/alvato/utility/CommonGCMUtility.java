package com.alvato.utility;

import android.content.Context;
import android.content.Intent;

/**
 * Shared GCM steps: keeping the registration id and passing GCM status texts on as a broadcast.
 */
public class CommonGCMUtility {

    private static final String DISPLAY_MESSAGE_ACTION = "com.alvato.DISPLAY_MESSAGE";
    private static final String EXTRA_MESSAGE = "message";

    /**
     * Keeps the id where the OTP step reads it to send as device_token.
     */
    public static void registrationSuccess(Context context, String registrationId) {
        SharedPreferencesMethod.setString(context, "gcm_registration_id", registrationId);
    }

    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
