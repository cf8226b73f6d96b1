/*
 * Each event goes first to a GestureDetector for double taps, then to a switch that notifies
 * listeners, and finally to the wrapped map, shifted if a centre is set. The pinch state (zooming,
 * twoFingerMoved, twoFingerDownTime, twoFingerStartSpan) is set when the second finger lands. It
 * is read on move, on a finger lifting, and on the final up or cancel.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a map view and reports the touches on it: down, move, up, a two-finger tap, a double tap,
 * and the start and end of a pinch. Once a centre point is set, a pinch is passed on to the map as
 * if made around that point (the fingers' midpoint is moved there), so the map zooms about the
 * pinned centre instead of between the fingers.
 */
public class TouchableMapLayout extends FrameLayout {

    public interface ZoomListener {
        void onZoomStart();

        void onZoomEnd();
    }

    /**
     * Listeners are called in the order they were added, and none are ever removed.
     */
    private final List<MapTouchListener> touchListeners = new ArrayList<>();
    private final List<ZoomListener> zoomListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private Point center;
    private boolean zooming;
    private boolean twoFingerMoved;
    private long twoFingerDownTime;
    private float twoFingerStartSpan;

    public TouchableMapLayout(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The double tap counts as handled if any listener returns true, but |= never
                // short-circuits, so every listener still hears it.
                boolean handled = false;
                for (MapTouchListener listener : touchListeners) {
                    handled |= listener.onDoubleTap();
                }
                return handled;
            }
        });
    }

    public void addTouchEventListener(MapTouchListener listener) {
        touchListeners.add(listener);
    }

    public void addZoomListener(ZoomListener listener) {
        zoomListeners.add(listener);
    }

    public void setCenterCoordinates(Point center) {
        this.center = center;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (MapTouchListener listener : touchListeners) {
                    listener.onMapTouchDown();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts the tap timing and span, so a third finger does
                // not restart them.
                if (ev.getPointerCount() == 2) {
                    twoFingerDownTime = ev.getEventTime();
                    twoFingerMoved = false;
                    twoFingerStartSpan = span(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() >= 2) {
                    // A pinch starts once the span has changed by more than the touch slop. With a
                    // slop of 16 px, a change from 200 to 220 starts zooming, while a two-finger
                    // pan at constant span does not.
                    if (Math.abs(span(ev) - twoFingerStartSpan) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        twoFingerMoved = true;
                        if (!zooming) {
                            zooming = true;
                            for (ZoomListener listener : zoomListeners) {
                                listener.onZoomStart();
                            }
                        }
                    }
                }
                for (MapTouchListener listener : touchListeners) {
                    listener.onMapTouchMove(ev);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the lifting finger, so 2 means one of two fingers went
                // up. That counts as a tap only if the span never passed the slop and the fingers
                // were down less than the tap timeout.
                if (ev.getPointerCount() == 2 && !twoFingerMoved
                        && ev.getEventTime() - twoFingerDownTime < ViewConfiguration.getTapTimeout()) {
                    for (MapTouchListener listener : touchListeners) {
                        listener.onTwoFingerTap();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of a zoom is reported once, when the last finger lifts or the gesture is
                // cancelled.
                if (zooming) {
                    zooming = false;
                    for (ZoomListener listener : zoomListeners) {
                        listener.onZoomEnd();
                    }
                }
                for (MapTouchListener listener : touchListeners) {
                    listener.onMapTouchUp();
                }
                break;
        }
        // Every event with two or more fingers is shifted while a centre is set, not only pinch
        // moves.
        if (center != null && ev.getPointerCount() >= 2) {
            MotionEvent moved = MotionEvent.obtain(ev);
            float midX = (ev.getX(0) + ev.getX(1)) / 2;
            float midY = (ev.getY(0) + ev.getY(1)) / 2;
            // One offset moves every pointer alike, so the span is kept and only the midpoint
            // lands on the centre. Fingers at (100,300) and (300,300) with centre (540,960) shift
            // by (340,660).
            moved.offsetLocation(center.x - midX, center.y - midY);
            boolean handled = super.dispatchTouchEvent(moved);
            // The copy from obtain is recycled here, and the original event stays unchanged for
            // the caller.
            moved.recycle();
            return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses pointers 0 and 1 only: (0,0) and (30,40) give 50.
     */
    private static float span(MotionEvent ev) {
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
