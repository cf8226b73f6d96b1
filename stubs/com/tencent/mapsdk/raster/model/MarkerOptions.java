// Stand-in for the Tencent raster map SDK's MarkerOptions: the raster map SDK is not served (Maven Central has only the vector SDK, under other packages).
package com.tencent.mapsdk.raster.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float alpha = 1f;
    float anchorU = 0.5f, anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
