// Stand-in for Google Play services' Polyline: the maps client is served only as an AndroidX build, which this support-library app can neither compile nor host.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.PlainMapDrawing;
import com.google.android.gms.maps.Projection;

import java.util.Collection;

/** A line kept in the map's list of lines, which the map view draws under its markers. */
public final class Polyline {
    private final PolylineOptions options;
    private final Collection<Polyline> lines;
    private final View map;

    public Polyline(PolylineOptions options, Collection<Polyline> lines, View map) {
        this.options = options;
        this.lines = lines;
        this.map = map;
        lines.add(this);
        map.invalidate();
    }

    public void remove() {
        lines.remove(this);
        map.invalidate();
    }

    /** Through its points as the map projects them, in its colour and width. */
    public void draw(Canvas canvas, Projection projection) {
        PlainMapDrawing.line(canvas, options.getPoints(), projection::toScreenLocation, options.color, options.width);
    }
}
