// Stand-in for GPUImage's view (see GPUImage.java): holds a GPUImage whose filtered bitmap the
// screen reads back. Only the members the project calls.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GPUImageView extends FrameLayout {
    private GPUImage gpuImage;

    /**
     * Unlike the library's view, no GL surface child is created or added.
     */
    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImage(context);
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }
}
