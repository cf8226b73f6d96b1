// Stand-in for Google Play services' BitmapDescriptor: the maps client is served only as an AndroidX build, which this support-library app can neither compile nor host.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** A marker icon: a drawable resource or a bitmap. */
public final class BitmapDescriptor {
    private final int resId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    void applyTo(ImageView view) {
        if (bitmap != null) view.setImageBitmap(bitmap);
        else view.setImageResource(resId);
    }
}
