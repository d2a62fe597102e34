/*
 * Clips its children to a mask drawable by compositing. Children draw into an offscreen layer,
 * then the mask is drawn into a second layer whose paint uses DST_IN, which keeps the children's
 * pixels only where the mask has alpha.
 */
package com.lanvalor.blendmephotomixer.touchlistener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * A frame layout whose children show only where its mask drawable is opaque.
 */
public class MaskableFrameLayout extends FrameLayout {
    private Drawable mask;
    private Paint paint = new Paint();

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the destination, here the children, scaled by the source's alpha, here the
        // mask's.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(int drawableResId) {
        mask = ContextCompat.getDrawable(getContext(), drawableResId);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without a mask, children draw normally with no offscreen layers.
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        int maskLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint);
        // The mask stretches to the whole view on every frame, so it follows size changes.
        mask.setBounds(0, 0, getWidth(), getHeight());
        mask.draw(canvas);
        // Restoring the mask layer composites it onto the children's layer with DST_IN; restoring
        // the outer layer then draws the masked result onto the canvas, so the order matters.
        canvas.restoreToCount(maskLayer);
        canvas.restoreToCount(layer);
    }
}
