/*
 * A 3x3 convolution over packed ARGB ints: each output channel is the kernel-weighted sum of its
 * neighbourhood, clamped to 0..255.
 */
package selrarex.pencilsketchart.filter;

/**
 * The 3x3 bump convolution: a relief that keeps the colours. Pixels past an edge are taken from
 * the edge, and alpha is kept.
 */
public class BumpFilter {
    /**
     * Row-major weights that sum to 1, so a flat area keeps its colour, and a brightness step
     * toward the lower right is pushed further apart.
     */
    private static final int[] KERNEL = {-1, -1, 0, -1, 1, 1, 0, 1, 1};

    public int[] filter(int[] src, int width, int height) {
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int red = 0, green = 0, blue = 0;
                for (int k = 0; k < KERNEL.length; k++) {
                    // k % 3 - 1 and k / 3 - 1 give the column and row offsets from -1 to 1; for
                    // example k = 5 gives (+1, 0), with weight 1.
                    int xx = Math.max(0, Math.min(width - 1, x + k % 3 - 1));
                    int yy = Math.max(0, Math.min(height - 1, y + k / 3 - 1));
                    int p = src[yy * width + xx];
                    red += KERNEL[k] * ((p >> 16) & 0xff);
                    green += KERNEL[k] * ((p >> 8) & 0xff);
                    blue += KERNEL[k] * (p & 0xff);
                }
                dst[y * width + x] = (src[y * width + x] & 0xff000000) | (clamp(red) << 16)
                        | (clamp(green) << 8) | clamp(blue);
            }
        }
        return dst;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
