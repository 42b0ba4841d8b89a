/*
 * Renders one of 37 sketch styles from the user's photo off the UI thread and shows the result in
 * the activity's image view. The caller runs the task with five arguments. onPreExecute shows a
 * progress dialog, and doInBackground picks a style by position and builds a bitmap through pixel
 * filter chains, a GPU shader, color dodge blending or a texture overlay. onPostExecute then
 * dismisses the dialog and displays the bitmap. The style helpers share src, result and
 * effectiveBitmap as scratch state and take their sizes from userBitmap, so doInBackground must
 * store userBitmap before any of them runs.
 */
package selrarex.pencilsketchart.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.ImageView;

import selrarex.pencilsketchart.R;
import selrarex.pencilsketchart.SketchEffectActivity;
import selrarex.pencilsketchart.filter.BumpFilter;
import selrarex.pencilsketchart.filter.DiffusionFilter;
import selrarex.pencilsketchart.filter.EmbossFilter;
import selrarex.pencilsketchart.filter.GaussianFilter;
import selrarex.pencilsketchart.filter.GrayscaleFilter;
import selrarex.pencilsketchart.filter.HighPassFilter;
import selrarex.pencilsketchart.filter.InvertFilter;
import selrarex.pencilsketchart.filter.OilFilter;
import selrarex.pencilsketchart.filter.util.AndroidUtils;
import selrarex.pencilsketchart.gpuimage.GPUImage;
import selrarex.pencilsketchart.gpuimage.GPUImageSketchFilter;

import java.nio.IntBuffer;

/**
 * Parameters are untyped Objects, so argument order and types are checked only by the casts in
 * doInBackground.
 */
public class ProcessBitmap extends AsyncTask<Object, Void, Bitmap> {

    /**
     * All four start null. The first three hold the inputs of one run, and effectiveBitmap holds
     * its output; the dst_ helpers also overwrite effectiveBitmap.
     */
    private Bitmap userBitmap, sketchedBitmap, effectiveBitmap, colorSketchedBitmap = null;
    private Resources res;
    private Context context;
    private ImageView imgView;
    private ProgressDialog progressDialog;
    /**
     * Textures for positions 10 to 23. Position minus 10 indexes these 14 entries, so position 10
     * uses screen13 and 23 uses zet_papertexture_2.
     */
    private final int[] effect_Color_drawable = {
            R.drawable.screen13, R.drawable.overlay13, R.drawable.screen3,
            R.drawable.screen6, R.drawable.screen8, R.drawable.screen12,
            R.drawable.overlay11, R.drawable.sketch14, R.drawable.sketch17,
            R.drawable.sketchpa1, R.drawable.sketchpa16, R.drawable.texture_7,
            R.drawable.texture_16, R.drawable.zet_papertexture_2
    };
    /**
     * Textures for positions 24 to 36, indexed by position minus 24 over these 13 entries.
     */
    private final int[] effect_Pencil_drawable = {
            R.drawable.thumb1, R.drawable.thumb2, R.drawable.thumb3, R.drawable.thumb4,
            R.drawable.thumb5, R.drawable.thumb6, R.drawable.thumb7, R.drawable.thumb8,
            R.drawable.thumb9, R.drawable.thumb10, R.drawable.thumb11, R.drawable.thumb12,
            R.drawable.thumb13
    };
    /**
     * Scratch pixel arrays reused by every filter step; each step overwrites them, so their
     * contents hold only until the next step.
     */
    private int[] src = null;
    private int[] result = null;

    ActivityHandler activityHelper = null;
    /**
     * The context must be a SketchEffectActivity, or the casts throw ClassCastException. It
     * supplies the target image view and is passed twice to ActivityHandler.
     */
    public ProcessBitmap(Context context) {
        this.context=context;
        imgView = ((SketchEffectActivity) this.context).findViewById(R.id.user_img);
        activityHelper = new ActivityHandler((SketchEffectActivity) context, (SketchEffectActivity) context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts, so the dialog stays up for the whole
        // computation.
        progressDialog = ProgressDialog.show(context, "", "Sketching...");
    }

    /**
     * Runs on a worker thread. objs must hold, in order: the user photo, a cached pencil sketch or
     * null, a cached color sketch or null, the Resources used to decode textures, and an Integer
     * style position.
     */
    @Override
    protected Bitmap doInBackground(Object... objs) {

        // CAC THAM SO DAU VAO
        userBitmap = (Bitmap) objs[0];
        sketchedBitmap = (Bitmap) objs[1];
        colorSketchedBitmap = (Bitmap) objs[2];
        res = (Resources) objs[3];

        // 37 MAU SAC
        int position = (int) objs[4];
        // Position 0, any position outside 0 to 36, or a style that yields null leaves
        // effectiveBitmap null, so the final line returns the user photo. For example, 12 overlays
        // color texture index 2 on the color sketch.
        switch (position) {
            case 0:
                effectiveBitmap = null;
                break;
            case 1:
                // Reuses the cached pencil sketch as is; if it was passed as null, the user photo
                // is shown.
                effectiveBitmap = sketchedBitmap;
                break;
            case 2:
                effectiveBitmap = getFirstSketch(userBitmap);
                break;
            case 3:
                effectiveBitmap = transform(userBitmap);
                break;
            case 4:
                // Cases 4 to 8 catch any Throwable, including errors such as OutOfMemoryError,
                // print it, and leave effectiveBitmap null, so the user photo is shown instead of
                // failing the task.
                try {
                    effectiveBitmap = (new SketchFilter(((SketchEffectActivity) context), activityHelper).getSketchFromBH(userBitmap));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            case 5:
                try {
                    effectiveBitmap = (new SketchFilter2(((SketchEffectActivity) context), activityHelper).getSketchFromBH(userBitmap));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            case 6:
                try {
                    effectiveBitmap = (new CSketchFilter(((SketchEffectActivity) context), activityHelper).getSketchFromBH(userBitmap));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            case 7:
                try {
                    effectiveBitmap = (new SketchColorFilter2(((SketchEffectActivity) context), activityHelper).getSketchFromBH(userBitmap));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            case 8:
                try {
                    effectiveBitmap = (new SketchColorFilter(((SketchEffectActivity) context), activityHelper).getSketchFromBH(userBitmap));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            case 9:
                // A cached color sketch skips the grayscale, invert, blur and dodge chain in
                // ColorSketch.
                if (colorSketchedBitmap == null)
                    effectiveBitmap = ColorSketch(userBitmap);
                else
                    effectiveBitmap = colorSketchedBitmap;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23: // 14 mau
                // Color texture styles lay texture position minus 10 over the color sketch,
                // recomputed only when no cached one was passed.
                if (colorSketchedBitmap == null)
                    effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position, false);
                else
                    effectiveBitmap = overlayEffect(colorSketchedBitmap, position, false);
                break;
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                // Pencil texture styles lay texture position minus 24 over the pencil sketch,
                // built by SecondSketchFilter only when no cached one was passed.
                if (sketchedBitmap == null)
                    effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position, true);
                else
                    effectiveBitmap = overlayEffect(sketchedBitmap, position, true);
                break;

        }
        return effectiveBitmap != null ? effectiveBitmap : userBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The field is set to null after dismissal, so a second call here cannot dismiss twice.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        imgView.setImageBitmap(bitmap);
        // Forces a redraw with the new bitmap.
        imgView.invalidate();
    }

    public Bitmap transform(Bitmap source) {
        // A new GPUImage is made for each call. The sketch shader runs on the GPU, and the
        // filtered image is read back as a new bitmap.
        GPUImage mGPUImage = new GPUImage(this.context);
        mGPUImage.setImage(source);
        mGPUImage.setFilter(new GPUImageSketchFilter());

        return mGPUImage.getBitmapWithFilterApplied();
    }

    public Bitmap getPencilSketch(Bitmap source) {
        // A new SecondSketchFilter is made for each call.
        return new SecondSketchFilter().getSimpleSketch(source);
    }

    public final Bitmap getFirstSketch(Bitmap bitmap) {

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // data holds the gray image and data1 its negative. Each is width times height ints, so a
        // large photo costs two full-size arrays.
        int[] data = new int[width * height];
        int[] data1 = new int[width * height];

        bitmap.getPixels(data, 0, width, 0, 0, width, height);

        int index = 0, Y;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x, ++index) {
                // The weights 77, 151 and 28 add up to 256, so the shift by 8 keeps Y within 0 to
                // 255. White gives 255 * 256 >> 8 = 255.
                Y = (Color.red(data[index]) * 77 + Color.green(data[index]) * 151 + Color.blue(data[index]) * 28) >> 8;
                data[index] = Color.rgb(Y, Y, Y);
                // Y 200, for example, stores gray 200 in data and 55 in data1.
                data1[index] = Color.rgb(255 - Y, 255 - Y, 255 - Y);
            }
        }
        FilterForStackBlur ftsb = new FilterForStackBlur();
        // Only the negative is blurred, with blurValue 6; the gray copy stays sharp.
        ftsb.blurValue = 6;
        ftsb.makeItBlur(data1, width, height);

        // Both arrays are passed in, but the output bitmap is built from data1 alone.
        RandomColorBalance.getColorRGB(data, data1, width, height);

        // Reassigns the local parameter only; the caller's bitmap is read by getPixels and
        // otherwise left as it was.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(data1, 0, width, 0, 0, width, height);

        // Only a hint to the runtime to reclaim the temporary arrays.
        System.gc();
        return bitmap;
    }

    // Overlays a texture drawable, scaled to the sketch size, on top of the sketch
    private Bitmap overlayEffect(Bitmap bitmap, int position, boolean _isBw) {
        Bitmap effectBitmap;

        if (_isBw) {
            // Positions outside 24 to 36 for pencil, or 10 to 23 for color, would throw
            // ArrayIndexOutOfBoundsException; doInBackground only passes matching ranges.
            effectBitmap = BitmapFactory.decodeResource(res, effect_Pencil_drawable[position - 24]);
        } else {
            effectBitmap = BitmapFactory.decodeResource(res, effect_Color_drawable[position - 10]);
        }
        // Scaling to the exact sketch size lets overlay index both pixel arrays with the same i.
        // With filter false, the scaled texture gets no smoothing.
        effectBitmap = Bitmap.createScaledBitmap(effectBitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        effectBitmap = overlay(bitmap, effectBitmap);
        return effectBitmap;
    }

    // Lọc thông cao (high-pass filter)
    public Bitmap dst_HighPassFilter(Bitmap bit) {
        // In each dst_ method the filter and createBitmap use userBitmap's size, so bit must have
        // that size. Each one overwrites src, result and effectiveBitmap.
        src = AndroidUtils.bitmapToIntArray(bit);
        HighPassFilter filter = new HighPassFilter();
        filter.setRadius(8.5f);
        result = filter.filter(src, this.userBitmap.getWidth(), this.userBitmap
                .getHeight());
        effectiveBitmap = Bitmap.createBitmap(result, this.userBitmap
                .getWidth(), this.userBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        return effectiveBitmap;
    }

    // Lọc màu dầu (oil filter)
    public Bitmap dst_OilFilter(Bitmap bit) {
        src = AndroidUtils.bitmapToIntArray(bit);
        OilFilter filter = new OilFilter();
        // 200 levels with range 3 sets how finely colors are grouped and how wide a neighborhood
        // each pixel samples.
        filter.setLevels(200);
        filter.setRange(3);
        result = filter.filter(src, this.userBitmap.getWidth(), this.userBitmap
                .getHeight());
        effectiveBitmap = Bitmap.createBitmap(result,
                this.userBitmap.getWidth(), this.userBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        return effectiveBitmap;
    }

    // Bump filter
    public Bitmap dst_BumpFilter(Bitmap bit) {
        src = AndroidUtils.bitmapToIntArray(bit);
        BumpFilter filter = new BumpFilter();
        result = filter.filter(src, this.userBitmap.getWidth(), this.userBitmap
                .getHeight());
        effectiveBitmap = Bitmap.createBitmap(result,
                this.userBitmap.getWidth(), this.userBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        return effectiveBitmap;
    }

    // Lọc phân tán (diffusion filter)
    public Bitmap dst_DiffusionFilter(Bitmap bit) {
        src = AndroidUtils.bitmapToIntArray(bit);
        DiffusionFilter filter = new DiffusionFilter();
        filter.setColorDither(true);
        filter.setSerpentine(true);
        // Eight levels with color dithering and serpentine scanning means error diffusion
        // alternates direction on each row.
        filter.setLevels(8);
        result = filter.filter(src, this.userBitmap.getWidth(), this.userBitmap
                .getHeight());
        effectiveBitmap = Bitmap.createBitmap(result,
                this.userBitmap.getWidth(), this.userBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        return effectiveBitmap;
    }

    // Emboss filter
    public Bitmap dst_EmbossFilter(Bitmap bit) {
        src = AndroidUtils.bitmapToIntArray(bit);
        EmbossFilter filter = new EmbossFilter();
        result = filter.filter(src, this.userBitmap.getWidth(), this.userBitmap
                .getHeight());
        effectiveBitmap = Bitmap.createBitmap(result,
                this.userBitmap.getWidth(), this.userBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        return effectiveBitmap;
    }

    /**
     * Pencil sketch steps are grayscale, invert, then Gaussian blur of radius 3. The blurred
     * negative is then color dodged as base with the gray image as layer. With blackAndWhite
     * true, ColorDodgeBlend thresholds the result to black and white. Sizes come from userBitmap,
     * as in the dst_ methods.
     */
    private Bitmap PencilSketch(Bitmap bitmap, Boolean blackAndWhite) {
        src = AndroidUtils.bitmapToIntArray(bitmap);
        GrayscaleFilter gsfilter = new GrayscaleFilter();
        gsfilter.setDimensions(this.userBitmap.getWidth(), this.userBitmap
                .getHeight());
        result = gsfilter.filter(src, this.userBitmap.getWidth(),
                this.userBitmap.getHeight());
        Bitmap grayScale_bit = Bitmap.createBitmap(result,
                this.userBitmap.getWidth(), this.userBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // grayScale_bit is kept unchanged as the dodge layer for the last step; src is reread from
        // a copy of it.
        src = AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(grayScale_bit));
        InvertFilter invfilter = new InvertFilter();
        result = invfilter.filter(src, this.userBitmap.getWidth(), this.userBitmap.getHeight());
        // Invert the image
        src = AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(Bitmap.createBitmap(result,
                this.userBitmap.getWidth(), this.userBitmap.getHeight(),
                Bitmap.Config.ARGB_8888)));
        // --------------------------------------------------------------------
        GaussianFilter gsblur = new GaussianFilter();
        gsblur.setRadius(3);
        result = gsblur.filter(src, this.userBitmap.getWidth(), this.userBitmap.getHeight());

        // apply ColorDodgeBlend with "grayScale_bit"
        return Bitmap.createBitmap(ColorDodgeBlend(Bitmap.createBitmap(result,
                this.userBitmap.getWidth(), this.userBitmap.getHeight(),
                Bitmap.Config.ARGB_8888), grayScale_bit, blackAndWhite));

    }

    /**
     * Same chain as PencilSketch, but the dodge layer is the user photo in color, so hues survive,
     * and no black and white threshold is applied. Sizes come from userBitmap, so bitmap must have
     * that size.
     */
    private Bitmap ColorSketch(Bitmap bitmap) {
        src = AndroidUtils.bitmapToIntArray(bitmap);
        GrayscaleFilter gsfilter = new GrayscaleFilter();
        gsfilter.setDimensions(this.userBitmap.getWidth(), this.userBitmap
                .getHeight());
        result = gsfilter.filter(src, this.userBitmap.getWidth(), this.userBitmap.getHeight());

        src = AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(Bitmap.createBitmap(result,
                this.userBitmap.getWidth(), this.userBitmap.getHeight(), Bitmap.Config.ARGB_8888)));
        // ---------------------------------------------------------------------------
        InvertFilter invfilter = new InvertFilter();
        result = invfilter.filter(src, this.userBitmap.getWidth(), this.userBitmap.getHeight());

        src = AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(
                Bitmap.createBitmap(result, this.userBitmap.getWidth(),
                        this.userBitmap.getHeight(), Bitmap.Config.ARGB_8888)));
        // --------------------------------------------------------------------
        GaussianFilter gsblur = new GaussianFilter();
        gsblur.setRadius(3);
        result = gsblur.filter(src, this.userBitmap.getWidth(), this.userBitmap.getHeight());

        // apply ColorDodgeBlend with the original user bitmap
        return Bitmap.createBitmap(ColorDodgeBlend(Bitmap.createBitmap(result,
                this.userBitmap.getWidth(), this.userBitmap.getHeight(), Bitmap.Config.ARGB_8888),
                this.userBitmap, false));
    }

    /**
     * in1 is the layer channel and in2 the base channel, both 0 to 255.
     */
    private int colordodge(int in1, int in2) {
        float image = in2;
        float mask = in1;
        // A base of 255 returns 255 directly and avoids a zero divisor. Otherwise the division is
        // done in float: layer 100 over base 55 gives 25600 / 200 = 128, and over base 155 gives
        // 256, capped to 255.
        return (int) ((image == 255) ? image : Math.min(255, (((long) mask << 8) / (255 - image))));
    }

    private Bitmap ColorDodgeBlend(Bitmap source, Bitmap _layer, Boolean blackAndWhite) {
        // Copies leave both inputs unchanged. base is mutable so it can receive the output. Only
        // the blend copy is recycled at the end.
        Bitmap base = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap blend = _layer.copy(Bitmap.Config.ARGB_8888, false);

        // One int per pixel, matching the 4 bytes of ARGB_8888.
        IntBuffer buffBase = IntBuffer.allocate(base.getWidth() * base.getHeight());
        base.copyPixelsToBuffer(buffBase);
        buffBase.rewind();

        IntBuffer buffBlend = IntBuffer.allocate(blend.getWidth() * blend.getHeight());
        blend.copyPixelsToBuffer(buffBlend);
        buffBlend.rewind();

        IntBuffer buffOut = IntBuffer.allocate(base.getWidth() * base.getHeight());
        buffOut.rewind();
        int filterInt = 0, srcInt = 0;

        // The loop count comes from base's size, so the layer must have at least as many pixels,
        // or buffBlend.get throws BufferUnderflowException.
        while (buffOut.position() < buffOut.limit()) {
            filterInt = buffBlend.get();
            srcInt = buffBase.get();

            int redValueFilter = Color.red(filterInt);
            int greenValueFilter = Color.green(filterInt);
            int blueValueFilter = Color.blue(filterInt);

            int redValueSrc = Color.red(srcInt);
            int greenValueSrc = Color.green(srcInt);
            int blueValueSrc = Color.blue(srcInt);

            // Alpha is forced to 255, so the result is fully opaque whatever the inputs were.
            int pixel = Color.argb(255, colordodge(redValueFilter, redValueSrc), colordodge(greenValueFilter, greenValueSrc), colordodge(blueValueFilter, blueValueSrc));
            // Black and white mode turns each pixel pure black or white. Saturation is dropped, a
            // value above 0.9 becomes white, and 0.9 or below becomes black.
            if (blackAndWhite) {
                float hsb[] = new float[3];
                Color.colorToHSV(pixel, hsb); // *hsb = Hue,Saturation,Value
                hsb[1] = 0f;
                if (hsb[2] <= 0.9f) {
                    hsb[2] = 0f;
                } else {
                    hsb[2] = 1f;
                }
                pixel = Color.HSVToColor(hsb);
            }
            buffOut.put(pixel);
        }
        buffOut.rewind();
        // The dodged pixels overwrite the base copy, which is returned.
        base.copyPixelsFromBuffer(buffOut);
        blend.recycle();

        return base;
    }

    /**
     * bmp1 is the sketch and bmp2 the texture. bmp2 needs at least as many pixels as bmp1, which
     * the scaling in overlayEffect guarantees.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        int[] pixels1 = new int[bmp1.getHeight() * bmp1.getWidth()];

        bmp1.getPixels(pixels1, 0, bmp1.getWidth(), 0, 0,
                bmp1.getWidth(), bmp1.getHeight());

        int[] pixels2 = new int[bmp2.getHeight() * bmp2.getWidth()];

        bmp2.getPixels(pixels2, 0, bmp2.getWidth(), 0, 0,
                bmp2.getWidth(), bmp2.getHeight());

        int[] out = new int[bmp1.getWidth() * bmp1.getHeight()];
        for (int i = 0; i < bmp1.getHeight()
                * bmp1.getWidth(); i++) {
            // The sketch's alpha is not read; only its color channels enter the blend.
            int r1 = (pixels1[i] >> 16) & 0xff;
            int g1 = (pixels1[i] >> 8) & 0xff;
            int b1 = pixels1[i] & 0xff;

            int a2 = (pixels2[i] >> 24) & 0xff;
            int r2 = (pixels2[i] >> 16) & 0xff;
            int g2 = (pixels2[i] >> 8) & 0xff;
            int b2 = pixels2[i] & 0xff;
            // A fully transparent texture pixel keeps the sketch pixel unchanged.
            if (a2 != 0) {
                int dor, dog, dob;
                // Dark base channels use the multiply form and bright ones the screen form. The
                // 127.5 test on green and blue splits integers the same way as below 128. For
                // example, r1 64 with r2 200 gives 200 * 2 * 64 / 255 = 100, and r1 200 with r2
                // 100 gives 255 - 155 * 2 * 55 / 255 = 189.
                if (r1 < (0x80)) {
                    dor = r2 * 2 * r1 / 255;
                    dor = clamp(dor);
                } else {
                    dor = 255 - (255 - r2) * 2 * (255 - r1) / 255;
                    dor = clamp(dor);
                }
                if (g1 < (0x7f + 0.5)) {
                    dog = g2 * 2 * g1 / 255;
                    dog = clamp(dog);
                } else {
                    dog = 255 - (255 - g2) * 2 * (255 - g1) / 255;
                    dog = clamp(dog);
                }
                if (b1 < (0x7f + 0.5)) {
                    dob = b2 * 2 * b1 / 255;
                    dob = clamp(dob);
                } else {
                    dob = 255 - (255 - b2) * 2 * (255 - b1) / 255;
                    dob = clamp(dob);
                }

                // The output alpha comes from the texture, so partly transparent texture areas
                // make the result partly transparent.
                int finalargb = (a2 << 24 & 0xff000000) | (dor << 16 & 0xff0000) | (dog << 8 & 0xff00) | (dob & 0xff);
                out[i] = finalargb;

            } else {
                out[i] = pixels1[i];
            }

        }
        return Bitmap.createBitmap(out, bmp1.getWidth(),
                bmp1.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Limits a blended channel to 0 to 255 before it is packed into a pixel.
     */
    int clamp(int value) {
        if (value > 255) {
            value = 255;
        } else if (value < 0) {
            value = 0;
        }
        return value;
    }
}
