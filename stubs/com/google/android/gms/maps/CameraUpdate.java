/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (Play services can't be had
 * here): the camera position a move ends at.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory.
 */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
