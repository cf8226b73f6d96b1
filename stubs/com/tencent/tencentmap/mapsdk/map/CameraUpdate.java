// Stand-in for the Tencent raster map SDK's CameraUpdate: the raster map SDK is not served (Maven Central has only the vector SDK, under other packages).
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;
    final float zoomBy;
    final Point focus;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding, float zoomBy, Point focus) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
        this.zoomBy = zoomBy;
        this.focus = focus;
    }
}
