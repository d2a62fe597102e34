/*
 * The tests check BitmapLoader's two helpers on solid green bitmaps. blendEdges gives each pixel
 * an alpha of 255 × (distance to the nearest border) / width, capped at 255, and leaves the colour
 * alone. scaleBitmap scales by the smaller of the two box ratios, shrinking or growing the image
 * to fit.
 */
package com.lanvalor.blendmephotomixer.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the Blend layers rest on: the edge fade of blendEdges and the fit of scaleBitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    private static Bitmap solid(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(10, 200, 30));
        return bitmap;
    }

    @Test
    public void alphaRampsFromTheEdgeOverTheWidthAndKeepsTheColour() {
        Bitmap faded = BitmapLoader.blendEdges(solid(60, 40), 10);
        assertEquals(0, Color.alpha(faded.getPixel(0, 20)));
        assertEquals(255 * 5 / 10, Color.alpha(faded.getPixel(5, 20)));
        // (30,36) is 3 px from the bottom row 39, so its alpha is 255*3/10 = 76; (5,20) is 5 px
        // from the left edge, so its alpha is 127.
        assertEquals(255 * 3 / 10, Color.alpha(faded.getPixel(30, 36)));
        assertEquals(255, Color.alpha(faded.getPixel(10, 20)));
        assertEquals(255, Color.alpha(faded.getPixel(30, 20)));
        // The tolerance of 1 allows for rounding in the green channel once alpha drops below 255.
        assertEquals(200, Color.green(faded.getPixel(5, 20)), 1);
    }

    @Test
    public void widthOneClearsOnlyTheBorderRow() {
        Bitmap faded = BitmapLoader.blendEdges(solid(20, 20), 1);
        // With width 1, border pixels sit at distance 0 and get alpha 0, while one pixel further
        // in reaches 255.
        assertEquals(0, Color.alpha(faded.getPixel(19, 7)));
        assertEquals(0, Color.alpha(faded.getPixel(7, 0)));
        assertEquals(255, Color.alpha(faded.getPixel(1, 1)));
    }

    @Test
    public void widthLargerThanTheImageFadesEveryPixel() {
        Bitmap faded = BitmapLoader.blendEdges(solid(21, 21), 100);
        // The centre of a 21 px square is 10 px from every edge, so width 100 gives it only
        // 255*10/100 = 25.
        assertEquals(255 * 10 / 100, Color.alpha(faded.getPixel(10, 10)));
    }

    @Test
    public void scaleBitmapFitsInsideKeepingTheRatio() {
        // 400x100 into 200x300 has ratios 0.5 and 3; the smaller wins, giving 200x50. 30x60 into
        // 300x300 takes ratio 5 and grows to 150x300.
        Bitmap wide = BitmapLoader.scaleBitmap(solid(400, 100), 200, 300);
        assertEquals(200, wide.getWidth());
        assertEquals(50, wide.getHeight());
        Bitmap small = BitmapLoader.scaleBitmap(solid(30, 60), 300, 300);
        assertEquals(150, small.getWidth());
        assertEquals(300, small.getHeight());
    }
}
