package selrarex.pencilsketchart.filter;

/**
 * Puts each pixel's luminance in all three colour channels. Alpha is kept.
 */
public class GrayscaleFilter {

    // Each filter call brings the size with it, so there is nothing to keep here.
    public void setDimensions(int width, int height) {
    }

    public int[] filter(int[] src, int width, int height) {
        int[] dst = new int[width * height];
        for (int i = 0; i < dst.length; i++) {
            int p = src[i];
            // The weights 77, 151 and 28 add up to 256, near 0.299, 0.587 and 0.114.
            int luminance = (((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 151 + (p & 0xff) * 28) >> 8;
            dst[i] = (p & 0xff000000) | (luminance << 16) | (luminance << 8) | luminance;
        }
        return dst;
    }
}
