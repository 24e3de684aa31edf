/*
 * Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (Play services can't be had
 * here): the stand-in map has no gestures, compass or buttons, so these settings change nothing.
 */
package com.google.android.gms.maps;

/**
 * Map controls settings, accepted and ignored.
 */
public class UiSettings {

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
