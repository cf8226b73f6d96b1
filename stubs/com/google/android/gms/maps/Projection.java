// Stand-in for Google Play services' Projection: the maps client is served only as an AndroidX build, which this support-library app can neither compile nor host.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * A linear projection around the camera target, which sits at the centre of the view: at zoom z
 * one pixel spans 360 / (256 * 2^z) degrees on both axes.
 */
public final class Projection {
    private final LatLng target;
    private final double degreesPerPixel;
    private final int width, height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.degreesPerPixel = degreesPerPixel(zoom);
        this.width = width;
        this.height = height;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2.0) * degreesPerPixel,
                target.longitude + (point.x - width / 2.0) * degreesPerPixel);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(width / 2.0 + (location.longitude - target.longitude) / degreesPerPixel),
                (int) Math.round(height / 2.0 - (location.latitude - target.latitude) / degreesPerPixel));
    }
}
