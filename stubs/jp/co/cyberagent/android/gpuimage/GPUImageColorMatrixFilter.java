// Stand-in for GPUImage's colour matrix filter (see GPUImage.java): a 4x4 matrix (column-major,
// as the shader gets it) mixed with the original colour by the intensity.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {
    private final float intensity;
    private final float[] colorMatrix;

    /**
     * Fixed here, whereas the library's filter has setIntensity and setColorMatrix.
     */
    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    @Override
    float[] getColorMatrix() {
        return colorMatrix;
    }

    @Override
    float getIntensity() {
        return intensity;
    }
}
