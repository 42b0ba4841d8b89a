/*
 * Turns Android bitmaps into the int[] pixel arrays that the filters take and return.
 */
package selrarex.pencilsketchart.filter.util;

import android.graphics.Bitmap;

public class AndroidUtils {

    // The bitmap's ARGB pixels, row after row.
    public static int[] bitmapToIntArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
