/*
 * Runs the sketch pipelines on a 64 by 64 photo under Robolectric with native graphics, so bitmap
 * pixels are real. JUnit builds a fresh instance, and so a fresh activity, for each test method;
 * the activity serves as context and resource source for the processors, and assertions check
 * size, grayness, brightness at chosen pixels and that outputs differ.
 */
package selrarex.pencilsketchart.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import selrarex.pencilsketchart.SketchEffectActivity;
import selrarex.pencilsketchart.SketchEffectActivityTest;
import selrarex.pencilsketchart.adapters.ProcessBitmapThumb;
import selrarex.pencilsketchart.filter.util.AndroidUtils;

import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchAlgorithmsTest {
    /**
     * Only create() runs; the activity is used as a context and for its resources.
     */
    private final SketchEffectActivity activity = Robolectric.buildActivity(SketchEffectActivity.class).create().get();
    private final Resources res = activity.getResources();
    private final Bitmap photo = SketchEffectActivityTest.photo();

    /**
     * Gray means red, green and blue are equal in every pixel; the scan stops at the first pixel
     * that breaks this, and a bitmap with no pixels counts as gray.
     */
    private static boolean isGray(Bitmap bitmap) {
        for (int p : AndroidUtils.bitmapToIntArray(bitmap)) {
            if (Color.red(p) != Color.green(p) || Color.green(p) != Color.blue(p)) {
                return false;
            }
        }
        return true;
    }

    // The paper (a corner, and the middle of the brown block) near white; the blue block's left
    // edge clearly darker.
    private static void assertPencilSketch(Bitmap sketch) {
        assertEquals(64, sketch.getWidth());
        assertEquals(64, sketch.getHeight());
        assertTrue(isGray(sketch));
        // Since the sketch is already known to be gray, the red channel stands for its brightness.
        assertTrue(Color.red(sketch.getPixel(3, 3)) > 245);
        assertTrue(Color.red(sketch.getPixel(21, 32)) > 245);
        assertTrue(Color.red(sketch.getPixel(34, 32)) < 192);
    }

    @Test
    public void pencilSketchesAreWhiteOnFlatAreasAndDarkOnEdges() {
        assertPencilSketch(new SecondSketchFilter().getSimpleSketch(photo));
        assertPencilSketch(new ProcessBitmapThumb(activity).getFirstSketch(photo));
        assertPencilSketch(new ProcessBitmap(activity).getFirstSketch(photo));
    }

    @Test
    public void sketchStylesDifferAndKeepOrDropTheColours() {
        ProcessBitmapThumb thumb = new ProcessBitmapThumb(activity);
        Set<IntBuffer> effects = new HashSet<>();
        // Position 3 is left out and 9 put in; the checks do not depend on the order.
        for (int position : new int[]{0, 1, 2, 9, 4, 5, 6, 7, 8}) {
            Bitmap effect = thumb.doInBackground(photo, res, position);
            assertEquals(64, effect.getWidth());
            assertEquals(64, effect.getHeight());
            // IntBuffer equality compares the remaining contents, so add fails if any two styles
            // give identical pixels.
            assertTrue(effects.add(IntBuffer.wrap(AndroidUtils.bitmapToIntArray(effect))));
            // Positions 4 and 5 must drop the colours and 6 to 9 must keep some; 0 to 2 are not
            // checked either way.
            if (position == 4 || position == 5) {
                assertTrue(isGray(effect));
            } else if (position > 5) {
                assertFalse(isGray(effect));
            }
        }
    }

    @Test
    public void dstFiltersReturnAFilteredImageOfTheInputsSize() {
        ProcessBitmapThumb thumb = new ProcessBitmapThumb(activity);
        thumb.doInBackground(photo, res, 0);
        ProcessBitmap process = new ProcessBitmap(activity);
        // The full-size processor takes two more arguments, passed as null here.
        process.doInBackground(photo, null, null, res, 0);
        for (Bitmap filtered : new Bitmap[]{thumb.dst_HighPassFilter(photo), thumb.dst_OilFilter(photo), thumb.dst_BumpFilter(photo),
                thumb.dst_EmbossFilter(photo), thumb.dst_DiffusionFilter(photo), process.dst_HighPassFilter(photo),
                process.dst_OilFilter(photo), process.dst_BumpFilter(photo), process.dst_EmbossFilter(photo),
                process.dst_DiffusionFilter(photo)}) {
            assertEquals(64, filtered.getWidth());
            assertEquals(64, filtered.getHeight());
            // sameAs compares size, config and pixels, so this fails if a filter hands back an
            // image identical to the photo.
            assertFalse(filtered.sameAs(photo));
        }
    }
}
