/*
 * Puts the gray pencil sketch through the bump relief and returns a new bitmap; the input is only
 * read and the constructor's arguments are ignored.
 */
package selrarex.pencilsketchart.util;

import android.graphics.Bitmap;

import selrarex.pencilsketchart.SketchEffectActivity;
import selrarex.pencilsketchart.filter.BumpFilter;
import selrarex.pencilsketchart.filter.util.AndroidUtils;

/**
 * Pressed pencil: the pencil sketch with its strokes in relief.
 */
public class SketchFilter2 {

    public SketchFilter2(SketchEffectActivity activity, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The kernel's weights sum to 1, so flat white paper stays white and only the stroke edges
        // change.
        int[] pixels = new BumpFilter().filter(AndroidUtils.bitmapToIntArray(new SecondSketchFilter().getSimpleSketch(bitmap)), width, height);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
