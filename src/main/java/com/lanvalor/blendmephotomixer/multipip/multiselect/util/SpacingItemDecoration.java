/*
 * Adds fixed pixel gaps between RecyclerView items by reporting the same offsets for every item.
 */
package com.lanvalor.blendmephotomixer.multipip.multiselect.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a horizontal gap after each item and a vertical gap below it.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets go only on the right and bottom, so the last column and row also get a trailing
        // gap while the first get none on the left or top.
        outRect.set(0, 0, horizontalSpacing, verticalSpacing);
    }
}
