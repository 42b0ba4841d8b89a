// Stand-in for the GPUImage library, which renders with OpenGL ES on the GPU; these machines and
// Robolectric have none. It runs the one filter the app uses on the CPU instead.
package selrarex.pencilsketchart.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;
    private GPUImageSketchFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setFilter(GPUImageSketchFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return filter.applyTo(image);
    }
}
