package unnamed;

import android.view.MotionEvent;

/**
 * Touches on a map wrapped in a TouchableMapLayout.
 */
public interface MapTouchListener {
    void onMapTouchDown();

    void onMapTouchMove(MotionEvent ev);

    void onMapTouchUp();

    void onTwoFingerTap();

    /**
     * @return true when the listener has handled the double tap
     */
    boolean onDoubleTap();
}
