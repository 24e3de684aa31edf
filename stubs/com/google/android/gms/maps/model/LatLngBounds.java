/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds (Play services can't
 * be had here): a latitude/longitude rectangle.
 */
package com.google.android.gms.maps.model;

/**
 * The rectangle from southwest to northeast, edges included.
 */
public final class LatLngBounds {
    private final LatLng southwest;
    private final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }
}
