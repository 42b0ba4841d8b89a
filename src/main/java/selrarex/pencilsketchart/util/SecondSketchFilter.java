package selrarex.pencilsketchart.util;

import android.graphics.Bitmap;

import selrarex.pencilsketchart.filter.GaussianFilter;
import selrarex.pencilsketchart.filter.GrayscaleFilter;
import selrarex.pencilsketchart.filter.InvertFilter;
import selrarex.pencilsketchart.filter.util.AndroidUtils;

public class SecondSketchFilter {

    /**
     * The gray pencil sketch: gray, invert, gaussian blur, then the colour dodge of the gray by
     * the blurred negative. The bitmap is left as it is.
     */
    public Bitmap getSimpleSketch(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] gray = new GrayscaleFilter().filter(AndroidUtils.bitmapToIntArray(bitmap), width, height);
        GaussianFilter blur = new GaussianFilter();
        blur.setRadius(5);
        int[] sketch = blur.filter(new InvertFilter().filter(gray, width, height), width, height);
        RandomColorBalance.getColorRGB(gray, sketch, width, height);
        return Bitmap.createBitmap(sketch, width, height, Bitmap.Config.ARGB_8888);
    }
}
