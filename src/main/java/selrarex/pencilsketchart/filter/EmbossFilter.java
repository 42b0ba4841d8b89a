package selrarex.pencilsketchart.filter;

/**
 * Takes the brightness as a height map and lights it from the upper left, 30 degrees above the
 * image: a gray relief in which flat areas come out mid-gray. Alpha is kept.
 */
public class EmbossFilter {
    private static final double LIGHT_X = -Math.cos(Math.toRadians(30)) / Math.sqrt(2);
    private static final double LIGHT_Y = LIGHT_X;
    private static final double LIGHT_Z = Math.sin(Math.toRadians(30));
    // The normal's upward part: the smaller it is, the steeper the relief.
    private static final int NORMAL_Z = 96;

    public int[] filter(int[] src, int width, int height) {
        int[] heightMap = new GrayscaleFilter().filter(src, width, height);
        int[] dst = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int left = heightMap[y * width + Math.max(0, x - 1)] & 0xff;
                int right = heightMap[y * width + Math.min(width - 1, x + 1)] & 0xff;
                int up = heightMap[Math.max(0, y - 1) * width + x] & 0xff;
                int down = heightMap[Math.min(height - 1, y + 1) * width + x] & 0xff;
                int nx = left - right;
                int ny = up - down;
                double shade = (nx * LIGHT_X + ny * LIGHT_Y + NORMAL_Z * LIGHT_Z)
                        / Math.sqrt(nx * nx + ny * ny + NORMAL_Z * NORMAL_Z);
                int value = (int) (255 * Math.max(0, shade));
                dst[y * width + x] = (src[y * width + x] & 0xff000000) | (value << 16) | (value << 8) | value;
            }
        }
        return dst;
    }
}
