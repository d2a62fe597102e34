/*
 * Holds a drawable resource id together with a list number, both set once in the constructor and
 * read directly as public fields.
 */
package com.lanvalor.blendmephotomixer.multipip;

/**
 * One overlay of the Blend screen's Overlay strip: its drawable and the number the list gives it.
 */
public class OverlayItem {
    public final int drawableId;
    public final int number;

    public OverlayItem(int drawableId, int number) {
        this.drawableId = drawableId;
        this.number = number;
    }
}
