/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory (Play
 * services can't be had here): marker icons from a bitmap or a drawable resource.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes BitmapDescriptors.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
