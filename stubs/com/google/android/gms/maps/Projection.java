/*
 * Stand-in for Google Maps' com.google.android.gms.maps.Projection (Play services can't be had
 * here): a linear projection around the camera target, 256 pixels for the whole world's 360
 * degrees at zoom 0, doubling with each zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * What a view of the given size shows from the given camera, fixed when made.
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int width, int height) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
        double halfWidth = width / 2.0 * degreesPerPixel;
        double halfHeight = height / 2.0 * degreesPerPixel;
        LatLng target = camera.target;
        visibleRegion = new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - halfHeight, target.longitude - halfWidth),
                new LatLng(target.latitude + halfHeight, target.longitude + halfWidth)));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
