/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (Play services can't
 * be had here): where the camera looks and how far it is zoomed.
 */
package com.google.android.gms.maps.model;

/**
 * Camera target and zoom level (0 shows the whole world).
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }

    /**
     * Builds a position; the zoom is 0.
     */
    public static final class Builder {
        private LatLng target;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, 0);
        }
    }
}
