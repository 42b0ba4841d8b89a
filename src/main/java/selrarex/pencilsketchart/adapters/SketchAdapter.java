/*
 * Feeds the thumbnail strip with 37 positions, each an ImageView that shows the base bitmap run
 * through effect number position by one shared ProcessBitmapThumb. Item and id are both the
 * position, so a click handler gets the effect index directly. Thumbnails are made synchronously
 * on the calling thread, since doInBackground is called directly.
 */
package selrarex.pencilsketchart.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * One thumbnail for each of the 37 effect positions, made from the same bitmap.
 */
public class SketchAdapter extends BaseAdapter {
    private static final int EFFECT_COUNT = 37;
    private final Context context;
    private final Bitmap bitmap;
    private final Resources res;
    // One for all positions, so that the sketches it keeps are reused.
    private final ProcessBitmapThumb processBitmapThumb;

    public SketchAdapter(Context context, Bitmap bitmap, Resources res) {
        this.context = context;
        this.bitmap = bitmap;
        this.res = res;
        this.processBitmapThumb = new ProcessBitmapThumb(context);
    }

    public int getCount() {
        return EFFECT_COUNT;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is ignored, so each call builds a new view and asks for its thumbnail again.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // With adjusted bounds, each thumbnail is as tall as the strip and its width follows the
        // bitmap's aspect ratio.
        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageBitmap(processBitmapThumb.doInBackground(bitmap, res, position));
        return imageView;
    }
}
