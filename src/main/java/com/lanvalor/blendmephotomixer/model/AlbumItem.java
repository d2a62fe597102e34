/*
 * Immutable holder, filled once through the constructor and only read afterwards. Nothing checks
 * the values, so an empty title, a null path or a zero count pass through unchanged.
 */
package com.lanvalor.blendmephotomixer.model;

/**
 * One saved photo, or one album (then path is its shown photo and count its number of photos).
 */
public class AlbumItem {
    private String title;
    private String path;
    private int folderId;
    private int count;

    public AlbumItem(String title, String path, int folderId, int count) {
        this.title = title;
        this.path = path;
        this.folderId = folderId;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getCount() {
        return count;
    }
}
