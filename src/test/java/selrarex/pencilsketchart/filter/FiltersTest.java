/*
 * Checks the pixel filters on small ARGB arrays, each called as filter(pixels, width, height),
 * against exact pixels or relations between them: alpha kept, symmetry, allowed levels and
 * averages.
 */
package selrarex.pencilsketchart.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class FiltersTest {

    private static int[] flat(int size, int colour) {
        int[] pixels = new int[size];
        Arrays.fill(pixels, colour);
        return pixels;
    }

    @Test
    public void grayscaleAndInvertKeepAlphaAndTurnBack() {
        int[] src = {0xffff0000, 0x80ffffff, 0x00000000, 0xff102030};
        // Alpha passes through untouched, transparent and half-transparent pixels included; pure
        // red comes out as 0x4c in each channel.
        assertArrayEquals(new int[]{0xff4c4c4c, 0x80ffffff, 0x00000000, 0xff1c1c1c}, new GrayscaleFilter().filter(src, 2, 2));
        InvertFilter invert = new InvertFilter();
        int[] once = invert.filter(src, 2, 2);
        assertArrayEquals(new int[]{0xff00ffff, 0x80000000, 0x00ffffff, 0xffefdfcf}, once);
        // Inverting turns each colour channel into 255 minus itself and leaves alpha alone, so a
        // second pass restores the input exactly.
        assertArrayEquals(src, invert.filter(once, 2, 2));
    }

    @Test
    public void flatImageStaysFlatUnderTheBlurAndComesOutMidGrayUnderTheHighPass() {
        int[] src = flat(6 * 5, 0xff4080c0);
        GaussianFilter blur = new GaussianFilter();
        blur.setRadius(3);
        assertArrayEquals(src, blur.filter(src, 6, 5));
        HighPassFilter highPass = new HighPassFilter();
        highPass.setRadius(8.5f);
        // With no detail to keep, the high pass is expected to give 0x80 in every colour channel
        // at full alpha.
        assertArrayEquals(flat(6 * 5, 0xff808080), highPass.filter(src, 6, 5));
    }

    @Test
    public void blurSpreadsOneBrightPixelEvenlyOnBothSides() {
        int[] src = flat(9 * 7, 0xff000000);
        // Row 3, column 4 is the centre of the 9 by 7 image, so the spread can be compared on all
        // four sides.
        src[3 * 9 + 4] = 0xffffffff;
        GaussianFilter blur = new GaussianFilter();
        blur.setRadius(3);
        int[] dst = blur.filter(src, 9, 7);
        int centre = dst[3 * 9 + 4] & 0xff;
        int left = dst[3 * 9 + 3] & 0xff;
        assertTrue(centre < 255 && left > 0 && left < centre);
        assertTrue((dst[3 * 9 + 2] & 0xff) < left);
        assertEquals(dst[3 * 9 + 3], dst[3 * 9 + 5]);
        assertEquals(dst[3 * 9 + 3], dst[2 * 9 + 4]);
        assertEquals(dst[2 * 9 + 4], dst[4 * 9 + 4]);
        // The corner is four columns and three rows from the spot, and no light may reach it.
        assertEquals(0xff000000, dst[0]);
    }

    @Test
    public void diffusionHoldsOnlyTheAllowedLevelsAndKeepsTheMean() {
        int[] src = new int[16 * 8];
        for (int i = 0; i < src.length; i++) {
            // Red rises by 2 per pixel from 0 to 254, blue falls from 255 to 128, and green stays
            // at 100.
            src[i] = 0xff000000 | (i * 2 << 16) | (100 << 8) | (255 - i);
        }
        DiffusionFilter diffusion = new DiffusionFilter();
        // Three levels allow 0, 127 and 255 per channel, the only values accepted below.
        diffusion.setLevels(3);
        diffusion.setSerpentine(true);
        diffusion.setColorDither(true);
        int green = 0;
        for (int p : diffusion.filter(src, 16, 8)) {
            assertEquals(0xff000000, p & 0xff000000);
            for (int shift = 0; shift <= 16; shift += 8) {
                int value = (p >> shift) & 0xff;
                assertTrue(value == 0 || value == 127 || value == 255);
            }
            green += (p >> 8) & 0xff;
        }
        // The errors are carried on: a flat 100 comes out 100 on average.
        assertEquals(100, green / src.length, 4);
        diffusion.setColorDither(false);
        for (int p : diffusion.filter(src, 16, 8)) {
            assertTrue(((p >> 16) & 0xff) == (p & 0xff) && ((p >> 8) & 0xff) == (p & 0xff));
        }
    }

    @Test
    public void oilTakesTheMostCommonLevelAndReliefsLeaveFlatAreasFlat() {
        int[] src = flat(5 * 5, 0xff204060);
        // Index 12 is the centre of the 5 by 5 image; with range 1 each window holds this one
        // white pixel among the base colour, so the most common level wins and the spot vanishes.
        src[12] = 0xffffffff;
        OilFilter oil = new OilFilter();
        oil.setLevels(8);
        oil.setRange(1);
        assertArrayEquals(flat(5 * 5, 0xff204060), oil.filter(src, 5, 5));
        int[] even = flat(5 * 5, 0xff204060);
        assertArrayEquals(even, new BumpFilter().filter(even, 5, 5));
        int[] emboss = new EmbossFilter().filter(even, 5, 5);
        // Emboss maps a flat area to one uniform value, not the input colour, so its first pixel
        // is the reference.
        assertArrayEquals(flat(5 * 5, emboss[0]), emboss);
        // A bright spot is a bump: lit on its upper left side, in shade on its lower right.
        int[] bump = new EmbossFilter().filter(src, 5, 5);
        // Indices 11 and 13 lie just left and right of the spot.
        assertTrue((bump[11] & 0xff) > (emboss[0] & 0xff) && (bump[13] & 0xff) < (emboss[0] & 0xff));
    }
}
