package selrarex.pencilsketchart.util;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the activity and the context that the sketch filters are made for.
 */
public class ActivityHandler {
    private final Activity activity;
    private final Context context;

    public ActivityHandler(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
}
