/*
 * Dithers the gray pencil sketch to black and white with Floyd-Steinberg and returns a new bitmap;
 * the input is only read and the constructor's arguments are unused.
 */
package selrarex.pencilsketchart.util;

import android.graphics.Bitmap;

import selrarex.pencilsketchart.SketchEffectActivity;
import selrarex.pencilsketchart.filter.DiffusionFilter;
import selrarex.pencilsketchart.filter.util.AndroidUtils;

/**
 * Grainy pencil: the pencil sketch dithered down to black and white dots.
 */
public class SketchFilter {

    public SketchFilter(SketchEffectActivity activity, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        DiffusionFilter grain = new DiffusionFilter();
        grain.setLevels(2);
        // The sketch is already gray, and gray (v, v, v) keeps luminance v, so the grayscale path
        // changes no tone.
        grain.setColorDither(false);
        int[] pixels = grain.filter(AndroidUtils.bitmapToIntArray(new SecondSketchFilter().getSimpleSketch(bitmap)), width, height);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
