package com.alvato.customView;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A progress dialog shown while a request runs. All instances share one dialog, so a loading
 * call while it shows reuses it and one dismiss closes it.
 */
public class MyLoading {

    private static ProgressDialog dialog;

    public void loading(String message, Activity activity) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(activity);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Closes the shared dialog if it is showing; the message is not used.
     */
    public void dismiss_loading(String message, Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
