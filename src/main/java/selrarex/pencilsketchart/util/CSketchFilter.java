/*
 * Makes the crayon effect by chaining two pixel filters on the bitmap's ARGB array and wrapping
 * the result in a new ARGB_8888 bitmap; the input is only read. The constructor ignores its
 * arguments.
 */
package selrarex.pencilsketchart.util;

import android.graphics.Bitmap;

import selrarex.pencilsketchart.SketchEffectActivity;
import selrarex.pencilsketchart.filter.BumpFilter;
import selrarex.pencilsketchart.filter.OilFilter;
import selrarex.pencilsketchart.filter.util.AndroidUtils;

/**
 * Crayon: the photo painted in oil, its strokes pressed in relief, in the photo's colours.
 */
public class CSketchFilter {

    public CSketchFilter(SketchEffectActivity activity, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        OilFilter oil = new OilFilter();
        // 16 intensity bins over a 5x5 window (range 2) give broad flat patches for the bump pass
        // to outline.
        oil.setLevels(16);
        oil.setRange(2);
        int[] pixels = new BumpFilter().filter(oil.filter(AndroidUtils.bitmapToIntArray(bitmap), width, height), width, height);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
