/*
 * Runs the app from its launcher entry to a drawn sketch under Robolectric, with native graphics
 * so bitmaps hold real pixels. Each step reads what the one before produced through the splash
 * screen's shadow, so the click, the picker's answer and the sketch screen's start must come in
 * this order.
 */
package selrarex.pencilsketchart.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import selrarex.pencilsketchart.R;
import selrarex.pencilsketchart.SketchEffectActivity;
import selrarex.pencilsketchart.SketchEffectActivityTest;

/**
 * Starts the app as Android does: the manifest's launcher activity, whose button asks for a photo;
 * the picked photo opens the sketch screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Splash2ActivityTest {

    @Test
    public void launcherPicksAPhotoAndOpensTheSketchScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("selrarex.pencilsketchart");
        assertEquals(Splash2Activity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // button can be clicked.
        Activity splash = Robolectric.buildActivity(Splash2Activity.class, launch).setup().get();

        splash.findViewById(R.id.btnPickPhoto).performClick();
        ShadowActivity shadow = shadowOf(splash);
        // The click launches nothing here; the shadow records the request, and this takes it off
        // that record.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri photo = SketchEffectActivityTest.photoUri();
        // Hands RESULT_OK and the photo's Uri back as the answer to that request, which is what
        // makes the splash screen start the sketch screen checked next.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        Intent sketch = shadow.getNextStartedActivity();
        assertEquals(SketchEffectActivity.class.getName(), sketch.getComponent().getClassName());
        assertEquals(photo, sketch.getData());
        // Set before the sketch screen is built, so an AsyncTask it starts runs inline; idling the
        // main looper afterwards runs what it posted back.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Activity sketchScreen = Robolectric.buildActivity(SketchEffectActivity.class, sketch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sketchScreen.isFinishing());
        // The drawing hand's view is up once the photo is sketched.
        assertEquals(1, ((ViewGroup) sketchScreen.findViewById(R.id.viewContainer)).getChildCount());
    }
}
