/*
 * Makes a FrameLayout square by measuring it with its width spec for both dimensions.
 */
package com.lanvalor.blendmephotomixer.multipip.multiselect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout as tall as it is wide.
 */
public class CustomSquareFrameLayout extends FrameLayout {
    public CustomSquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height makes the height follow the width; the height the
        // parent offers is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
