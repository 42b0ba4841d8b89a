package selrarex.pencilsketchart.util;

import android.app.Activity;
import android.content.Context;

/**
 * Handed to the sketch filters with the activity; none of them reads the activity or the context
 * from it, so nothing is kept.
 */
public class ActivityHandler {

    public ActivityHandler(Activity activity, Context context) {
    }
}
