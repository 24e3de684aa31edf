/*
 * Stand-in for Google Maps' com.google.android.gms.maps.MapFragment (Play services can't be had
 * here): a fragment whose view is a plain FrameLayout and whose getMap() drives it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Map fragment whose map is ready once its view exists.
 */
public class MapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /**
     * The map shown in this fragment's view, or null before the view is made.
     */
    public GoogleMap getMap() {
        return map;
    }
}
