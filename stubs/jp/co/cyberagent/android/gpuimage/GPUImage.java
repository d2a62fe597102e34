// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GPU renderer that needs OpenGL.
// This one applies the filter's colour matrix to each pixel on the CPU, so a filter really
// changes the pixels. Only the members the project calls.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    /**
     * The context is ignored here, whereas the library's constructor uses it to check for OpenGL
     * ES 2.0 support and throws without it.
     */
    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = filter.getColorMatrix();
        float k = filter.getIntensity();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float[] c = {(p >> 16 & 255) / 255f, (p >> 8 & 255) / 255f, (p & 255) / 255f, (p >>> 24) / 255f};
            int out = 0;
            // GLSL "colour * matrix" over a column-major 4x4 matrix, mixed by the intensity.
            for (int j = 0; j < 4; j++) {
                float v = c[0] * m[4 * j] + c[1] * m[4 * j + 1] + c[2] * m[4 * j + 2] + c[3] * m[4 * j + 3];
                v = k * v + (1 - k) * c[j];
                int b = Math.round(Math.max(0, Math.min(1, v)) * 255);
                out |= j == 3 ? b << 24 : b << (16 - 8 * j);
            }
            pixels[i] = out;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
