/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (Play services can't be had
 * here): a marker shown as its icon view in the stand-in map.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

/**
 * A marker on the map, made by GoogleMap.addMarker.
 */
public final class Marker {
    private final ViewGroup parent;
    private final View icon;
    private LatLng position;

    public Marker(ViewGroup parent, View icon, LatLng position) {
        this.parent = parent;
        this.icon = icon;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * Takes the icon off the map; nothing happens if GoogleMap.clear already did.
     */
    public void remove() {
        parent.removeView(icon);
    }
}
