/*
 * A Glide transformation that rescales a bitmap by its density divided by 320, and returns bitmaps
 * already at 320 unchanged. The requested outWidth and outHeight and the pool are not used.
 */
package unnamed;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import android.content.Context;
import android.graphics.Bitmap;

public class XhdpiDensityTransformation extends BitmapTransformation {
    public XhdpiDensityTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                               int outWidth, int outHeight) {
        Bitmap transformedBitmap = toTransform;
        // Example: density 480 gives factor 1.5, so 100x100 becomes 150x150, and density 160
        // halves the size.
        if (toTransform.getDensity() != 320) {
            Float density = toTransform.getDensity() / 320.0F;
            transformedBitmap =
                    Bitmap.createScaledBitmap(toTransform, (int) (toTransform.getWidth() * density),
                            (int) (density * toTransform.getHeight()), true);
        }
        return transformedBitmap;
    }

    @Override
    public String getId() {
        // Glide uses this fixed ID to tell this transformation's results apart in its cache.
        return "fixXHDPIDensity()";
    }
}
