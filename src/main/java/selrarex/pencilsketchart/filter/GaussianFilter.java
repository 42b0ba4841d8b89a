package selrarex.pencilsketchart.filter;

/**
 * A gaussian blur of the given radius, rows first and then columns, with pixels past an edge
 * taken from the edge. Alpha is kept.
 */
public class GaussianFilter {
    private float radius;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int[] filter(int[] src, int width, int height) {
        float[] kernel = makeKernel();
        int[] columns = new int[width * height];
        int[] dst = new int[width * height];
        // Each pass blurs rows and writes them as columns, so the second pass blurs the columns and
        // turns the image back.
        blurAndTranspose(kernel, src, columns, width, height);
        blurAndTranspose(kernel, columns, dst, height, width);
        return dst;
    }

    // The weights for the offsets -ceil(radius) to ceil(radius), sigma radius / 3, adding up to 1.
    private float[] makeKernel() {
        int r = (int) Math.ceil(radius);
        float sigma = radius / 3;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int k = -r; k <= r; k++) {
            kernel[k + r] = (float) Math.exp(-(k * k) / (2 * sigma * sigma));
            sum += kernel[k + r];
        }
        for (int k = 0; k < kernel.length; k++) {
            kernel[k] /= sum;
        }
        return kernel;
    }

    private static void blurAndTranspose(float[] kernel, int[] in, int[] out, int width, int height) {
        int r = kernel.length / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int p = in[y * width + Math.max(0, Math.min(width - 1, x + k))];
                    red += kernel[k + r] * ((p >> 16) & 0xff);
                    green += kernel[k + r] * ((p >> 8) & 0xff);
                    blue += kernel[k + r] * (p & 0xff);
                }
                out[x * height + y] = (in[y * width + x] & 0xff000000) | ((int) (red + 0.5f) << 16)
                        | ((int) (green + 0.5f) << 8) | (int) (blue + 0.5f);
            }
        }
    }
}
