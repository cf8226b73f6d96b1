/*
 * Slides a bottom panel, held in the view's tag, in or out as the driver scrolls the agreement.
 * onOverScrolled records whether the last vertical scroll hit an edge and at what offset;
 * onTouchEvent feeds every touch to a GestureDetector whose onScroll reads those values. A finger
 * moving up while the content sits at a non-zero clamped offset, which is the bottom edge, shows
 * the panel; a finger moving down by a pixel or more hides it. Normal WebView scrolling still
 * runs, because every event is also passed to super.
 */
package com.mivitra.taxidriver.client.feature.agreement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import unnamed.ScrollHelper;

public class AgreementWebView extends WebView {

    /**
     * Written only by onOverScrolled and read on the next onScroll, so the values are from the
     * scroll step just before.
     */
    private boolean clampedY = false;
    private float scrollY;
    private GestureDetector gestureDetector;

    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    return super.onDown(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // distanceY is the previous Y minus the current Y, so it is 1 or more when the
                    // finger moves up; scrollY of 0 would mean the top edge, so only a clamp at
                    // the bottom shows the panel, and only if it is hidden.
                    if (clampedY && distanceY >= 1 && scrollY != 0 && !((RelativeLayout)getTag()).isShown()) {
                        ScrollHelper.showFromBottom(getContext(), (RelativeLayout)getTag());
                    } else
                    if (distanceY <= -1 && ((RelativeLayout)getTag()).isShown()) {
                        ((RelativeLayout)getTag()).setVisibility(GONE);
                        // Visibility is set to GONE before the hide animation starts, so isShown
                        // becomes false at once and later scroll events in the same drag do not
                        // enter this branch again.
                        ScrollHelper.hideFromBottom(getContext(), (RelativeLayout)getTag());
                    }

                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            };

    public AgreementWebView(Context context) {
        super(context);
        initGestureDetector(context);
    }

    public AgreementWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector(context);
    }

    public AgreementWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // These values come from the WebView's own scroll handling and are kept for the gesture
        // listener.
        this.clampedY = clampedY;
        this.scrollY = scrollY;
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    private void initGestureDetector(Context context) {
        // Field initializers run before the rest of the constructor body, so gestureListener is
        // already set when all three constructors reach this call.
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored; super always handles the event, so scrolling and
        // link taps behave as in a plain WebView.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

}
