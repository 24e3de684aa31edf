package com.alvato.utility;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a plain message with a single OK button that closes it.
 */
public class MyDialog {

    public static void iPhone(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
