// Stand-in for the Tencent raster map SDK's TencentMap: the raster map SDK is not served (Maven Central has only the vector SDK, under other packages).
package com.tencent.tencentmap.mapsdk.map;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polyline;
import com.tencent.mapsdk.raster.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map without tiles: its MapView holds one icon view per marker, placed by a linear
 * projection around the map centre, and draws the polylines kept here; the camera is kept in memory.
 */
public final class TencentMap {
    private final MapView view;
    final List<Polyline> polylines = new ArrayList<>();
    LatLng center = new LatLng(39.9087, 116.3975);
    float zoom = 2f;
    private OnMarkerClickListener onMarkerClickListener;

    TencentMap(MapView view) {
        this.view = view;
    }

    public LatLng getMapCenter() {
        return center;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLng sw = update.bounds.getSouthwest(), ne = update.bounds.getNortheast();
            center = new LatLng((sw.getLatitude() + ne.getLatitude()) / 2, (sw.getLongitude() + ne.getLongitude()) / 2);
            if (view.getWidth() > 2 * update.padding && view.getHeight() > 2 * update.padding) {
                double span = Math.max(Math.max(ne.getLatitude() - sw.getLatitude(), ne.getLongitude() - sw.getLongitude()), 1e-6);
                int pixels = Math.min(view.getWidth(), view.getHeight()) - 2 * update.padding;
                zoom = clamp(Math.log(360.0 * pixels / (256.0 * span)) / Math.log(2));
            }
        } else if (update.zoomBy != 0) {
            android.graphics.Point focus = update.focus != null ? update.focus : new android.graphics.Point(view.getWidth() / 2, view.getHeight() / 2);
            LatLng fixed = view.getProjection().fromScreenLocation(focus);
            float newZoom = clamp(zoom + update.zoomBy);
            double scale = Math.pow(2, zoom - newZoom);
            center = new LatLng(fixed.getLatitude() - (fixed.getLatitude() - center.getLatitude()) * scale,
                    fixed.getLongitude() - (fixed.getLongitude() - center.getLongitude()) * scale);
            zoom = newZoom;
        } else {
            if (update.target != null) center = update.target;
            if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        }
        view.requestLayout();
    }

    private static float clamp(double zoom) {
        return (float) Math.max(2, Math.min(21, zoom));
    }

    /** The plain map moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        final Marker marker = new Marker(options, icon);
        icon.setOnClickListener(v -> {
            if (onMarkerClickListener != null) onMarkerClickListener.onMarkerClick(marker);
        });
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines, view);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** Without tiles the map has loaded as soon as it is shown: the listener is called on the main thread. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onMapLoaded);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
