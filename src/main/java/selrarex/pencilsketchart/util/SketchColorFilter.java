/*
 * Blends the photo with the gray pencil sketch in multiply mode, channel by channel, into a new
 * opaque bitmap; the input is only read and the constructor's arguments are unused.
 */
package selrarex.pencilsketchart.util;

import android.graphics.Bitmap;

import selrarex.pencilsketchart.SketchEffectActivity;
import selrarex.pencilsketchart.filter.util.AndroidUtils;

/**
 * Pencil over the photo: the photo's colours multiplied by the pencil sketch.
 */
public class SketchColorFilter {

    public SketchColorFilter(SketchEffectActivity activity, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] photo = AndroidUtils.bitmapToIntArray(bitmap);
        int[] sketch = AndroidUtils.bitmapToIntArray(new SecondSketchFilter().getSimpleSketch(bitmap));
        for (int i = 0; i < photo.length; i++) {
            int pixel = 0xff000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                // Multiply: white in the sketch keeps the photo's colour and black makes black;
                // for example 200 * 128 / 255 = 100.
                pixel |= (((photo[i] >> shift) & 0xff) * ((sketch[i] >> shift) & 0xff) / 255) << shift;
            }
            photo[i] = pixel;
        }
        return Bitmap.createBitmap(photo, width, height, Bitmap.Config.ARGB_8888);
    }
}
