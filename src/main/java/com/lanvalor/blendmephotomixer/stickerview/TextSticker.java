/*
 * Draws text laid out by a StaticLayout over an optional stretched background, with 8 dp padding
 * on each side. The box size comes from the layout, so getWidth and getHeight change only when
 * resizeText builds a new layout; setText alone leaves the old layout and size in place. Colour
 * and alpha are put on the shared paint at each draw.
 */
package com.lanvalor.blendmephotomixer.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A sticker of text over a background drawable. Setters take effect on the next draw;
 * resizeText lays the text out again after the text or typeface changed.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int padding;
    private String text = "";
    private int textColor = Color.BLACK;
    private int alpha = 255;
    private Drawable drawable;
    private StaticLayout layout;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Text size 32 dp and padding 8 dp, converted to pixels by screen density.
        paint.setTextSize(32 * density);
        padding = Math.round(8 * density);
        // Builds a layout for the empty text so getWidth and getHeight work before any setText.
        resizeText();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** The text's alpha, 0..255. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    /** The background drawn behind the text, stretched to the sticker's box. */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
    }

    /** Lays the text out on one line per paragraph and sizes the sticker to it. */
    public void resizeText() {
        // Width starts at 1 so empty text still gets a positive layout width.
        int width = 1;
        // The -1 limit keeps trailing empty lines. Each line is measured separately and the
        // widest, rounded up, becomes the layout width so no line wraps; e.g. lines of 120.3 and
        // 87 px give 121.
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, (int) Math.ceil(paint.measureText(line)));
        }
        // Centred alignment, line spacing multiplier 1, no extra spacing and no font padding.
        layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    @Override
    public int getWidth() {
        // Layout size plus padding on both sides; e.g. at density 2 the padding is 16, so width
        // 121 gives 153.
        return layout.getWidth() + 2 * padding;
    }

    @Override
    public int getHeight() {
        return layout.getHeight() + 2 * padding;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable != null) {
            // The background bounds follow the current box, so it stretches with the text.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        paint.setColor(textColor);
        // Alpha is set after the colour because setColor also sets the paint's alpha from the
        // colour.
        paint.setAlpha(alpha);
        // The padding offset places the text inside the box; Sticker.draw restores the canvas
        // afterwards.
        canvas.translate(padding, padding);
        layout.draw(canvas);
    }
}
