/*
 * Stand-in for Flipboard bottomsheet-commons' com.flipboard.bottomsheet.commons.BottomSheetFragment
 * (the library can't be had here): a support fragment that show() puts in a given container.
 */
package com.flipboard.bottomsheet.commons;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A fragment shown as a sheet.
 */
public class BottomSheetFragment extends Fragment {

    /**
     * Shows this fragment in the view with id bottomSheetLayoutId, in place of the sheet shown
     * there before.
     */
    public void show(FragmentManager manager, int bottomSheetLayoutId) {
        manager.beginTransaction().replace(bottomSheetLayoutId, this).commit();
    }
}
