/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Play services
 * can't be had here): a marker image, either a bitmap or a drawable resource.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A marker icon, made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * Shows this image in view (the stand-in map's own use).
     */
    public void showIn(ImageView view) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(resourceId);
        }
    }
}
