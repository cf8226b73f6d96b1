/*
 * A Tencent MapView that runs its own pinch and double-tap zoom ahead of the map's touch handling.
 * Each event goes first to a scale detector and then to a double-tap detector. Double-tap animates
 * a one-level zoom around the point from setFocus. Pinch applies small zoom steps taken from
 * changes in horizontal finger span. While a pinch is active, or when the double-tap detector
 * consumes an event, the event is kept from the underlying map.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

public class GestureMapView extends MapView
{
    /**
     * Screen point that both zoom gestures centre on; it is passed to zoomBy unchanged, even when
     * setFocus was never called.
     */
    private Point focusPoint;

    public void setFocus(Point p)
    {
        focusPoint = p;
    }

    public GestureMapView(Context context)
    {
        super(context);
        // The listener fields are instance initializers, so they already exist when this runs
        // right after super returns.
        initGestures(context);
    }

    private void initGestures(Context context)
    {
        gestureDetector = new GestureDetectorCompat(context, doubleTapListener);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        map = getMap();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {

        // Called before the consumed check, so the scale detector sees every event of a pinch,
        // including events this method swallows.
        scaleDetector.onTouchEvent(ev);

        // The double-tap detector is the left operand of ||, so it is always called too; scaling
        // only decides whether a non-double-tap event is withheld from the map.
        boolean gestureConsumed = gestureDetector.onTouchEvent(ev) || scaling;
        if (gestureConsumed) return true;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return super.onTouchEvent(ev);
    }

    private final GestureDetector.SimpleOnGestureListener doubleTapListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            map.animateCamera(CameraUpdateFactory.zoomBy(1, focusPoint));
            return true;
        }
    };

    private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Starting span for the first onScale step; each step then measures against the
            // previous step, not against the pinch start.
            previousSpan = getCurrentSpanX(detector);
            scaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float currentSpan = getCurrentSpanX(detector);
            // Example: previous span 200 px and current 220 px give scale 1.1, scaleDiff 0.1, then
            // 0.2 after doubling, so the camera zooms in 0.2 levels; a zero previous span gives a
            // zero step.
            float scale = previousSpan > 0.0F ? currentSpan / previousSpan : 1.0F;
            float scaleDiff = scale - 1.0F;
            scaleDiff *= 2;
            map.moveCamera(CameraUpdateFactory.zoomBy(scaleDiff, focusPoint));

            // Saved so the next step only zooms by the change since this one.
            previousSpan = currentSpan;
            return true;

        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            // Cleared so later touches reach the map again.
            scaling = false;
            super.onScaleEnd(detector);
        }

        private float previousSpan;
    };

    /**
     * getCurrentSpanX needs API level 11; the annotation only covers that call for lint.
     */
    @TargetApi(11)
    public static float getCurrentSpanX(ScaleGestureDetector detector)
    {
        return detector.getCurrentSpanX();
    }

    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    private TencentMap map;
    private boolean scaling;
}
