// Stand-in for the Tencent raster map SDK's MapView: the raster map SDK is not served (Maven Central has only the vector SDK, under other packages).
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.Polyline;

/**
 * The plain map's view: it places each marker's icon view by the projection, and draws the map's
 * polylines under the markers and the shown info windows over them.
 */
public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this);
    private final UiSettings uiSettings = new UiSettings();

    public MapView(Context context) {
        super(context);
    }

    public TencentMap getMap() {
        return map;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(map.center, map.zoom, getWidth(), getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Projection projection = getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                Point p = projection.toScreenLocation(((Marker) child.getTag()).getPosition());
                child.setTranslationX(p.x - child.getPivotX());
                child.setTranslationY(p.y - child.getPivotY());
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Projection projection = getProjection();
        for (Polyline line : map.polylines) line.draw(canvas, projection);
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i).getTag() instanceof Marker) ((Marker) getChildAt(i).getTag()).drawInfoWindow(canvas);
    }

    /** The plain map keeps no state across instances and runs no renderer to pause. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
