package selrarex.pencilsketchart.util;

public class RandomColorBalance {

    /**
     * Writes the sketch into blurredNegative: each channel the colour dodge of the image by the
     * blurred negative, min(255, image * 256 / (255 - negative)), and 255 where the negative is
     * 255. Where the negative is the image's own, flat areas come out white and edges dark.
     */
    public static void getColorRGB(int[] image, int[] blurredNegative, int width, int height) {
        for (int i = 0; i < width * height; i++) {
            int pixel = 0xff000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int value = (image[i] >> shift) & 0xff;
                int negative = (blurredNegative[i] >> shift) & 0xff;
                pixel |= (negative == 255 ? 255 : Math.min(255, (value << 8) / (255 - negative))) << shift;
            }
            blurredNegative[i] = pixel;
        }
    }
}
