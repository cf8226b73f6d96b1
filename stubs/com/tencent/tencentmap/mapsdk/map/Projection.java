// Stand-in for the Tencent raster map SDK's Projection: the raster map SDK is not served (Maven Central has only the vector SDK, under other packages).
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;

/**
 * A linear projection around the map centre, which sits at the centre of the view: at zoom z one
 * pixel spans 360 / (256 * 2^z) degrees on both axes.
 */
public final class Projection {
    private final LatLng center;
    private final double degreesPerPixel;
    private final int width, height;

    Projection(LatLng center, float zoom, int width, int height) {
        this.center = center;
        this.degreesPerPixel = degreesPerPixel(zoom);
        this.width = width;
        this.height = height;
    }

    static double degreesPerPixel(float zoom) {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(center.getLatitude() - (point.y - height / 2.0) * degreesPerPixel,
                center.getLongitude() + (point.x - width / 2.0) * degreesPerPixel);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(width / 2.0 + (location.getLongitude() - center.getLongitude()) / degreesPerPixel),
                (int) Math.round(height / 2.0 - (location.getLatitude() - center.getLatitude()) / degreesPerPixel));
    }
}
