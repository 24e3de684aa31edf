/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion (Play services can't
 * be had here): the bounds a Projection shows.
 */
package com.google.android.gms.maps.model;

/**
 * The part of the world in view.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
