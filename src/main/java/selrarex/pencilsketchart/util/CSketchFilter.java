package selrarex.pencilsketchart.util;

import android.graphics.Bitmap;

import selrarex.pencilsketchart.SketchEffectActivity;
import selrarex.pencilsketchart.filter.GrayscaleFilter;
import selrarex.pencilsketchart.filter.InvertFilter;
import selrarex.pencilsketchart.filter.OilFilter;
import selrarex.pencilsketchart.filter.util.AndroidUtils;

/**
 * Crayon: the photo painted in oil, then dodged by the blurred negative of its gray, so that its
 * colours come out bright between dark strokes.
 */
public class CSketchFilter {

    public CSketchFilter(SketchEffectActivity activity, ActivityHandler activityHandler) {
    }

    public Bitmap getSketchFromBH(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] photo = AndroidUtils.bitmapToIntArray(bitmap);
        OilFilter oil = new OilFilter();
        oil.setLevels(16);
        oil.setRange(2);
        int[] paint = oil.filter(photo, width, height);
        int[] sketch = new InvertFilter().filter(new GrayscaleFilter().filter(photo, width, height), width, height);
        FilterForStackBlur blur = new FilterForStackBlur();
        blur.blurValue = 4;
        blur.makeItBlur(sketch, width, height);
        RandomColorBalance.getColorRGB(paint, sketch, width, height);
        return Bitmap.createBitmap(sketch, width, height, Bitmap.Config.ARGB_8888);
    }
}
