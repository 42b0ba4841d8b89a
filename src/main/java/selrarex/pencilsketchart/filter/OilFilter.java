/*
 * For each pixel it scans the window clipped at the edges, sorts each neighbour by r + g + b into
 * levels bins, and outputs the mean colour of the fullest bin. The four bin arrays are allocated
 * once and cleared for each pixel, so each pixel costs about a window's worth of reads plus four
 * passes over levels.
 */
package selrarex.pencilsketchart.filter;

import java.util.Arrays;

/**
 * Oil painting: each pixel takes the mean colour of the most common intensity level in the square
 * of the given range around it. Alpha is kept.
 */
public class OilFilter {
    private int levels = 256;
    private int range = 3;

    public void setLevels(int levels) {
        this.levels = levels;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int[] filter(int[] src, int width, int height) {
        int[] dst = new int[width * height];
        int[] count = new int[levels];
        int[] red = new int[levels];
        int[] green = new int[levels];
        int[] blue = new int[levels];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Arrays.fill(count, 0);
                Arrays.fill(red, 0);
                Arrays.fill(green, 0);
                Arrays.fill(blue, 0);
                for (int yy = Math.max(0, y - range); yy <= Math.min(height - 1, y + range); yy++) {
                    for (int xx = Math.max(0, x - range); xx <= Math.min(width - 1, x + range); xx++) {
                        int p = src[yy * width + xx];
                        int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                        // r + g + b is at most 765, so the level stays below levels.
                        int level = (r + g + b) * levels / 768;
                        count[level]++;
                        red[level] += r;
                        green[level] += g;
                        blue[level] += b;
                    }
                }
                // On a tie the lower level wins, because only a strictly larger count replaces
                // best.
                int best = 0;
                for (int level = 1; level < levels; level++) {
                    if (count[level] > count[best]) {
                        best = level;
                    }
                }
                // count[best] is at least 1, because the window always holds the pixel itself, so
                // the division cannot be by zero.
                dst[y * width + x] = (src[y * width + x] & 0xff000000) | (red[best] / count[best] << 16)
                        | (green[best] / count[best] << 8) | blue[best] / count[best];
            }
        }
        return dst;
    }
}
