package selrarex.pencilsketchart.listner;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lets the user drag the caption with a finger, kept inside the image view.
 */
public class TextviewListerner implements View.OnTouchListener {
    private final TextView textView;
    private final ImageView imageView;
    // Where the finger went down, from the caption's corner.
    private float offsetX;
    private float offsetY;

    // The header's height is not needed: the caption keeps its offset from the finger in screen
    // coordinates, whatever stands above the image.
    public TextviewListerner(TextView textView, int headerHeight, ImageView imageView) {
        this.textView = textView;
        this.imageView = imageView;
    }

    public void applyListener() {
        this.textView.setOnTouchListener(this);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.offsetX = event.getRawX() - v.getX();
                this.offsetY = event.getRawY() - v.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                v.setX(Math.max(this.imageView.getLeft(), Math.min(this.imageView.getRight() - v.getWidth(), event.getRawX() - this.offsetX)));
                v.setY(Math.max(this.imageView.getTop(), Math.min(this.imageView.getBottom() - v.getHeight(), event.getRawY() - this.offsetY)));
                return true;
            default:
                return false;
        }
    }
}
