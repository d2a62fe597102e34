/*
 * Defines a sticker's geometry: subclasses give the box size and draw inside it, while the
 * package-private matrix, changed by StickerView, places the box on the view. draw, getCorners and
 * contains all go through that matrix, so drawing, outlining and hit testing agree.
 */
package com.lanvalor.blendmephotomixer.stickerview;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * An item StickerView draws over its children: its content is drawn in its own width x height
 * box, placed by a matrix (move, zoom, turn) and optionally mirrored.
 */
public abstract class Sticker {
    final Matrix matrix = new Matrix();
    boolean flipped;

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            // The flip mirrors about the box's vertical centre line in sticker space, so the
            // sticker stays in place on the view.
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        // Restoring undoes the matrix and the flip so the next sticker starts from the view's own
        // canvas.
        canvas.restore();
    }

    /** The box's corners on the view: left-top, right-top, left-bottom, right-bottom (x, y). */
    float[] getCorners() {
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into sticker space makes the box test work for rotated and scaled
        // stickers; the flip needs no mapping because it keeps the box where it is.
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
