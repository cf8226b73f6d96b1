// Stand-in for Google Play services' GoogleMap: the maps client is served only as an AndroidX build, which this support-library app can neither compile nor host.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map without tiles: a FrameLayout holding one icon view per marker, placed by a linear
 * projection around the camera target, and drawing the polylines under the markers and the shown
 * info windows over them; the camera is kept in memory.
 */
public final class GoogleMap {
    final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                Projection projection = getProjection();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child.getTag() instanceof Marker) {
                        android.graphics.Point p = projection.toScreenLocation(((Marker) child.getTag()).getPosition());
                        child.setTranslationX(p.x - child.getPivotX());
                        child.setTranslationY(p.y - child.getPivotY());
                    }
                }
                invalidate();
            }

            @Override
            protected void dispatchDraw(Canvas canvas) {
                Projection projection = getProjection();
                for (Polyline line : polylines) line.draw(canvas, projection);
                super.dispatchDraw(canvas);
                for (int i = 0; i < getChildCount(); i++)
                    if (getChildAt(i).getTag() instanceof Marker) ((Marker) getChildAt(i).getTag()).drawInfoWindow(canvas);
            }
        };
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Projection getProjection() {
        return new Projection(target, zoom, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2, (b.southwest.longitude + b.northeast.longitude) / 2);
            // Before layout the view is 0 wide, so only the target moves and the zoom stays as it
            // was, whereas Google's map throws IllegalStateException for a bounds update at that
            // point.
            if (view.getWidth() > 2 * update.padding && view.getHeight() > 2 * update.padding) {
                double span = Math.max(Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude), 1e-6);
                int pixels = Math.min(view.getWidth(), view.getHeight()) - 2 * update.padding;
                zoom = (float) Math.max(2, Math.min(21, Math.log(360.0 * pixels / (256.0 * span)) / Math.log(2)));
            }
        } else {
            if (update.target != null) target = update.target;
            if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        }
        view.requestLayout();
    }

    /** The plain map moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        final Marker marker = new Marker(options, icon);
        icon.setOnClickListener(v -> {
            // The listener's return value is ignored, so a click never centres the camera or opens
            // an info window, whereas Google's map does both when the listener returns false.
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

    /** Without tiles the map has loaded as soon as it is shown: the callback comes on the main thread. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The flag is only stored: no my-location dot or button is drawn, unlike Google's map.
        myLocationEnabled = enabled;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
