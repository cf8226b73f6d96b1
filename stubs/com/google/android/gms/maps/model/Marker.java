// Stand-in for Google Play services' Marker: the maps client is served only as an AndroidX build, which this support-library app can neither compile nor host.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.PlainMapDrawing;

/**
 * A marker is an icon view inside the map view; the map places it at its position, pivoted (and
 * rotated) around its anchor. Its info window, while shown, is its title, which the map draws
 * above its anchor on the icon.
 */
public final class Marker {
    private final ImageView view;
    private LatLng position;
    private String title;
    private boolean infoWindowShown;
    private final float infoWindowU, infoWindowV;

    public Marker(MarkerOptions options, ImageView view) {
        this.view = view;
        this.position = options.position;
        this.infoWindowU = options.infoWindowU;
        this.infoWindowV = options.infoWindowV;
        view.setTag(this);
        view.setAlpha(options.alpha);
        if (options.icon != null) options.icon.applyTo(view);
        else view.setImageResource(android.R.drawable.ic_menu_mylocation);
        final float u = options.anchorU, v = options.anchorV;
        view.addOnLayoutChangeListener((w, l, t, r, b, ol, ot, or, ob) -> {
            w.setPivotX(u * w.getWidth());
            w.setPivotY(v * w.getHeight());
        });
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.requestLayout();
    }

    public float getRotation() {
        return view.getRotation();
    }

    public void setRotation(float rotation) {
        view.setRotation(rotation);
    }

    public void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    public void setIcon(BitmapDescriptor icon) {
        icon.applyTo(view);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        redrawMap();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        redrawMap();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redrawMap();
    }

    /** The title of a shown info window, drawn by the map over its markers. */
    public void drawInfoWindow(Canvas canvas) {
        if (infoWindowShown && title != null) PlainMapDrawing.title(canvas, view, infoWindowU, infoWindowV, title);
    }

    private void redrawMap() {
        if (view.getParent() != null) ((View) view.getParent()).invalidate();
    }

    public void remove() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
