/*
 * Turns a picture given by the intent's URI into a pencil sketch, animates a hand drawing it, then
 * lets the user pick further sketch styles and save the result. onCreate decodes the image, scales
 * it to a square as wide as the screen and makes working copies. SketchAsyncTaskFirst runs the
 * sketch filter in the background and then installs BlurView, whose frame loop moves a hand over
 * the picture and reveals the sketch under it until a row-by-row sweep passes the bottom. That
 * sets sketchDone, which the Done and Sketches buttons check before they act. Done snapshots
 * user_layout, writes it as a JPEG to external storage and opens ShareActivity, with Facebook and
 * AdMob interstitials loaded and shown along the way.
 */
package selrarex.pencilsketchart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selrarex.pencilsketchart.SplashActivity.TokanData.Glob;
import selrarex.pencilsketchart.adapters.SketchAdapter;
import selrarex.pencilsketchart.filter.GaussianFilter;
import selrarex.pencilsketchart.filter.GrayscaleFilter;
import selrarex.pencilsketchart.filter.InvertFilter;
import selrarex.pencilsketchart.filter.util.AndroidUtils;
import selrarex.pencilsketchart.listner.TextviewListerner;
import selrarex.pencilsketchart.util.ActivityHandler;
import selrarex.pencilsketchart.util.ProcessBitmap;
import selrarex.pencilsketchart.util.SecondSketchFilter;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SketchEffectActivity extends AppCompatActivity {
    /**
     * Snapshot of user_layout taken by DoneClickListener just before saving; being public and
     * static, it stays reachable from other classes after this activity starts the next screen.
     */
    public static Bitmap bmpFinalSave;
    ActivityHandler activityHelper;
    Canvas bitmapCanvas;
    /**
     * Color-dodge version of userImage, built by ColorSketch once the first sketch is ready and
     * handed to ProcessBitmap when a gallery item is picked.
     */
    Bitmap colorSketchedImage;
    ImageView croped_imageview;
    private InterstitialAd interstitialAdFB;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    /**
     * Starts as a copy of the scaled user image and is the input to the first sketch filter;
     * BlurView then clears it to white and uses it to hold the part of the sketch revealed so far.
     */
    Bitmap pic_forDraw;
    Bitmap pic_forSketch;
    /**
     * Holds a copy of the user image until SketchAsyncTaskFirst replaces it with the finished
     * sketch, which BlurView reveals and the ImageView shows at the end.
     */
    Bitmap pic_result;
    private TextView tv;
    Bitmap userImage;
    RelativeLayout user_layout;
    FrameLayout viewContainer;
    /**
     * Direction flags for the sweep; update flips both together at the left and right edges.
     */
    boolean moveBack = false;
    /**
     * The text starts in red at size 30.
     */
    private int currentColor = Color.RED;
    int intensity = 1;
    /**
     * True until the sweep phase first runs, so the hand is sent to the top row exactly once.
     */
    boolean lineOne = true;
    boolean moveForward = true;
    private int sizeProgress = 30;
    /**
     * Set when the sweep passes the bottom; until then the Done and Sketches buttons only show a
     * toast.
     */
    boolean sketchDone = false;
    /**
     * Set once a Facebook interstitial is dismissed; after that onResume no longer posts the
     * delayed runnable.
     */
    private boolean flag = false;
    /**
     * The runnable is posted with a 10 second delay from onResume and removed when a Facebook
     * interstitial is dismissed.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        public void run() {
        }
    };

    /**
     * Animated view that reveals the sketch in pic_result through holes cut in an opaque overlay,
     * with a hand image drawn at the current stroke position. It keeps itself redrawing by calling
     * invalidate from onDraw.
     */
    public class BlurView extends View {
        Bitmap bitmap;
        int mHeight;
        int mWidth;
        Canvas pcanvas;
        /**
         * Counts frames spent in the random-stroke phase; after 400 frames update switches to the
         * sweep.
         */
        int randomStrokeFrames = 0;
        private Paint mPaint;
        /**
         * Start time, in uptime milliseconds, of the current 200 ms random stroke.
         */
        long mInterpolateTime;
        /**
         * Current hand position; source and target below are the ends of the random stroke being
         * interpolated.
         */
        PointF mImagePos = new PointF();
        PointF mImageSource = new PointF();
        PointF mImageTarget = new PointF();
        /**
         * Same size as pic_forDraw; each frame it is refilled from pic_forDraw and then has a
         * circle at the hand punched out.
         */
        Bitmap bmOverlay;
        Context context;
        int radius = 0;
        int touchX = 0;
        int touchY = 0;

        public BlurView(Context c) {
            super(c);
            this.context = c;
            setFocusable(true);
            // -1 as an ARGB int is opaque white.
            setBackgroundColor(-1);
            this.mPaint = new Paint();
            this.mPaint.setColor(-1);
            // SRC_OUT keeps the source only where the destination is transparent, so drawing this
            // circle onto the opaque overlay leaves a transparent hole rather than a white spot.
            this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            this.mPaint.setAntiAlias(true);
            SketchEffectActivity.this.getWindowManager().getDefaultDisplay().getSize(new Point());
            this.bmOverlay = Bitmap.createBitmap(SketchEffectActivity.this.pic_forDraw.getWidth(), SketchEffectActivity.this.pic_forDraw.getHeight(), Bitmap.Config.ARGB_8888);
            this.pcanvas = new Canvas(this.bmOverlay);
            // This runs only after SketchAsyncTaskFirst has finished reading pic_forDraw, because
            // the view is created in onPostExecute. Clearing it any earlier would sketch a blank
            // white image.
            SketchEffectActivity.this.pic_forDraw.eraseColor(Color.WHITE);
        }

        /**
         * Each frame paints the sketch, copies the revealed state into the overlay, cuts a circle
         * at the hand, advances the hand, and stores sketch plus overlay back into pic_forDraw so
         * revealed areas stay revealed on later frames.
         */
        @SuppressLint({"DrawAllocation"})
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The full sketch goes underneath; only the overlay's holes let it show through.
            canvas.drawBitmap(SketchEffectActivity.this.pic_result, 0.0f, 0.0f, null);
            this.pcanvas.drawBitmap(SketchEffectActivity.this.pic_forDraw, 0.0f, 0.0f, null);
            // Radius is a twentieth of the sketch height using integer division, e.g. 1080 / 20 =
            // 54 pixels, the same as the row step used by update.
            this.pcanvas.drawCircle(this.mImagePos.x, this.mImagePos.y, SketchEffectActivity.this.pic_result.getHeight() / 20, this.mPaint);
            update();
            // Requesting another draw from inside onDraw keeps the animation running frame after
            // frame.
            invalidate();
            canvas.drawBitmap(this.bmOverlay, 0.0f, 0.0f, null);
            // Drawing the sketch and then the overlay into pic_forDraw bakes sketch pixels into
            // every hole, so the next frame's overlay copy carries them forward.
            SketchEffectActivity.this.bitmapCanvas = new Canvas(SketchEffectActivity.this.pic_forDraw);
            SketchEffectActivity.this.bitmapCanvas.drawBitmap(SketchEffectActivity.this.pic_result, 0.0f, 0.0f, null);
            SketchEffectActivity.this.bitmapCanvas.drawBitmap(this.bmOverlay, 0.0f, 0.0f, null);
            // The hand image is decoded from resources on every frame and drawn with its top-left
            // corner at the stroke position.
            canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.drawing_hand), this.mImagePos.x, this.mImagePos.y, null);
            SketchEffectActivity.this.intensity = 20;
        }

        // Moves the drawing hand: random strokes first, then a row-by-row sweep until the image is revealed.
        public void update() {
            // Random phase: every 200 ms the old target becomes the source and a new random target
            // inside the image is chosen.
            if (this.randomStrokeFrames < 400) {
                long time = SystemClock.uptimeMillis();
                if (time - this.mInterpolateTime > 200) {
                    this.mImageSource.set(this.mImageTarget);
                    this.mImageTarget.x = (float) (Math.random() * ((double) SketchEffectActivity.this.pic_forDraw.getWidth()));
                    this.mImageTarget.y = (float) (Math.random() * ((double) SketchEffectActivity.this.pic_forDraw.getHeight()));
                    this.mInterpolateTime = time;
                }
                // t is the fraction of the 200 ms segment elapsed; 3t² - 2t³ eases in and out,
                // e.g. t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
                float t = ((float) (time - this.mInterpolateTime)) / 200.0f;
                t = (3.0f - (2.0f * t)) * (t * t);
                this.mImagePos.x = this.mImageSource.x + (this.mImageTarget.x - this.mImageSource.x) * t;
                this.mImagePos.y = this.mImageSource.y + (this.mImageTarget.y - this.mImageSource.y) * t;
                this.randomStrokeFrames++;
                return;
            }
            // The first sweep frame moves the hand to the top row; x stays where the random phase
            // left it.
            if (SketchEffectActivity.this.lineOne) {
                this.mImagePos.y = 0.0f;
                SketchEffectActivity.this.lineOne = false;
            }
            // Sweep phase: the hand moves a twentieth of the width per frame, turning and dropping
            // a twentieth of the height at each edge. With a 1080-pixel square that is 54-pixel
            // steps, about 20 frames per row over roughly 21 rows before y passes the bottom.
            if (this.mImagePos.y <= ((float) SketchEffectActivity.this.pic_forDraw.getHeight())) {
                if (this.mImagePos.x <= 0.0f) {
                    SketchEffectActivity.this.moveForward = true;
                    SketchEffectActivity.this.moveBack = false;
                    this.mImagePos.y += SketchEffectActivity.this.pic_result.getHeight() / 20;
                } else if (this.mImagePos.x >= ((float) SketchEffectActivity.this.pic_forDraw.getWidth())) {
                    SketchEffectActivity.this.moveForward = false;
                    SketchEffectActivity.this.moveBack = true;
                    this.mImagePos.y += SketchEffectActivity.this.pic_result.getHeight() / 20;
                }
                if (SketchEffectActivity.this.moveForward) {
                    this.mImagePos.x += SketchEffectActivity.this.pic_forDraw.getWidth() / 20;
                } else if (SketchEffectActivity.this.moveBack) {
                    this.mImagePos.x -= SketchEffectActivity.this.pic_result.getWidth() / 20;
                }
            } else {
                // Past the bottom the animation is swapped for the ImageView showing the full
                // sketch, and the Facebook interstitial is shown if one has loaded.
                SketchEffectActivity.this.sketchDone = true;
                SketchEffectActivity.this.viewContainer.setVisibility(View.INVISIBLE);
                SketchEffectActivity.this.croped_imageview.setVisibility(View.VISIBLE);
                SketchEffectActivity.this.croped_imageview.setImageBitmap(SketchEffectActivity.this.pic_result);
                Toast.makeText(SketchEffectActivity.this, "Your Sketch is Done...", Toast.LENGTH_SHORT).show();
                SketchEffectActivity.this.showFBInterstitial1();
            }
        }

        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        /**
         * Sizes the view to the sketch bitmap whatever the parent asks, so overlay coordinates
         * match bitmap pixels one to one.
         */
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(SketchEffectActivity.this.pic_result.getWidth(), SketchEffectActivity.this.pic_result.getHeight());
        }

        /**
         * Records the touch position on down and move and redraws; returning true keeps the view
         * receiving the rest of the gesture.
         */
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchX = (int) event.getX();
                    this.touchY = (int) event.getY();
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.touchX = (int) event.getX();
                    this.touchY = (int) event.getY();
                    invalidate();
                    break;
            }
            return true;
        }
    }

    /**
     * Runs the first pencil sketch filter off the main thread behind a non-cancelable progress
     * dialog, then installs the animated view on the main thread.
     */
    public class SketchAsyncTaskFirst extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap = this.eff;
        ProgressDialog dialogD;
        Bitmap eff;

        protected void onPreExecute() {
            this.dialogD = ProgressDialog.show(SketchEffectActivity.this, "", "Sketching...");
            this.dialogD.setCancelable(false);
            super.onPreExecute();
        }

        /**
         * Only the filter runs here; pic_forDraw must stay unchanged until onPostExecute, where
         * the BlurView constructor clears it.
         */
        protected Void doInBackground(Void... arg0) {
            this.eff = new SecondSketchFilter().getSimpleSketch(SketchEffectActivity.this.pic_forDraw);
            return null;
        }

        protected void onPostExecute(Void result) {
            // pic_result is set before BlurView is added because the view measures itself and
            // draws from it.
            SketchEffectActivity.this.pic_result = this.eff;
            SketchEffectActivity.this.viewContainer.setVisibility(View.VISIBLE);
            SketchEffectActivity.this.viewContainer.addView(new BlurView(SketchEffectActivity.this));
            // ColorSketch reads userImage, so the clearing of pic_forDraw in the BlurView
            // constructor does not affect it; it runs on the main thread before the dialog is
            // dismissed.
            SketchEffectActivity.this.colorSketchedImage = SketchEffectActivity.this.ColorSketch(SketchEffectActivity.this.userImage);
            SketchEffectActivity.this.croped_imageview.setVisibility(View.INVISIBLE);
            this.dialogD.dismiss();
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
                System.gc();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Saves the finished composition and opens the share screen; before sketchDone it only asks
     * the user to wait.
     */
    class DoneClickListener implements View.OnClickListener {
        DoneClickListener() {
        }

        public void onClick(View v) {
            if (SketchEffectActivity.this.sketchDone) {
                // Snapshots user_layout as it is currently drawn.
                Bitmap finalSavedBitmap = SketchEffectActivity.this.getbitmap(SketchEffectActivity.this.user_layout);
                if (finalSavedBitmap != null) {
                    SketchEffectActivity.bmpFinalSave = SketchEffectActivity.this.getbitmap(SketchEffectActivity.this.user_layout);
                    // A failed write keeps the activity open so the user can retry, while a
                    // missing snapshot finishes it.
                    if (!SketchEffectActivity.this.saveImage(SketchEffectActivity.bmpFinalSave)) {
                        Toast.makeText(SketchEffectActivity.this, "Some  Problem Occured!! Please try again", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The AdMob interstitial is shown after starting ShareActivity, and only if
                    // one has already loaded.
                    SketchEffectActivity.this.startActivity(new Intent(SketchEffectActivity.this, ShareActivity.class));
                    SketchEffectActivity.this.showAdmobInterstitial();
                    return;
                }
                Toast.makeText(SketchEffectActivity.this, "Some  Problem Occured!! Please try again", Toast.LENGTH_LONG).show();
                SketchEffectActivity.this.finish();
                return;
            }
            Toast.makeText(SketchEffectActivity.this, "Please Wait Sketching is going on...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles the strip of extra sketch styles, which only opens once the first sketch is done; a
     * fresh item listener is attached on every click.
     */
    class ShowSketchesClickListener implements View.OnClickListener {

        class GalleryItemClickListener implements AdapterView.OnItemClickListener {
            GalleryItemClickListener() {
            }

            /**
             * Each tap passes the original image, the drawn sketch, the color sketch and the
             * resources to ProcessBitmap together with the tapped position.
             */
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The arguments are positional, so their order is part of the call.
                new ProcessBitmap(SketchEffectActivity.this).execute(SketchEffectActivity.this.userImage, SketchEffectActivity.this.pic_forDraw, SketchEffectActivity.this.colorSketchedImage, SketchEffectActivity.this.getResources(), position);
            }
        }

        ShowSketchesClickListener() {
        }

        public void onClick(View v) {
            SketchEffectActivity.this.findViewById(R.id.user_layout).setVisibility(View.VISIBLE);
            ((HorizontalListView) SketchEffectActivity.this.findViewById(R.id.gallerySketchs)).setOnItemClickListener(new GalleryItemClickListener());
            if (SketchEffectActivity.this.findViewById(R.id.gallerySketchs).isShown()) {
                SketchEffectActivity.this.findViewById(R.id.gallerySketchs).setVisibility(View.GONE);
            } else if (SketchEffectActivity.this.sketchDone) {
                SketchEffectActivity.this.findViewById(R.id.gallerySketchs).setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(SketchEffectActivity.this, "Please Wait Sketching is going on...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates a new Facebook interstitial on every onResume, replacing any earlier one, and starts
     * loading it; a dismissal reloads it, cancels the pending runnable and sets flag.
     */
    private void loadFBInterstitialAd() {
        this.interstitialAdFB = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial1));
        this.interstitialAdFB.setAdListener(new InterstitialAdListener() {
            public void onInterstitialDismissed(Ad ad) {
                SketchEffectActivity.this.interstitialAdFB.loadAd();
                SketchEffectActivity.this.handler.removeCallbacks(SketchEffectActivity.this.runnable);
                SketchEffectActivity.this.flag = true;
            }

            public void onAdClicked(Ad ad) {
            }

            public void onInterstitialDisplayed(Ad arg0) {
            }

            public void onAdLoaded(Ad arg0) {
            }

            public void onError(Ad ad, AdError adError) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        });
        this.interstitialAdFB.loadAd();
    }

    /**
     * Shows the Facebook interstitial only when it has finished loading; otherwise nothing
     * happens.
     */
    private void showFBInterstitial1() {
        if (this.interstitialAdFB != null && this.interstitialAdFB.isAdLoaded()) {
            this.interstitialAdFB.show();
        }
    }

    /**
     * Same check as showFBInterstitial1.
     */
    private void showFBInterstitial() {
        if (this.interstitialAdFB != null && this.interstitialAdFB.isAdLoaded()) {
            this.interstitialAdFB.show();
        }
    }

    /**
     * Loading here rather than in onCreate means each return to the activity starts a fresh ad
     * load.
     */
    protected void onResume() {
        super.onResume();
        loadFBInterstitialAd();
        if (!this.flag) {
            this.handler.postDelayed(this.runnable, 10000);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sketch_effect);
        this.user_layout = findViewById(R.id.user_layout);
        this.user_layout.invalidate();
        this.user_layout.setDrawingCacheEnabled(true);
        this.user_layout.buildDrawingCache();
        // The image to sketch arrives as the intent's data URI; without one the activity shows an
        // error and closes.
        Uri myUri = getIntent().getData();
        if (myUri != null) {
            this.croped_imageview = findViewById(R.id.user_img);
            this.viewContainer = findViewById(R.id.viewContainer);
            this.activityHelper = new ActivityHandler(this, this);
            try {
                // Opening through the content resolver accepts content and file URIs; a missing
                // file throws FileNotFoundException, an IOException caught below.
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(myUri, "r");
                this.userImage = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                if (this.userImage != null) {
                    // Scales to a square as wide as the screen, ignoring aspect ratio, e.g. a
                    // 3000x2000 photo on a 1080-pixel-wide screen becomes 1080x1080; the working
                    // copies below share this size.
                    this.userImage = Bitmap.createScaledBitmap(this.userImage, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels, false);
                }
                if (this.userImage != null) {
                    // Independent mutable copies of the scaled image; BlurView later draws into
                    // pic_forDraw while ColorSketch still reads the untouched userImage.
                    this.pic_result = this.userImage.copy(Bitmap.Config.ARGB_8888, true);
                    this.pic_forSketch = this.userImage.copy(Bitmap.Config.ARGB_8888, true);
                    this.pic_forDraw = this.userImage.copy(Bitmap.Config.ARGB_8888, true);
                    this.croped_imageview.setVisibility(View.INVISIBLE);
                    new SketchAsyncTaskFirst().execute();
                } else {
                    Toast.makeText(this, "Some  Problem Occured!! Please try again", Toast.LENGTH_LONG).show();
                    finish();
                }
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
                // An exception after decoding leaves userImage set, so the activity carries on;
                // only a failed open or decode closes it.
                if (this.userImage == null) {
                    Toast.makeText(this, "Some  Problem Occured!! Please try again", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            // The overlay text takes its starting size and color from sizeProgress and
            // currentColor.
            this.tv = findViewById(R.id.text_view);
            this.tv.setTextSize(this.sizeProgress);
            this.tv.setTextColor(this.currentColor);
            this.tv.setShadowLayer(0.01f, 3.0f, 3.0f, Color.argb(100, 0, 0, 0));
            new TextviewListerner(this.tv, ((ImageView) findViewById(R.id.headerSketch)).getHeight(), this.croped_imageview).applyListener();
            ((HorizontalListView) findViewById(R.id.gallerySketchs)).setAdapter(new SketchAdapter(this, BitmapFactory.decodeResource(getResources(), R.drawable.img120), getResources()));
            setClickListeners();
            return;
        }
        Toast.makeText(this, "Some  Problem Occured!! Please try again", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The AdMob interstitial must be created before loadAdmobAd, which uses the field without a
     * null check.
     */
    private void setClickListeners() {
        findViewById(R.id.btnSketches).setOnClickListener(new ShowSketchesClickListener());
        findViewById(R.id.btnDoneSketches).setOnClickListener(new DoneClickListener());
        this.mInterstitialAdMob = createAdmobInterstitial();
        loadAdmobAd();
    }

    /**
     * Renders the view and its children into a new ARGB_8888 bitmap of the view's current size; a
     * view not yet laid out has zero size, for which Bitmap.createBitmap throws.
     */
    private Bitmap getbitmap(View layR) {
        Bitmap bitmap = Bitmap.createBitmap(layR.getWidth(), layR.getHeight(), Bitmap.Config.ARGB_8888);
        layR.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named from the current time as yyyyMMdd_HHmmss into
     * Glob.Edit_Folder_name on external storage, then asks the media scanner to index it. Returns
     * false if the stream cannot be opened, encoding fails or writing throws; two saves within the
     * same second get the same name.
     */
    private boolean saveImage(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File filepath = Environment.getExternalStorageDirectory();
        File myDir1 = new File(filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name);
        myDir1.mkdirs();
        String FileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        File file = new File(myDir1, FileName);
        file.renameTo(file);
        String muri = "file://" + filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + FileName;
        String url = filepath.getAbsolutePath() + "/" + Glob.Edit_Folder_name + "/" + FileName;
        // Glob._url is set to the planned path before writing, so it holds that path even when the
        // write later fails.
        Glob._url = url;
        Log.d("cache uri=", muri);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // compress returns false rather than throwing when encoding fails; turning that
                // into an IOException routes it to the catch and a false result.
                if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("The sketch could not be written to " + url);
                }
                out.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                out.close();
            }
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            // The scan finishes asynchronously; its callback later overwrites Glob._url and sets
            // Glob.scannedUri, so right after this method returns scannedUri may still hold an
            // earlier value.
            MediaScannerConnection.scanFile(this, new String[]{Glob._url}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                public void onMediaScannerConnected() {
                }

                public void onScanCompleted(String path, Uri uri) {
                    Glob._url = path;
                    Glob.scannedUri = uri;
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Asks before leaving because the sketch is not saved; the dialog cannot be cancelled by
     * tapping outside, only answered with Yes, which finishes, or No.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("All changes will be lost,Do you want to continue?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SketchEffectActivity.this.finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds a color pencil effect: grayscale, invert, Gaussian blur of radius 3, then a color
     * dodge of the original over the blurred negative. Each stage works on int pixel arrays,
     * passing through a Bitmap between steps, and all stages share the input's width and height.
     */
    private Bitmap ColorSketch(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] intP1 = AndroidUtils.bitmapToIntArray(bitmap);
        GrayscaleFilter filter1 = new GrayscaleFilter();
        filter1.setDimensions(w, h);
        intP1 = AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(filter1.filter(intP1, w, h), w, h, Bitmap.Config.ARGB_8888));
        intP1 = AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(new InvertFilter().filter(AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(intP1, w, h, Bitmap.Config.ARGB_8888)), w, h), w, h, Bitmap.Config.ARGB_8888));
        GaussianFilter filter = new GaussianFilter();
        filter.setRadius(3.0f);
        return Bitmap.createBitmap(ColorDodgeBlend(Bitmap.createBitmap(filter.filter(intP1, w, h), w, h, Bitmap.Config.ARGB_8888), bitmap, false));
    }

    // Color-dodge blend of a single channel value.
    private int colordodge(int in1, int in2) {
        // in2 is the blurred negative and in1 the original channel: the result is in1 * 256 / (255
        // - in2), capped at 255. For in1 = 50, in2 = 55 that is 12800 / 200 = 64; for in1 = 100,
        // in2 = 155 it is 256, capped to 255. When in2 is 255 the division is skipped and 255
        // returned.
        float image = (float) in2;
        float mask = (float) in1;
        if (image != 255.0f) {
            image = Math.min(255.0f, ((long) mask << 8) / (255.0f - image));
        }
        return (int) image;
    }

    /**
     * Applies colordodge to each RGB channel with alpha forced to 255, writing into a mutable copy
     * of source. layer must have at least as many pixels as source, since one pixel of each is
     * read per output pixel.
     */
    private Bitmap ColorDodgeBlend(Bitmap source, Bitmap layer, Boolean blackAndWhite) {
        Bitmap base = source.copy(Bitmap.Config.ARGB_8888, true);
        // The blend copy is private to this method, so recycling it at the end leaves the caller's
        // layer intact.
        Bitmap blend = layer.copy(Bitmap.Config.ARGB_8888, false);
        IntBuffer buffBase = IntBuffer.allocate(base.getWidth() * base.getHeight());
        base.copyPixelsToBuffer(buffBase);
        // Rewinding puts each buffer back at its first pixel after copyPixelsToBuffer advanced it.
        buffBase.rewind();
        IntBuffer buffBlend = IntBuffer.allocate(blend.getWidth() * blend.getHeight());
        blend.copyPixelsToBuffer(buffBlend);
        buffBlend.rewind();
        IntBuffer buffOut = IntBuffer.allocate(base.getWidth() * base.getHeight());
        buffOut.rewind();
        while (buffOut.position() < buffOut.limit()) {
            int filterInt = buffBlend.get();
            int srcInt = buffBase.get();
            int redValueFilter = Color.red(filterInt);
            int greenValueFilter = Color.green(filterInt);
            int blueValueFilter = Color.blue(filterInt);
            int redValueSrc = Color.red(srcInt);
            int greenValueSrc = Color.green(srcInt);
            int blueValueSrc = Color.blue(srcInt);
            int pixel = Color.argb(255, colordodge(redValueFilter, redValueSrc), colordodge(greenValueFilter, greenValueSrc), colordodge(blueValueFilter, blueValueSrc));
            // When blackAndWhite is true, the pixel is turned into pure black or white: saturation
            // goes to 0 and value snaps to 1 above 0.9, otherwise to 0. ColorSketch passes false,
            // so this step does not run there.
            if (blackAndWhite) {
                float[] hsv = new float[3];
                Color.colorToHSV(pixel, hsv);
                hsv[1] = 0.0f;
                if (hsv[2] <= 0.9f) {
                    hsv[2] = 0.0f;
                } else {
                    hsv[2] = 1.0f;
                }
                pixel = Color.HSVToColor(hsv);
            }
            buffOut.put(pixel);
        }
        buffOut.rewind();
        base.copyPixelsFromBuffer(buffOut);
        blend.recycle();
        return base;
    }

    /**
     * Builds the AdMob interstitial with the unit id from resources; closing an ad starts loading
     * the next so a later Done click can show one.
     */
    private com.google.android.gms.ads.InterstitialAd createAdmobInterstitial() {
        com.google.android.gms.ads.InterstitialAd mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                SketchEffectActivity.this.loadAdmobAd();
            }

            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }
        });
        return mInterstitialAd;
    }

    private void loadAdmobAd() {
        this.mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows only an ad that has already loaded; if loading has not finished, the click goes on
     * without one.
     */
    private void showAdmobInterstitial() {
        if (this.mInterstitialAdMob != null && this.mInterstitialAdMob.isLoaded()) {
            this.mInterstitialAdMob.show();
        }
    }
}
