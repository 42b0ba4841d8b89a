/*
 * Quantises each channel to evenly spaced values and spreads each pixel's rounding error onto
 * neighbours not yet visited, with weights 7, 3, 5 and 1 sixteenths. The work is done on three
 * separate int planes, so added error can push a value outside 0..255 until that pixel's own turn
 * clamps it.
 */
package selrarex.pencilsketchart.filter;

/**
 * Floyd-Steinberg error diffusion down to the given number of levels per channel: each channel on
 * its own with colour dither, else on the gray. With serpentine on, every other row is scanned
 * from right to left. Alpha is kept.
 */
public class DiffusionFilter {
    private int levels = 2;
    private boolean colorDither = true;
    private boolean serpentine = true;

    public void setLevels(int levels) {
        this.levels = levels;
    }

    public void setColorDither(boolean colorDither) {
        this.colorDither = colorDither;
    }

    public void setSerpentine(boolean serpentine) {
        this.serpentine = serpentine;
    }

    public int[] filter(int[] src, int width, int height) {
        // With colour dither the source is only read, because the channels are copied out before
        // any change.
        int[] pixels = colorDither ? src : new GrayscaleFilter().filter(src, width, height);
        int[][] channels = new int[3][width * height];
        for (int i = 0; i < pixels.length; i++) {
            for (int c = 0; c < 3; c++) {
                channels[c][i] = (pixels[i] >> (16 - 8 * c)) & 0xff;
            }
        }
        for (int y = 0; y < height; y++) {
            // On reversed rows the flipped direction still sends error ahead of the scan.
            boolean reverse = serpentine && y % 2 == 1;
            int direction = reverse ? -1 : 1;
            for (int k = 0; k < width; k++) {
                int x = reverse ? width - 1 - k : k;
                for (int[] channel : channels) {
                    // Clamping first keeps accumulated error from choosing a level outside 0..255.
                    int old = Math.max(0, Math.min(255, channel[y * width + x]));
                    // Rounds to the nearest of the levels values. With 2 levels, 100 gives
                    // round(0.39) = 0, so 0 with error 100, and 200 gives 1, so 255 with error
                    // -55; a levels value of 1 divides by zero.
                    int quantized = Math.round(old * (levels - 1) / 255f) * 255 / (levels - 1);
                    channel[y * width + x] = quantized;
                    int error = old - quantized;
                    // Each share is truncated toward zero, so the four shares can add up to less
                    // than the error, and the rest is dropped.
                    spread(channel, width, height, x + direction, y, error * 7 / 16);
                    spread(channel, width, height, x - direction, y + 1, error * 3 / 16);
                    spread(channel, width, height, x, y + 1, error * 5 / 16);
                    spread(channel, width, height, x + direction, y + 1, error / 16);
                }
            }
        }
        int[] dst = new int[width * height];
        for (int i = 0; i < dst.length; i++) {
            dst[i] = (src[i] & 0xff000000) | (channels[0][i] << 16) | (channels[1][i] << 8) | channels[2][i];
        }
        return dst;
    }

    private static void spread(int[] channel, int width, int height, int x, int y, int error) {
        // Rows only move down, so no y >= 0 check is needed; shares that fall past the left, right
        // or bottom edge are dropped.
        if (x >= 0 && x < width && y < height) {
            channel[y * width + x] += error;
        }
    }
}
