/*
 * Collects every stroke into one Path and redraws after each handled touch, with an optional
 * bitmap stretched under it. The touch handler and quadTo share lastX and lastY, the last finger
 * point, so each new curve starts where the previous event left off. Moves are smoothed by curving
 * through the midpoints between successive points.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: draws the finger's path in black on white. A signature saved earlier can be shown
 * under new strokes with setBitmap; clear wipes both.
 */
public class SignatureView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private float lastX, lastY;

    public SignatureView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Five density-independent pixels, so at density 2 the line is 10 px wide.
        paint.setStrokeWidth(5f * getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void clear() {
        bitmap = null;
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // The null source rectangle takes the whole bitmap and scales it to fill the view, so
            // its aspect ratio follows the view's.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture halfway through a stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                // a tap leaves a dot
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched into this event are replayed in order, so a fast stroke still
                // bends instead of cutting a straight chord.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    quadTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                quadTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Other actions are not consumed, and the view is not redrawn for them.
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private void quadTo(float x, float y) {
        // The previous point becomes the control point and the curve ends halfway to the new one:
        // with last (0,0) and new (10,4), it ends at (5,2). The second half is drawn by the next
        // call, or by lineTo on ACTION_UP.
        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
        lastX = x;
        lastY = y;
    }
}
