// The plain maps' own drawing, no SDK class: shared by the stand-ins for Google's map (GoogleMap) and Tencent's raster map (MapView).
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import java.util.function.Function;

/** A kept line under the markers, and the title of a shown info window above its marker. */
public final class PlainMapDrawing {
    private PlainMapDrawing() {
    }

    /** The line through the points as the map projects them, in its colour and width (pixels). */
    public static <T> void line(Canvas canvas, Iterable<T> points, Function<T, Point> project, int color, float width) {
        Path path = new Path();
        boolean first = true;
        for (T point : points) {
            Point p = project.apply(point);
            if (first) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
            first = false;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }

    /** The title in a white box with a grey edge, centred above the point (u, v) of the marker's icon. */
    public static void title(Canvas canvas, View icon, float u, float v, String title) {
        float density = icon.getResources().getDisplayMetrics().density, pad = 6 * density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14 * density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float x = icon.getX() + u * icon.getWidth(), bottom = icon.getY() + v * icon.getHeight();
        float half = paint.measureText(title) / 2 + pad, top = bottom - (metrics.descent - metrics.ascent) - 2 * pad;
        paint.setColor(Color.WHITE);
        canvas.drawRect(x - half, top, x + half, bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        canvas.drawRect(x - half, top, x + half, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title, x, bottom - pad - metrics.descent, paint);
    }
}
