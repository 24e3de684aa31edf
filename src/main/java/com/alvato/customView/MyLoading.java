package com.alvato.customView;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A progress dialog shown while a request runs. Each instance keeps one dialog, so a later
 * loading call on the same instance reuses it.
 */
public class MyLoading {

    private ProgressDialog dialog;

    public void loading(String message, Activity activity) {
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Closes this instance's dialog if it is showing; the message is not used.
     */
    public void dismiss_loading(String message, Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
