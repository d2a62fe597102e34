/*
 * Immutable description of a flat mirror style, fixed in the constructor and read through the
 * getters. MirrorShapeAdapter shows the thumbnail and reports only the item's position.
 */
package com.lanvalor.blendmephotomixer.model;

/**
 * One flat mirror style: the applyMirrorStyle mode, its view count (2 or 4), and for two views
 * the LinearLayout orientation that places them side by side or stacked.
 */
public class MirrorItem {
    private int thumbnail;
    private int mirrorMode;
    private int viewCount;
    /**
     * Meaningful only for two views; nothing here checks that viewCount and orientation agree.
     */
    private int orientation;

    public MirrorItem(int thumbnail, int mirrorMode, int viewCount, int orientation) {
        this.thumbnail = thumbnail;
        this.mirrorMode = mirrorMode;
        this.viewCount = viewCount;
        this.orientation = orientation;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public int getMirrorMode() {
        return mirrorMode;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getOrientation() {
        return orientation;
    }
}
