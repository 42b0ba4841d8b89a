package selrarex.pencilsketchart.filter;

/**
 * The image less its gaussian blur, around mid-gray: flat areas come out gray (128) and edges
 * stand out. Alpha is kept.
 */
public class HighPassFilter extends GaussianFilter {

    @Override
    public int[] filter(int[] src, int width, int height) {
        int[] dst = super.filter(src, width, height);
        for (int i = 0; i < dst.length; i++) {
            dst[i] = (src[i] & 0xff000000) | (highPass(src[i], dst[i], 16) << 16)
                    | (highPass(src[i], dst[i], 8) << 8) | highPass(src[i], dst[i], 0);
        }
        return dst;
    }

    private static int highPass(int pixel, int blurred, int shift) {
        return Math.max(0, Math.min(255, ((pixel >> shift) & 0xff) - ((blurred >> shift) & 0xff) + 128));
    }
}
