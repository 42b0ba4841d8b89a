package selrarex.pencilsketchart.filter;

/**
 * Turns each colour channel c into 255 - c. Alpha is kept.
 */
public class InvertFilter {

    public int[] filter(int[] src, int width, int height) {
        int[] dst = new int[width * height];
        for (int i = 0; i < dst.length; i++) {
            dst[i] = src[i] ^ 0x00ffffff;
        }
        return dst;
    }
}
