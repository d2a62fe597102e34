/*
 * Applies one of 22 fixed colour matrices to an ImageView, or clears it. Each effect builds a
 * ColorMatrix through one of four small helpers and hands it to apply. Because apply installs the
 * filter in place of any earlier one, effects replace each other rather than stacking.
 */
package com.lanvalor.blendmephotomixer.multipip;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The colour effects of the collage photo editor. Each sets its own colour filter on the view, so
 * the view draws (and a capture of it holds) the filtered colours; the original clears it.
 */
public class ImageEffects {

    public static void applyOriginal(ImageView view) {
        view.clearColorFilter();
    }

    public static void applyEffect1(ImageView view) {
        apply(view, sat(0)); // grey
    }

    public static void applyEffect2(ImageView view) {
        // Each output channel mixes all three inputs and the result is clamped to 0..255. White
        // gives a red of 255 × (0.393 + 0.769 + 0.189) = 344.5, clamped to 255.
        apply(view, matrix(0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0)); // sepia
    }

    public static void applyEffect3(ImageView view) {
        // Each colour channel becomes 255 minus itself, so 0 turns to 255 and 200 to 55. Alpha is
        // kept.
        apply(view, matrix(-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0)); // negative
    }

    public static void applyEffect4(ImageView view) {
        apply(view, sat(2)); // vivid
    }

    public static void applyEffect5(ImageView view) {
        apply(view, rotate(0, 60)); // hue turned about red
    }

    public static void applyEffect6(ImageView view) {
        apply(view, rotate(0, 180));
    }

    public static void applyEffect7(ImageView view) {
        apply(view, rotate(1, 60)); // about green
    }

    public static void applyEffect8(ImageView view) {
        apply(view, rotate(1, 180));
    }

    public static void applyEffect9(ImageView view) {
        apply(view, rotate(2, 60)); // about blue
    }

    public static void applyEffect10(ImageView view) {
        apply(view, rotate(2, 180));
    }

    public static void applyEffect11(ImageView view) {
        apply(view, scale(1.2f, 1, 0.8f, 0)); // warm
    }

    public static void applyEffect12(ImageView view) {
        apply(view, scale(0.8f, 1, 1.2f, 0)); // cool
    }

    public static void applyEffect13(ImageView view) {
        // Adds 50 to each channel: 200 becomes 250, and 220 is clamped to 255.
        apply(view, scale(1, 1, 1, 50)); // brighter
    }

    public static void applyEffect14(ImageView view) {
        apply(view, scale(0.6f, 0.6f, 0.6f, 0)); // darker
    }

    public static void applyEffect15(ImageView view) {
        // Scaling by 1.5 and subtracting 64 keeps 128 at 128 while spreading values away from it:
        // 100 gives 86 and 160 gives 176.
        apply(view, scale(1.5f, 1.5f, 1.5f, -64)); // more contrast
    }

    public static void applyEffect16(ImageView view) {
        // 0.5x + 64 also fixes 128 but pulls values toward it: 0 becomes 64 and 255 becomes 191.5.
        apply(view, scale(0.5f, 0.5f, 0.5f, 64)); // less contrast
    }

    public static void applyEffect17(ImageView view) {
        apply(view, scale(1, 0.5f, 0.5f, 0)); // red tint
    }

    public static void applyEffect18(ImageView view) {
        apply(view, scale(0.5f, 1, 0.5f, 0)); // green tint
    }

    public static void applyEffect19(ImageView view) {
        apply(view, scale(0.5f, 0.5f, 1, 0)); // blue tint
    }

    public static void applyEffect20(ImageView view) {
        // Green and alpha pass through unchanged.
        apply(view, matrix(0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0)); // red and blue swapped
    }

    public static void applyEffect21(ImageView view) {
        // Red and green each become 0.33 of the sum of the inputs and blue becomes 0, so white
        // ends near 252 in red and green.
        apply(view, matrix(0.33f, 0.33f, 0.33f, 0, 0, 0.33f, 0.33f, 0.33f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0)); // yellow duotone
    }

    public static void applyEffect22(ImageView view) {
        apply(view, sat(0.3f)); // faded
    }

    /**
     * A new filter object is made on each call.
     */
    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Values are read row by row, five per row for red, green, blue and alpha: four input weights,
     * then an offset.
     */
    private static ColorMatrix matrix(float... values) {
        return new ColorMatrix(values);
    }

    /**
     * 1 leaves colours unchanged, 0 gives grey, and values above 1 strengthen colours.
     */
    private static ColorMatrix sat(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }

    /**
     * Axis 0, 1 and 2 are red, green and blue.
     */
    private static ColorMatrix rotate(int axis, float degrees) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setRotate(axis, degrees);
        return matrix;
    }

    /**
     * The offset is added to red, green and blue only. The alpha row stays the identity, so
     * transparency is unchanged.
     */
    private static ColorMatrix scale(float red, float green, float blue, float offset) {
        return matrix(red, 0, 0, 0, offset, 0, green, 0, 0, offset, 0, 0, blue, 0, offset, 0, 0, 0, 1, 0);
    }
}
