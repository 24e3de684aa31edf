package com.alvato.utility;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

/**
 * Small helpers shared by screens.
 */
public class Utils {

    /**
     * Puts the fragment into the container of the activity that context is.
     */
    public static void replaceFragment(Context context, Fragment fragment, int containerId) {
        ((Activity) context).getFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .commit();
    }
}
