/*
 * Applies one of several sketch, dodge-blend and texture-overlay effects to a bitmap, chosen by an
 * integer position that doInBackground receives together with the bitmap and the Resources used to
 * load textures. Positions 1 to 8 run a pencil sketch, a luminance-and-blur sketch, a GPU sketch
 * filter or one of five sketch filter classes. Position 9 builds a colour sketch by dodging the
 * original against a blurred inverted greyscale copy, and positions 10 to 36 blend a scaled
 * texture drawable over either the colour sketch or the pencil sketch. The two sketches are cached
 * in fields and reused by later overlay positions on the same instance. The filter helpers share
 * the src and result scratch arrays and read userBitmap's size, so doInBackground must set
 * userBitmap before any of them runs.
 */
package selrarex.pencilsketchart.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;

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
import selrarex.pencilsketchart.util.ActivityHandler;
import selrarex.pencilsketchart.util.CSketchFilter;
import selrarex.pencilsketchart.util.FilterForStackBlur;
import selrarex.pencilsketchart.util.RandomColorBalance;
import selrarex.pencilsketchart.util.SecondSketchFilter;
import selrarex.pencilsketchart.util.SketchColorFilter;
import selrarex.pencilsketchart.util.SketchColorFilter2;
import selrarex.pencilsketchart.util.SketchFilter;
import selrarex.pencilsketchart.util.SketchFilter2;

import java.nio.IntBuffer;

public class ProcessBitmapThumb {
	private Context mycontext=null;
	private ActivityHandler activityHelper;
	private Resources res;
	/**
	 * Pencil sketch stored only by case 1 and reused by cases 24 to 36; until case 1 has run, each
	 * pencil overlay call recomputes the sketch.
	 */
	private Bitmap sketchedBitmap;
	/**
	 * Colour sketch stored only by case 9 and reused by cases 10 to 23; once set it is returned
	 * for later calls on this instance without recomputing.
	 */
	private Bitmap colorSketchedBitmap=null;
	private Bitmap userBitmap,effectiveBitmap;
	/**
	 * Scratch pixel arrays overwritten by every filter helper, so they only ever hold the last
	 * step's data.
	 */
	private int src[];
	private int[] result;
	/**
	 * Textures for colour overlay positions 10 to 23, indexed by position - 10; the 14 entries
	 * match those 14 positions, e.g. position 15 picks entry 5, screen12.
	 */
	private final int[] effect_Color_drawable = { R.drawable.screen13,
			R.drawable.overlay13, R.drawable.screen3, R.drawable.screen6,
			R.drawable.screen8, R.drawable.screen12, R.drawable.overlay11,
			R.drawable.sketch14, R.drawable.sketch17, R.drawable.sketchpa1,
			R.drawable.sketchpa16, R.drawable.texture_7, R.drawable.texture_16,
			R.drawable.zet_papertexture_2 };

	/**
	 * Textures for pencil overlay positions 24 to 36, indexed by position - 24; the 13 entries
	 * match those 13 positions, e.g. position 30 picks entry 6, sketch1.
	 */
	private final int[] effect_Pencil_drawable = { R.drawable.overlay3,
			R.drawable.overlay11, R.drawable.overlay13, R.drawable.screen6,
			R.drawable.screen8, R.drawable.screen15, R.drawable.sketch1,
			R.drawable.sketch7, R.drawable.sketch9, R.drawable.sketch11,
			R.drawable.sketch16, R.drawable.texture_7,
			R.drawable.zet_papertexture_2 };
	
	/**
	 * The context is cast to SketchEffectActivity here and again for cases 4 to 8, so any other
	 * Context type throws ClassCastException.
	 */
	public ProcessBitmapThumb(Context context){		
		mycontext = context;
		activityHelper = new ActivityHandler((SketchEffectActivity) mycontext,
				(SketchEffectActivity) mycontext);
	}
	
	/**
	 * params must hold the source Bitmap, the Resources for decoding textures and a boxed Integer
	 * position, in that order. Returns the effect result, or the original bitmap when the position
	 * is 0 or unknown, or the chosen filter produced nothing.
	 */
	public Bitmap doInBackground(Object... params) {
		userBitmap = (Bitmap) params[0];
		res = (Resources) params[1];
		final int position = (Integer) params[2];
		// Cleared so that a result from an earlier call or from a helper that also writes this
		// field cannot be returned for this position.
		effectiveBitmap = null;
		
		switch (position) {
		case 0:
			effectiveBitmap = null;
			break;
		case 1:
			// Kept so that the pencil overlay positions can reuse it instead of recomputing.
			sketchedBitmap = getPencilSketch(userBitmap);
			effectiveBitmap = sketchedBitmap;
			break;
		case 2:
			effectiveBitmap = getFirstSketch(userBitmap);
			break;
		case 3:
			effectiveBitmap = transform(userBitmap);
			break;
		case 4:
			// Any Throwable, including an OutOfMemoryError, is only printed; effectiveBitmap stays
			// null and the caller gets the original bitmap back. Cases 5 to 8 behave the same way.
			try {
				effectiveBitmap = new SketchFilter(
						(SketchEffectActivity) mycontext, activityHelper)
						.getSketchFromBH(userBitmap);
			} catch (Throwable ex1) {
				ex1.printStackTrace();
			}
			break;
		case 5:
			try {
				effectiveBitmap = new SketchFilter2(
						(SketchEffectActivity) mycontext, activityHelper)
						.getSketchFromBH(userBitmap);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
			break;
		case 6:
			try {
				effectiveBitmap = new CSketchFilter(
						(SketchEffectActivity) mycontext, activityHelper)
						.getSketchFromBH(userBitmap);
			} catch (Throwable ex2) {
				ex2.printStackTrace();
			}
			break;
		case 7:
			try {
				effectiveBitmap = new SketchColorFilter2(
						(SketchEffectActivity) mycontext, activityHelper)
						.getSketchFromBH(userBitmap);
			} catch (Throwable ch) {
				ch.printStackTrace();
			}
			break;
		case 8:
			try {
				effectiveBitmap = new SketchColorFilter(
						(SketchEffectActivity) mycontext, activityHelper)
						.getSketchFromBH(userBitmap);
			} catch (Throwable ch) {
				ch.printStackTrace();
			}
			break;
		case 9:
			// Computes the colour sketch on the first request and keeps it for cases 10 to 23.
			if (colorSketchedBitmap == null) {
				colorSketchedBitmap = ColorSketch(userBitmap); // Pencil Color
				effectiveBitmap = colorSketchedBitmap;
				}
			else
				effectiveBitmap = colorSketchedBitmap;
		break;
		case 10: // Overlays
			if (colorSketchedBitmap == null) {
				// The newly computed colour sketch is not stored here, so each overlay call
				// repeats ColorSketch until case 9 fills the cache. Passing false makes
				// overlayEffect index effect_Color_drawable with position - 10.
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 11:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else 
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 12:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 13:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;

		case 14:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else 
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 15:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 16:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 17:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 18:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 19:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 20:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 21:
			if (colorSketchedBitmap == null) {
				effectiveBitmap =overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 22:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 23:
			if (colorSketchedBitmap == null) {
				effectiveBitmap = overlayEffect(ColorSketch(userBitmap), position,false);
				}
			else
				effectiveBitmap = overlayEffect(colorSketchedBitmap, position,false);
			break;
		case 24: // pencil Overlay
			if (sketchedBitmap == null) {
				// Passing true makes overlayEffect index effect_Pencil_drawable with position -
				// 24; as with the colour overlays, the new sketch is not cached here.
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 25:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 26:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 27:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 28:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 29:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 30:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 31:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 32:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 33:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 34:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 35:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap = overlayEffect(sketchedBitmap, position,true);
			break;
		case 36:
			if (sketchedBitmap == null) {
				effectiveBitmap = overlayEffect(getPencilSketch(userBitmap), position,true);
				}
			else
				effectiveBitmap =  overlayEffect(sketchedBitmap, position,true);
			break;
		default:
			break;
		}

		// A null result from case 0, the default branch or a failed filter falls back to the input
		// bitmap.
		if (effectiveBitmap != null) {
			return effectiveBitmap;
		}
		else
			return userBitmap;
	}	
	
	public Bitmap getPencilSketch(Bitmap bitmap) {
		return new SecondSketchFilter().getSimpleSketch(bitmap);
	}
	
	/**
	 * Creates a new GPUImage bound to the context for each call and renders the bitmap through
	 * GPUImageSketchFilter.
	 */
	public Bitmap transform(Bitmap bm) {
		GPUImage gpuImage = new GPUImage(mycontext);
		gpuImage.setImage(bm);
		gpuImage.setFilter(new GPUImageSketchFilter());
		return gpuImage.getBitmapWithFilterApplied();
	}
	
	public final Bitmap getFirstSketch(Bitmap inBitmap) {
		int width = inBitmap.getWidth();
		int height = inBitmap.getHeight();
		int[] mArray = new int[width * height];
		int[] mArray2 = new int[width * height];

		// With stride equal to width the array is filled row by row, so index k1 * width + l1 is
		// row k1, column l1.
		inBitmap.getPixels(mArray, 0, width, 0, 0, width, height);
		int i;
		int j;
		for (int k1 = 0; k1 < height; k1++) {
			for (int l1 = 0; l1 < width; l1++) {
				i = (k1 * width) + l1;
				// The weights 77 + 151 + 28 sum to 256, so shifting right by 8 keeps j in 0..255.
				// A white pixel gives 255 * 256 >> 8 = 255.
				j = (Color.red(mArray[i]) * 77 + Color.green(mArray[i]) * 151 + Color.blue(mArray[i]) * 28) >> 8;
				mArray[i] = Color.rgb(j, j, j);
				// mArray keeps the grey value and mArray2 its negative, e.g. grey 200 stores 55 in
				// mArray2.
				mArray2[i] = Color.rgb(255 - j, 255 - j, 255 - j);
			}
		}

		// Only the inverted array is blurred, with blurValue 6, before it is combined with the
		// unblurred grey array.
		FilterForStackBlur filterstackblur = new FilterForStackBlur();
		filterstackblur.blurValue = 6;
		filterstackblur.makeItBlur(mArray2, width, height);
		RandomColorBalance.getColorRGB(mArray, mArray2, width, height);

		// The output is built from mArray2, so whatever getColorRGB produces has to end up in that
		// array.
		Bitmap outBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		outBitmap.setPixels(mArray2, 0, width, 0, 0, width, height);
		System.gc();
		return outBitmap;
	}
	
	/**
	 * Width and height come from userBitmap, not from the argument, so the bitmap must have
	 * userBitmap's size. Like the other dst_ helpers, it also overwrites the effectiveBitmap
	 * field.
	 */
	public Bitmap dst_OilFilter(Bitmap bitmap){
		
		src = AndroidUtils.bitmapToIntArray(bitmap);
		OilFilter filter=new OilFilter();
		filter.setLevels(240);
		filter.setRange(3);
		// OilFilter runs with 240 levels and range 3 set just above.
		result = filter.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	effectiveBitmap = Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	return effectiveBitmap;
	}

	/**
	 * Radius 8.5 sets the HighPassFilter strength; the dimension rule of dst_OilFilter applies
	 * here too.
	 */
	public Bitmap dst_HighPassFilter(Bitmap bitmap){
		
		src = AndroidUtils.bitmapToIntArray(bitmap);
		HighPassFilter filter=new HighPassFilter();
		filter.setRadius(8.5f);
		result = filter.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	effectiveBitmap = Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	return effectiveBitmap;
	}

	public Bitmap dst_EmbossFilter(Bitmap bitmap){
		
		src = AndroidUtils.bitmapToIntArray(bitmap);
		EmbossFilter filter=new EmbossFilter();
		result = filter.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	effectiveBitmap = Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	return effectiveBitmap;
	}

	public Bitmap dst_BumpFilter(Bitmap bitmap){
		
		src = AndroidUtils.bitmapToIntArray(bitmap);
		BumpFilter filter=new BumpFilter();
		result = filter.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	effectiveBitmap = Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	return effectiveBitmap;
	}

	/**
	 * Error diffusion to 8 levels per channel, with colour dither and serpentine scanning enabled.
	 */
	public Bitmap dst_DiffusionFilter(Bitmap bitmap){
		
		src = AndroidUtils.bitmapToIntArray(bitmap);
		DiffusionFilter filter=new DiffusionFilter();
		filter.setColorDither(true);
		filter.setSerpentine(true);
		filter.setLevels(8);
		result = filter.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	effectiveBitmap = Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	return effectiveBitmap;
	}
	
	/**
	 * Greyscale, then an inverted copy, then a radius-3 Gaussian blur of that copy, then a colour
	 * dodge of the grey image over the blur. With blackAndWhite true, each output pixel is forced
	 * to pure black or white.
	 */
	private Bitmap PencilSketch(Bitmap bitmap,Boolean blackAndWhite){
		
		src = AndroidUtils.bitmapToIntArray(bitmap);
		GrayscaleFilter filter=new GrayscaleFilter();
		filter.setDimensions(userBitmap.getWidth(), userBitmap.getHeight());
		result = filter.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	Bitmap grayScale_bit = Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	Bitmap input_grayscale_bitmap;
    	// grayScale_bit itself is kept unchanged because the final blend needs it as the dodge
    	// layer.
    	src = AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(grayScale_bit));
    	InvertFilter filter2=new InvertFilter();
    	result = filter2.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	input_grayscale_bitmap = Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	src = AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(input_grayscale_bitmap));
		GaussianFilter filter3=new GaussianFilter();
		filter3.setRadius(3);
		result = filter3.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	Bitmap blurred_bitmap =Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	// The blurred negative is the base and the grey image the layer, so each channel becomes
    	// grey * 256 / (255 - blurred negative); for example, grey 100 over a blurred negative of
    	// 100 gives 25600 / 155 = 165.
    	return Bitmap.createBitmap(ColorDodgeBlend(blurred_bitmap,grayScale_bit,blackAndWhite));
	}
	
	/**
	 * Runs the same chain as PencilSketch, but the dodge layer is userBitmap rather than the
	 * greyscale, so the original colours carry into the result; the argument only feeds the
	 * greyscale and blur steps.
	 */
	private Bitmap ColorSketch(Bitmap bitmap){		
		
		src = AndroidUtils.bitmapToIntArray(bitmap);
		GrayscaleFilter filter=new GrayscaleFilter();
		filter.setDimensions(userBitmap.getWidth(), userBitmap.getHeight());
		result = filter.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	Bitmap grayScale_bit = Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	Bitmap input_grayscale_bitmap;
    	src = AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(grayScale_bit));
    	InvertFilter filter2=new InvertFilter();
    	result = filter2.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	input_grayscale_bitmap = Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	src = AndroidUtils.bitmapToIntArray(Bitmap.createBitmap(input_grayscale_bitmap));
		GaussianFilter filter3=new GaussianFilter();
		filter3.setRadius(3);
		result = filter3.filter(src, userBitmap.getWidth(), userBitmap.getHeight()); 
    	Bitmap blurred_bitmap =Bitmap.createBitmap(result,userBitmap.getWidth(), userBitmap.getHeight(),Config.ARGB_8888);
    	return Bitmap.createBitmap(ColorDodgeBlend(blurred_bitmap,userBitmap,false));
	}
	
	/**
	 * Returns in1 * 256 / (255 - in2), capped at 255, e.g. in1 = 100 and in2 = 55 gives 25600 /
	 * 200 = 128. in2 = 255 returns 255 before the division, so the divisor is never zero.
	 */
	private int colordodge(int in1, int in2) {
		   return (int) ((in2 == 255) ? 255 : Math.min(255, (((long) in1 << 8 ) / (255 - in2))));
		}
	
	/**
	 * The source is copied as a mutable bitmap that receives the output, and the layer is copied
	 * only for reading and recycled at the end. The loop length comes from base, so the layer must
	 * have at least as many pixels.
	 */
	private Bitmap ColorDodgeBlend(Bitmap source, Bitmap layer, Boolean blackAndWhite) {
		    Bitmap base = source.copy(Config.ARGB_8888, true);
		    Bitmap blend = layer.copy(Config.ARGB_8888, false);

		    IntBuffer buffBase = IntBuffer.allocate(base.getWidth() * base.getHeight());
		    base.copyPixelsToBuffer(buffBase);
		    // copyPixelsToBuffer leaves the position at the end; rewinding lets get() start from
		    // the first pixel.
		    buffBase.rewind();

		    IntBuffer buffBlend = IntBuffer.allocate(blend.getWidth() * blend.getHeight());
		    blend.copyPixelsToBuffer(buffBlend);
		    buffBlend.rewind();

		    IntBuffer buffOut = IntBuffer.allocate(base.getWidth() * base.getHeight());
		    buffOut.rewind();

		    while (buffOut.position() < buffOut.limit()) {
		        // Pixels are paired by buffer position, so a pixel is matched with the layer pixel
		        // at the same index.
		        int filterInt = buffBlend.get();
		        int srcInt = buffBase.get();

		        int redValueFilter = Color.red(filterInt);
		        int greenValueFilter = Color.green(filterInt);
		        int blueValueFilter = Color.blue(filterInt);

		        int redValueSrc = Color.red(srcInt);
		        int greenValueSrc = Color.green(srcInt);
		        int blueValueSrc = Color.blue(srcInt);

		        // Alpha is forced to 255; the layer channel is the numerator and the base channel
		        // sets the divisor.
		        int pixel =Color.argb(255, colordodge(redValueFilter, redValueSrc),colordodge(greenValueFilter, greenValueSrc),colordodge(blueValueFilter, blueValueSrc));
		        // Saturation is dropped and value is thresholded at 0.90, e.g. grey 230 has value
		        // 0.902 and becomes white, while grey 229 has value 0.898 and becomes black.
		        if(blackAndWhite){
		            float[] hsv = new float[3];
		            Color.colorToHSV(pixel, hsv);
		            hsv[1] = 0; //Value 0 to 1
		            if(hsv[2] <= 0.90f){ 
		                hsv[2] = 0; //Value 0 to 1 Black color:0.0f  White color:1.0f @ Brightness/Value
		            }else{
		            	hsv[2] = 1.0f;
		            }
		            pixel = Color.HSVToColor(hsv);              
		        }
		        
		        buffOut.put(pixel);
		    }

		    // put advanced buffOut to its limit, so it is rewound to let copyPixelsFromBuffer read
		    // from the first pixel.
		    buffOut.rewind();
		    base.copyPixelsFromBuffer(buffOut);
		    // Only the temporary layer copy is recycled; base is returned to the caller.
		    blend.recycle();

		    return base;
		}
	
	/**
	 * Decodes the texture with the Resources saved by doInBackground, scales it to the sketch size
	 * without filtering, and overlay-blends it onto the sketch. Positions outside 10 to 23 for
	 * colour or 24 to 36 for pencil fall outside the tables and throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private Bitmap overlayEffect(Bitmap sketchBitmap, int position,boolean pencil) {
		
		Bitmap effect_bitmap = null;
		if(pencil){
			effect_bitmap = BitmapFactory.decodeResource(res, effect_Pencil_drawable[position-24]);
		}else{
			effect_bitmap = BitmapFactory.decodeResource(res, effect_Color_drawable[position-10]);
		}
		// Scaling to the sketch's size gives overlay a texture with exactly as many pixels as the
		// base.
		return overlay(sketchBitmap, Bitmap.createScaledBitmap(effect_bitmap, sketchBitmap.getWidth(), sketchBitmap.getHeight(), false));
	}
	
	/**
	 * Overlay blend of texture bit2 onto base bit1, pixel by pixel; bit2 must have at least bit1's
	 * pixel count. Where the texture pixel is fully transparent, the base pixel is copied
	 * unchanged.
	 */
	private Bitmap overlay(Bitmap bit1, Bitmap bit2) {
		int dog;
		int dob;
		int dor;
		int[] pixel1 = new int[bit1.getHeight() * bit1.getWidth()];
		bit1.getPixels(pixel1, 0, bit1.getWidth(), 0, 0, bit1.getWidth(),bit1.getHeight());

		int[] pixel2 = new int[bit2.getHeight() * bit2.getWidth()];
		bit2.getPixels(pixel2, 0, bit2.getWidth(), 0, 0, bit2.getWidth(),bit2.getHeight());

		int[] pixel3 = new int[bit1.getWidth() * bit1.getHeight()];
		for (int i = 0; i < (bit1.getHeight() * bit1.getWidth()); i++) {
			int src1 = pixel1[i];
			// r1, g1 and b1 hold bits 16-23, 8-15 and 0-7 of the pixel, and dor, dog and dob are
			// written back to those same bit positions, so each channel stays in its place.
			int r1 = (src1 >> 16) & 0xff;
			int g1 = (src1 >> 8) & 0xff;
			int b1 = src1 & 0xff;

			int src2 = pixel2[i];
			int a2 = (src2 >> 24) & 0xff;
			int r2 = (src2 >> 16) & 0xff;
			int g2 = (src2 >> 8) & 0xff;
			int b2 = src2 & 0xff;
			if (a2 != 0) {
				// In the low half the result is 2 * r2 * r1 / 255, so r1 = 100 and r2 = 200 give
				// 156. In the high half it is the inverted form: r1 = 200 and r2 = 100 give 255 -
				// (2 * 155 * 55 / 255) = 255 - 66 = 189.
				if (r1 < 128) {
					dor = ((r2 * 2) * r1) / 255;
					dor =clamp(dor);
				} else {
					dor = (((255 - r2) * 2) * (255 - r1)) / 255;
					dor =clamp(255 - dor);
				}

				// For whole-number channels, < 127.5 splits at the same point as the red test <
				// 128: 127 goes to the low half and 128 to the high half.
				if (g1 < 127.5) {
					dog = ((g2 * 2) * g1) / 255;
					dog =clamp(dog);
				} else {
					dog = (((255 - g2) * 2) * (255 - g1)) / 255;
					dog =clamp(255 - dog);
				}

				if (b1 < 127.5) {
					dob = ((b2 * 2) * b1) / 255;
					dob =clamp(dob);
				} else {
					dob = (((255 - b2) * 2) * (255 - b1)) / 255;
					dob =clamp(255 - dob);
				}
				
				// The result's alpha comes from the texture pixel, not from the base pixel.
				pixel3[i] = (a2 << 24) & 0xFF000000 | (dor << 16) & 0x00FF0000 | (dog << 8) & 0x0000FF00 | (dob) & 0x000000FF;
			} else {
				pixel3[i] = pixel1[i];
			}
		}

		return Bitmap.createBitmap(pixel3, bit1.getWidth(), bit1.getHeight(),Config.ARGB_8888);
	}
	
	/**
	 * Limits a channel value to 0..255, e.g. 300 becomes 255 and -4 becomes 0.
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
