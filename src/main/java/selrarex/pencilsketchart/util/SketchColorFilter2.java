package selrarex.pencilsketchart.util;

import android.graphics.Bitmap;

import selrarex.pencilsketchart.SketchEffectActivity;
import selrarex.pencilsketchart.filter.InvertFilter;
import selrarex.pencilsketchart.filter.util.AndroidUtils;

/**
 * Coloured pencils: each colour channel dodged by its own blurred negative, so that flat areas
 * come out white and the strokes keep the photo's colours.
 */
public class SketchColorFilter2 {

    public SketchColorFilter2(SketchEffectActivity activity, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] photo = AndroidUtils.bitmapToIntArray(bitmap);
        int[] sketch = new InvertFilter().filter(photo, width, height);
        FilterForStackBlur blur = new FilterForStackBlur();
        blur.blurValue = 6;
        blur.makeItBlur(sketch, width, height);
        RandomColorBalance.getColorRGB(photo, sketch, width, height);
        return Bitmap.createBitmap(sketch, width, height, Bitmap.Config.ARGB_8888);
    }
}
