/*
 * Shows one photo filling its view and lets the user pan with one finger and pinch to zoom,
 * keeping the state as a zoom factor plus a normalized centre point. Touch and scale events change
 * that state, then fitImage clamps it and rebuilds the image matrix, and the listener hears of
 * every change. Callers use that callback to copy the state into sibling views through the sync
 * methods, which flip the centre fraction for mirrored layouts. A drawable and a laid-out size are
 * needed before any matrix is applied.
 */
package com.lanvalor.blendmephotomixer.multipip;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose image fills the view (centre crop) and can be dragged and pinched. The
 * state is the zoom (1 to 4 times the fill scale) and the image point at the view's centre, as a
 * fraction of the image's width and height, so views of other sizes can copy it, mirrored.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    /**
     * zoom multiplies the cover scale; centerX and centerY are the image fraction (0..1) placed at
     * the view's centre, 0.5 meaning the image's middle.
     */
    private float zoom = 1f, centerX = 0.5f, centerY = 0.5f;
    private float lastX, lastY;
    private int lastCount;
    private OnTouchImageViewListener listener;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom is clamped to 1..4 so the image never shrinks below covering the view; e.g.
                // zoom 3.5 with factor 1.5 gives 5.25, clamped to 4.
                zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
                moved();
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts unzoomed and centred, since the old fractions belong to the previous
        // picture.
        zoom = 1f;
        centerX = 0.5f;
        centerY = 0.5f;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change alters the cover scale and the clamping range, so the matrix is rebuilt.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Panning only when the previous event also had one pointer skips the first move after a
        // second finger lifts, when lastX and lastY still hold a position from the pinch; moves
        // during a pinch are left to the scale detector.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && lastCount == 1 && !scaleDetector.isInProgress() && getDrawable() != null) {
            float scale = scale();
            // A finger move in view pixels divided by the image's displayed size gives the change
            // as a fraction; e.g. a 100 px drag right on a 1000 px wide image shown at scale 2
            // lowers centerX by 0.05, so the image follows the finger.
            centerX -= (event.getX() - lastX) / (getDrawable().getIntrinsicWidth() * scale);
            centerY -= (event.getY() - lastY) / (getDrawable().getIntrinsicHeight() * scale);
            moved();
        }
        lastX = event.getX();
        lastY = event.getY();
        // ACTION_UP still reports one pointer, so it is recorded as no finger down.
        lastCount = event.getActionMasked() == MotionEvent.ACTION_UP ? 0 : event.getPointerCount();
        // Always consuming the event keeps the rest of the gesture coming to this view and to the
        // scale detector.
        return true;
    }

    /**
     * Two-view mirror styles: this view copies the other's zoom and pan, flipped across the axis
     * along which applyMirrorStyle flips their images (1, 2: horizontal; 3, 4: vertical;
     * 11, 12: both; 9, 10: none).
     */
    public void syncMirrorWith(TouchImageView view, int style) {
        copyFrom(view, style == 1 || style == 2 || style == 11 || style == 12,
                style == 3 || style == 4 || style == 11 || style == 12);
    }

    /**
     * Four-view grid styles, views numbered 3 to 6 (top left, top right, bottom left, bottom
     * right). Modes 5 to 8 flip across columns and rows, 13 and 16 across columns only, 14 and 15
     * horizontally between views on one diagonal and the other.
     */
    public void syncGridWith(TouchImageView view, int style, int from, int to) {
        // Views 3..6 sit two per row: (n - 3) % 2 is the column and (n - 3) / 2 the row; e.g. 3 to
        // 6 crosses both column and row, 4 to 6 only rows.
        boolean columns = (from - 3) % 2 != (to - 3) % 2;
        boolean rows = (from - 3) / 2 != (to - 3) / 2;
        // For 14 and 15 the x flip applies when exactly one of column or row differs, so 3 to 6
        // (both differ) is not flipped; the y flip applies only to styles 5..8 across rows.
        copyFrom(view, style == 14 || style == 15 ? columns != rows : columns,
                style >= 5 && style <= 8 && rows);
    }

    /**
     * Four 3D shape views, numbered 1 to 4: applyShape flips every other one horizontally.
     */
    public void syncShapeWith(TouchImageView view, int from, int to) {
        // Parity decides the flip: views 1 and 3 share one orientation, 2 and 4 the other; e.g. 1
        // to 2 flips, 1 to 3 does not.
        copyFrom(view, from % 2 != to % 2, false);
    }

    /**
     * Two 3D shape views: one holds the horizontal flip of the other.
     */
    public void setShapeImagePosition(TouchImageView view) {
        copyFrom(view, true, false);
    }

    private void copyFrom(TouchImageView view, boolean flipX, boolean flipY) {
        zoom = view.zoom;
        // Mirroring a fraction is 1 - f, e.g. 0.3 becomes 0.7; fitImage then clamps it for this
        // view's own size, so views of different shapes can end slightly apart.
        centerX = flipX ? 1f - view.centerX : view.centerX;
        centerY = flipY ? 1f - view.centerY : view.centerY;
        fitImage();
    }

    private void moved() {
        fitImage();
        // The listener runs after every pan or pinch step, not once per gesture.
        if (listener != null) listener.onMove();
    }

    private float scale() {
        Drawable d = getDrawable();
        // The cover scale is the larger of the width and height ratios so the image fills both
        // sides; e.g. a 2000x1000 image in a 500x500 view gives max(0.25, 0.5) = 0.5, then times
        // zoom. It needs a drawable; both callers check for one first.
        return zoom * Math.max((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
    }

    /**
     * Keeps the view covered by the image and sets the image matrix from the state.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        // Nothing happens until there is a drawable with a known size and the view is laid out,
        // which also keeps scale() from dividing by zero; onSizeChanged runs it again once a size
        // exists.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        float scale = scale();
        float w = d.getIntrinsicWidth() * scale, h = d.getIntrinsicHeight() * scale;
        // halfX and halfY are half the view's extent as a fraction of the scaled image, and
        // clamping the centre to [half, 1 - half] keeps the image edges outside the view. In the
        // example above w = 1000 and halfX = 0.25, so centerX stays in 0.25..0.75, while h = 500
        // gives halfY = 0.5 and pins centerY at 0.5.
        float halfX = getWidth() / (2f * w), halfY = getHeight() / (2f * h);
        centerX = Math.max(halfX, Math.min(1f - halfX, centerX));
        centerY = Math.max(halfY, Math.min(1f - halfY, centerY));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Translating by half the view minus the centre's pixel position puts image point
        // (centerX, centerY) at the view's middle.
        matrix.postTranslate(getWidth() / 2f - centerX * w, getHeight() / 2f - centerY * h);
        setImageMatrix(matrix);
    }
}
