// Stand-in for GPUImage's base filter (see GPUImage.java): shows the image unchanged, which the
// CPU stand-in does with the identity colour matrix.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    float[] getColorMatrix() {
        return new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    float getIntensity() {
        return 1f;
    }
}
