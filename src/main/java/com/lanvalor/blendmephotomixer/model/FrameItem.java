/*
 * Immutable pair of drawable resource ids, fixed in the constructor and read only through the
 * getters. Nothing checks them, so a zero mask passes through as given.
 */
package com.lanvalor.blendmephotomixer.model;

/**
 * One frame in the frame bar: its thumbnail and the mask the photo is cut to (0: no frame).
 */
public class FrameItem {
    private int thumbResId;
    private int maskResId;

    public FrameItem(int thumbResId, int maskResId) {
        this.thumbResId = thumbResId;
        this.maskResId = maskResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getMaskResId() {
        return maskResId;
    }
}
