package com.lanvalor.blendmephotomixer.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's adjust sliders as colour matrices on an image view. Each setter replaces the
 * view's colour filter; 0 leaves the colours as they are.
 */
public class ViewUtils {

    /**
     * Adds value to red, green and blue (negative darkens).
     */
    public static void setBrightness(ImageView view, float value) {
        apply(view, new ColorMatrix(new float[]{1, 0, 0, 0, value, 0, 1, 0, 0, value, 0, 0, 1, 0, value, 0, 0, 0, 1, 0}));
    }

    /**
     * Stretches the colours away from mid grey by 1 + value / 100.
     */
    public static void setContrast(ImageView view, int value) {
        float scale = 1 + value / 100f, shift = 128 * (1 - scale);
        apply(view, new ColorMatrix(new float[]{scale, 0, 0, 0, shift, 0, scale, 0, 0, shift, 0, 0, scale, 0, shift, 0, 0, 0, 1, 0}));
    }

    /**
     * Raises red and lowers blue by value.
     */
    public static void setWarmth(ImageView view, float value) {
        apply(view, new ColorMatrix(new float[]{1, 0, 0, 0, value, 0, 1, 0, 0, 0, 0, 0, 1, 0, -value, 0, 0, 0, 1, 0}));
    }

    /**
     * Multiplies the saturation by 1 + value / 100.
     */
    public static void setSaturation(ImageView view, float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1 + value / 100);
        apply(view, matrix);
    }

    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
