/*
 * Robolectric tests that run SketchEffectActivity on a generated photo file, play the drawing-hand
 * reveal by drawing its view frame by frame, and then exercise the effects strip, caption
 * dragging, saving and sharing, the back dialog and ad reloading. Posted results wait for the main
 * looper, so the tests idle it after each action that starts a task. The tests read the activity's
 * fields directly, and its private ad fields by reflection, so renaming any of these fields breaks
 * the tests.
 */
package selrarex.pencilsketchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import selrarex.pencilsketchart.SplashActivity.TokanData.Glob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * Native graphics mode makes Canvas drawing and getPixels produce real pixel values, which the
 * pixel comparisons below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SketchEffectActivityTest {
    /**
     * These must match the activity's toast texts exactly, including the double space.
     */
    private static final String ERROR = "Some  Problem Occured!! Please try again";
    private static final String WAIT = "Please Wait Sketching is going on...";

    // The tasks' background work runs at once; their results wait for the main looper.
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    // A white photo with a brown and a blue block: flat areas, edges and colours.
    public static Bitmap photo() {
        // At 64x64 the filters run fast; each block is 18 pixels wide and 32 tall.
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(12, 16, 30, 48);
        canvas.drawColor(Color.rgb(150, 100, 60));
        // A fresh Canvas drops the earlier clip, because clipRect can only narrow it.
        canvas = new Canvas(photo);
        canvas.clipRect(34, 16, 52, 48);
        canvas.drawColor(Color.rgb(60, 110, 160));
        return photo;
    }

    /**
     * Writes the photo as a lossless PNG in the cache directory, so the activity loads it through
     * a file Uri with its colours exact.
     */
    public static Uri photoUri() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * setup() runs create through resume, and idling the main looper then delivers anything the
     * activity posted while starting.
     */
    static ActivityController<SketchEffectActivity> open(Uri data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SketchEffectActivity.class).setData(data);
        ActivityController<SketchEffectActivity> controller = Robolectric.buildActivity(SketchEffectActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    // Draws the drawing hand's frames until the reveal ends.
    private static void reveal(SketchEffectActivity activity) {
        // The loop relies on each draw of the container's first child moving the reveal on; 3000
        // frames is the cap before the assert fails.
        View blurView = activity.viewContainer.getChildAt(0);
        // The measured size is used, so setup must already have laid the activity out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(blurView.getMeasuredWidth(), blurView.getMeasuredHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 3000 && !activity.sketchDone; frame++) {
            blurView.draw(canvas);
        }
        assertTrue(activity.sketchDone);
    }

    /**
     * Assumes the view shows a BitmapDrawable and returns that bitmap's ARGB pixels.
     */
    private static int[] pixels(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void revealEndsWithTheSketchShown() throws IOException {
        SketchEffectActivity activity = open(photoUri()).get();
        // The result is expected to be a square as wide as the screen, whatever the photo's 64x64
        // size.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, activity.pic_result.getWidth());
        assertEquals(width, activity.pic_result.getHeight());
        // The image stays hidden until the reveal ends; then the reveal container hides and the
        // very same result bitmap is shown.
        assertEquals(View.INVISIBLE, activity.croped_imageview.getVisibility());
        reveal(activity);
        assertEquals(View.VISIBLE, activity.croped_imageview.getVisibility());
        assertEquals(View.INVISIBLE, activity.viewContainer.getVisibility());
        assertSame(activity.pic_result, ((BitmapDrawable) activity.croped_imageview.getDrawable()).getBitmap());
        assertEquals("Your Sketch is Done...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noUriOrNoImageShowsTheErrorAndCloses() throws IOException {
        // With no data Uri the activity finishes during create, and a file that is not an image
        // ends the same way after loading.
        assertTrue(Robolectric.buildActivity(SketchEffectActivity.class).create().get().isFinishing());
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        // The reset makes the next assertion see only the toast from the text-file case.
        ShadowToast.reset();
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a photo".getBytes());
        }
        assertTrue(open(Uri.fromFile(text)).get().isFinishing());
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sketchesStripOpensOnlyOnceDoneAndHolds37Thumbnails() throws IOException {
        SketchEffectActivity activity = open(photoUri()).get();
        View strip = activity.findViewById(R.id.gallerySketchs);
        View button = activity.findViewById(R.id.btnSketches);
        // Before the reveal ends the button only shows the wait toast and the strip stays gone.
        button.performClick();
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, strip.getVisibility());
        reveal(activity);
        button.performClick();
        assertEquals(View.VISIBLE, strip.getVisibility());
        HorizontalListView gallery = (HorizontalListView) strip;
        assertEquals(37, gallery.getAdapter().getCount());
        // IntBuffer compares by content, so the set counts distinct images, and 37 entries means
        // no two effects give the same thumbnail.
        Set<IntBuffer> thumbnails = new HashSet<>();
        for (int position = 0; position < 37; position++) {
            thumbnails.add(IntBuffer.wrap(pixels((ImageView) gallery.getAdapter().getView(position, null, gallery))));
        }
        assertEquals(37, thumbnails.size());
        // A second click hides the strip again.
        button.performClick();
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void everyThumbnailTappedShowsItsOwnEffect() throws IOException {
        SketchEffectActivity activity = open(photoUri()).get();
        reveal(activity);
        activity.findViewById(R.id.btnSketches).performClick();
        HorizontalListView gallery = activity.findViewById(R.id.gallerySketchs);
        Set<IntBuffer> effects = new HashSet<>();
        for (int position = 0; position < 37; position++) {
            // Each item click shows a dialog while the effect is made, and idling delivers the
            // result, which closes the dialog.
            gallery.performItemClick(null, position, position);
            assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
            effects.add(IntBuffer.wrap(pixels(activity.croped_imageview)));
        }
        assertEquals(37, effects.size());
        // Position 0 is expected to show the unfiltered user image itself, checked by identity.
        gallery.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.userImage, ((BitmapDrawable) activity.croped_imageview.getDrawable()).getBitmap());
    }

    @Test
    public void captionFollowsTheFingerInsideTheImage() throws IOException {
        SketchEffectActivity activity = open(photoUri()).get();
        TextView caption = activity.findViewById(R.id.text_view);
        float x = caption.getX();
        float y = caption.getY();
        // Down at (x+5, y+5), then a move to (x-25, y+25): the finger's offset is kept, so the
        // caption moves by (-30, +20).
        caption.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 5, y + 5, 0));
        caption.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 25, y + 25, 0));
        assertEquals(x - 30, caption.getX(), 0.01f);
        assertEquals(y + 20, caption.getY(), 0.01f);
        // A move far off screen is clamped to the image's right edge less the caption's width, and
        // to the image's top.
        caption.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100000, -100000, 0));
        ImageView image = activity.croped_imageview;
        assertEquals(image.getRight() - caption.getWidth(), caption.getX(), 0.01f);
        assertEquals(image.getTop(), caption.getY(), 0.01f);
    }

    @Test
    public void doneSavesTheSketchWithItsCaptionAndSharesIt() throws IOException {
        SketchEffectActivity activity = open(photoUri()).get();
        View done = activity.findViewById(R.id.btnDoneSketches);
        done.performClick();
        assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        reveal(activity);
        done.performClick();

        // One file means one save per click after the reveal; the click before the reveal saved
        // nothing.
        File[] saved = new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name).listFiles();
        assertEquals(1, saved.length);
        // The name is eight digits, an underscore, six digits and .jpeg.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // The JPEG has the size of user_layout, so what is saved is a render of that layout,
        // caption included.
        assertEquals(activity.user_layout.getWidth(), jpeg.getWidth());
        assertEquals(activity.user_layout.getHeight(), jpeg.getHeight());
        // The red caption is drawn into the saved sketch.
        TextView caption = activity.findViewById(R.id.text_view);
        // Looks for any strongly red pixel inside the caption's box; the loose thresholds allow
        // for anti-aliased text.
        boolean red = false;
        for (int x = (int) caption.getX(); x < caption.getX() + caption.getWidth(); x++) {
            for (int y = (int) caption.getY(); y < caption.getY() + caption.getHeight(); y++) {
                int pixel = SketchEffectActivity.bmpFinalSave.getPixel(x, y);
                red |= Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
            }
        }
        assertTrue(red);

        // Done starts ShareActivity, and building it from that intent checks both the shown bitmap
        // and the Uri it sends.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        assertSame(SketchEffectActivity.bmpFinalSave, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.shareImage)).getDrawable()).getBitmap());
        share.findViewById(R.id.btnShare).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(Uri.fromFile(saved[0]), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void doneStaysWithTheErrorWhenTheSketchCannotBeSaved() throws IOException {
        // A file stands where the sketches' folder goes, so the JPEG can't be written.
        Environment.getExternalStorageDirectory().mkdirs();
        // createNewFile returns true only when nothing stood at that path, so the folder's place
        // really is taken by a plain file.
        assertTrue(new File(Environment.getExternalStorageDirectory(), Glob.Edit_Folder_name).createNewFile());
        SketchEffectActivity activity = open(photoUri()).get();
        reveal(activity);
        activity.findViewById(R.id.btnDoneSketches).performClick();
        // A failed save shows the error toast, starts nothing and keeps the activity open.
        assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAsksFirstThenClosesOrStays() throws IOException {
        SketchEffectActivity activity = open(photoUri()).get();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Negative keeps the activity open and positive finishes it; idling lets the dialog's
        // posted click work run.
        assertEquals("All changes will be lost,Do you want to continue?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialsAreShownAndLoadedAgain() throws IOException {
        ActivityController<SketchEffectActivity> controller = open(photoUri());
        SketchEffectActivity activity = controller.get();
        // The field names must match the activity's private fields exactly.
        com.facebook.ads.InterstitialAd facebook = ReflectionHelpers.getField(activity, "interstitialAdFB");
        com.google.android.gms.ads.InterstitialAd adMob = ReflectionHelpers.getField(activity, "mInterstitialAdMob");
        assertTrue(facebook.isAdLoaded());
        assertTrue(adMob.isLoaded());
        // Pausing and resuming is expected to replace the Facebook interstitial with a new one
        // that is already loaded.
        controller.pause().resume();
        com.facebook.ads.InterstitialAd resumed = ReflectionHelpers.getField(activity, "interstitialAdFB");
        assertNotSame(facebook, resumed);
        assertTrue(resumed.isAdLoaded());

        reveal(activity);
        // Shown at the end of the reveal; its dismissal loads the next one.
        assertTrue(resumed.isAdLoaded());
        // The private flag must be true once the reveal ends, and after done the AdMob
        // interstitial must still be loaded.
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "flag"));
        activity.findViewById(R.id.btnDoneSketches).performClick();
        assertTrue(adMob.isLoaded());
    }
}
