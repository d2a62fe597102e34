/*
 * Immutable description of one 3D mirror choice, fixed in the constructor and read through the
 * getters.
 */
package com.lanvalor.blendmephotomixer.model;

import android.graphics.drawable.Drawable;

/**
 * One 3D mirror: applyShape's mode and view count, and the number N of its overlay shapeN.
 */
public class Mirror3DItem {
    private String title;
    private int mirrorMode;
    private int viewCount;
    private int shapeNumber;
    /**
     * Held as a ready Drawable rather than a resource id, unlike MirrorItem, so the item keeps a
     * reference to that drawable for as long as the item lives.
     */
    private Drawable thumbnail;

    public Mirror3DItem(String title, int mirrorMode, int viewCount, int shapeNumber, Drawable thumbnail) {
        this.title = title;
        this.mirrorMode = mirrorMode;
        this.viewCount = viewCount;
        this.shapeNumber = shapeNumber;
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public int getMirrorMode() {
        return mirrorMode;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getShapeNumber() {
        return shapeNumber;
    }

    public Drawable getThumbnail() {
        return thumbnail;
    }
}
