/*
 * Sticker entry whose name is fixed and whose tick can be flipped. StickerFragment flips it on tap
 * and keeps the shared count in step.
 */
package com.lanvalor.blendmephotomixer.model;

/**
 * One entry of the sticker panel: the drawable's name (s0..s391) and whether it is ticked.
 */
public class StickerItem {
    private final String name;
    private boolean selected;

    public StickerItem(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
