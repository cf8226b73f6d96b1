// Stand-in for the Tencent raster map SDK's CameraUpdateFactory: the raster map SDK is not served (Maven Central has only the vector SDK, under other packages).
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0, 0, null);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, Float.NaN, bounds, padding, 0, null);
    }

    /** Zooms by the amount, keeping the point under focus (the centre when null) in place. */
    public static CameraUpdate zoomBy(float amount, Point focus) {
        return new CameraUpdate(null, Float.NaN, null, 0, amount, focus);
    }
}
