// Stand-in for Google Play services' Polyline: the maps client is served only as an AndroidX build, which this support-library app can neither compile nor host.
package com.google.android.gms.maps.model;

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
