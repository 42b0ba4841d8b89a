// Stand-in for the GPUImage library's sketch filter, computed on the CPU rather than in a shader:
// the gray image's edge strength (Sobel) at each pixel, inverted, so edges come out dark on white.
package selrarex.pencilsketchart.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

import selrarex.pencilsketchart.filter.GrayscaleFilter;
import selrarex.pencilsketchart.filter.util.AndroidUtils;

public class GPUImageSketchFilter {

    Bitmap applyTo(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] gray = new GrayscaleFilter().filter(AndroidUtils.bitmapToIntArray(source), w, h);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int tl = at(gray, w, h, x - 1, y - 1), t = at(gray, w, h, x, y - 1), tr = at(gray, w, h, x + 1, y - 1);
                int l = at(gray, w, h, x - 1, y), r = at(gray, w, h, x + 1, y);
                int bl = at(gray, w, h, x - 1, y + 1), b = at(gray, w, h, x, y + 1), br = at(gray, w, h, x + 1, y + 1);
                int gx = tr + 2 * r + br - tl - 2 * l - bl;
                int gy = bl + 2 * b + br - tl - 2 * t - tr;
                int value = 255 - Math.min(255, (int) Math.sqrt(gx * gx + gy * gy));
                pixels[y * w + x] = Color.rgb(value, value, value);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    // The gray value at (x, y), with coordinates past an edge clamped to it.
    private static int at(int[] gray, int w, int h, int x, int y) {
        return gray[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))] & 0xff;
    }
}
