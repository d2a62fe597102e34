/*
 * Immutable pair of a tool's name and icon resource id, read by ToolAdapter to draw each cell.
 */
package com.lanvalor.blendmephotomixer.model;

/**
 * One tool in the editor's tool bar: its name (what onToolSelected switches on) and icon.
 */
public class ToolItem {
    private String name;
    private int iconResId;

    public ToolItem(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
