package selrarex.pencilsketchart.util;

public class FilterForStackBlur {
    // The blur radius in pixels.
    public int blurValue;

    /**
     * Blurs the ARGB pixels in place, rows and then columns, the way a stack blur does: the
     * offsets -r to r weigh 1, 2, .., r + 1, .., 2, 1. Pixels past an edge are taken from the
     * edge, and alpha is kept.
     */
    public void makeItBlur(int[] pixels, int width, int height) {
        blurLines(pixels, width, height, 1, width);
        blurLines(pixels, height, width, width, 1);
    }

    // Blurs `lines` lines of `length` pixels, `step` apart in the array, each line `lineStep`
    // after the one before.
    private void blurLines(int[] pixels, int length, int lines, int step, int lineStep) {
        int r = blurValue;
        int divisor = (r + 1) * (r + 1);
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[l * lineStep + i * step];
            }
            for (int i = 0; i < length; i++) {
                int red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int p = line[Math.max(0, Math.min(length - 1, i + k))];
                    int weight = r + 1 - Math.abs(k);
                    red += weight * ((p >> 16) & 0xff);
                    green += weight * ((p >> 8) & 0xff);
                    blue += weight * (p & 0xff);
                }
                pixels[l * lineStep + i * step] = (line[i] & 0xff000000) | (red / divisor << 16)
                        | (green / divisor << 8) | blue / divisor;
            }
        }
    }
}
