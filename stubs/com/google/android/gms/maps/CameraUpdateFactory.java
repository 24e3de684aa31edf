/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (Play services can't
 * be had here): the camera moves the app asks for.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Makes CameraUpdates.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(CameraPosition.fromLatLngZoom(target, zoom));
    }
}
