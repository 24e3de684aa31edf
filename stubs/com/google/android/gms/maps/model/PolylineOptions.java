/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.PolylineOptions (Play services
 * can't be had here): the stand-in map draws no lines, so the options are accepted and dropped.
 */
package com.google.android.gms.maps.model;

/**
 * A line to add with GoogleMap.addPolyline.
 */
public final class PolylineOptions {

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions add(LatLng point) {
        return this;
    }
}
