// Stand-in for the Tencent raster map SDK's Polyline: the raster map SDK is not served (Maven Central has only the vector SDK, under other packages).
package com.tencent.mapsdk.raster.model;

import java.util.Collection;

/** A line kept in the map's list of lines; it is not drawn. */
public final class Polyline {
    private final Collection<Polyline> lines;

    public Polyline(PolylineOptions options, Collection<Polyline> lines) {
        this.lines = lines;
        lines.add(this);
    }

    public void remove() {
        lines.remove(this);
    }
}
