// Stand-in for the Tencent raster map SDK's Marker: the raster map SDK is not served (Maven Central has only the vector SDK, under other packages).
package com.tencent.mapsdk.raster.model;

import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A marker is an icon view inside the map view; the map places it at its position, pivoted (and
 * rotated) around its anchor. No info window is drawn: the title is only kept.
 */
public final class Marker {
    private final ImageView view;
    private LatLng position;
    private String title;

    public Marker(MarkerOptions options, ImageView view) {
        this.view = view;
        this.position = options.position;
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
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }

    public void remove() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
