package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

public class XhdpiDensityTransformation extends fv {
    public XhdpiDensityTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap a(dp pool, Bitmap toTransform,
                               int outWidth, int outHeight) {
        Bitmap transformedBitmap = toTransform;
        if (toTransform.getDensity() != 320) {
            Float density = toTransform.getDensity() / 320.0F;
            transformedBitmap =
                    Bitmap.createScaledBitmap(toTransform, (int) (toTransform.getWidth() * density),
                            (int) (density * toTransform.getHeight()), true);
            toTransform.recycle();
        }
        return transformedBitmap;
    }

    @Override
    public String getId() {
        return "fixXHDPIDensity()";
    }
}
