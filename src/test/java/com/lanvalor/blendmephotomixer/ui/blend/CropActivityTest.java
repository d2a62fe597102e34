/*
 * Checks that CropView turns its on-screen rectangle into the matching bitmap region. A view built
 * without an activity gets a two-colour bitmap and an exact 400 x 400 layout. crop() is then read
 * three times: at the start, after a corner drag stopped by the image's top edge, and after a body
 * drag stopped by its left edge.
 */
package com.lanvalor.blendmephotomixer.ui.blend;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The crop rectangle's mapping to bitmap pixels: a 200 x 100 image (left half red, right half
 * blue) fitted into a 400 x 400 view lies at y 100..300 at twice its size.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /**
     * Sends one down, one move and one up straight to the view, so the view sees a single jump
     * from start to end; the times 0, 10 and 20 only keep the events in order.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void theRectangleMapsToBitmapPixelsWhenMovedAndResized() {
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        Canvas canvas = new Canvas(image);
        // The clip limits the fill to x 100..200, so the left half keeps the red from eraseColor.
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.BLUE);
        CropActivity.CropView view = new CropActivity.CropView(RuntimeEnvironment.getApplication(), null);
        view.setBitmap(image);
        // The view is never attached to a window, so measuring and laying it out by hand is what
        // gives it the 400 x 400 size the mappings depend on.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);

        // starts inset by an eighth: view 50..350 x 125..275 is bitmap 25..175 x 13..88
        Bitmap crop = view.crop();
        assertEquals(150, crop.getWidth());
        assertEquals(75, crop.getHeight());
        assertEquals(Color.RED, crop.getPixel(0, 0));
        assertEquals(Color.BLUE, crop.getPixel(149, 74));

        // the top-left corner dragged to the middle and above the image stops at its top edge
        drag(view, 50, 125, 200, 50);
        crop = view.crop();
        // The left edge moved from view x 50 to 200, which is bitmap 100, while the right stays at
        // 175, giving 75; the top, stopped at view y 100, is bitmap 0 and the bottom stays at 88.
        assertEquals(75, crop.getWidth());
        assertEquals(88, crop.getHeight());
        assertEquals(Color.BLUE, crop.getPixel(0, 0));

        // dragged from inside, the rectangle moves and stops at the image's left edge
        drag(view, 250, 200, -500, 200);
        crop = view.crop();
        assertEquals(75, crop.getWidth());
        // The -750 move is cut short at view x 0, so the 75-wide rectangle covers bitmap x 0..75,
        // and its last column, 74, lies in the red half.
        assertEquals(Color.RED, crop.getPixel(74, 0));
    }
}
