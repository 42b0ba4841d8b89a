/*
 * A Gallery with only the constructor used when a layout inflates it; all its behaviour comes from
 * Gallery.
 */
package selrarex.pencilsketchart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The horizontal strip of sketch thumbnails.
 */
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
