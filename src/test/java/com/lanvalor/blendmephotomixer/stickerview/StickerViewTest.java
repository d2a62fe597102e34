/*
 * Drives a bare StickerView with synthetic touches and records each listener callback as a word in
 * events, so tests can assert both the exact callback order and whether dispatchTouchEvent took
 * the touch. setUp lays the view out, installs the listener, adds a sticker that is red on its
 * left half and blue on its right, then clears events. All touches share one test-owned clock, and
 * every tap or drag first advances it by 400 ms, so gestures read as double taps only when a test
 * rewinds it.
 */
package com.lanvalor.blendmephotomixer.stickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * StickerView's hit-testing and gestures on a 400 x 400 view holding a 100 x 100 sticker in the
 * middle (150..250): each listener callback comes from its own gesture or corner icon.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private final List<String> events = new ArrayList<>();
    private StickerView view;
    /**
     * Event time in milliseconds, shared by every helper.
     */
    private long time = 1000;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        view = new StickerView(context, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(Sticker sticker) {
                events.add("clicked");
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                events.add("doubleTapped");
            }

            @Override
            public void onStickerEdit(Sticker sticker) {
                events.add("edit");
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                events.add("flipped");
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                events.add("deleted");
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                events.add("dragFinished");
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                events.add("zoomFinished");
            }
        });
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to x 50..99 before filling makes the right half blue and leaves the left half
        // red.
        canvas.clipRect(50, 0, 100, 100);
        canvas.drawColor(Color.BLUE);
        view.addSticker(new DrawableSticker(new BitmapDrawable(context.getResources(), bitmap)));
        // Anything reported while adding the sticker is dropped, so tests see only their own
        // gestures.
        events.clear();
    }

    private MotionEvent event(int action, float x, float y) {
        // Every event uses downTime 0 and metaState 0.
        return MotionEvent.obtain(0, time, action, x, y, 0);
    }

    /** Down and up at x, y; returns whether the view took the touch. */
    private boolean tap(float x, float y) {
        time += 400;
        boolean taken = view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        // A 50 ms gap between down and up keeps the gesture a tap, not a long press.
        time += 50;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        return taken;
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        time += 400;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, fromY));
        // A single MOVE jumps straight to the target.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
    }

    private int pixel(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void tapClicksDoubleTapDoubleTapsAndEmptySpaceIsLeftToTheChildren() {
        assertTrue(tap(200, 200));
        // The first tap's up came at 1450; rewinding to 1150 puts the next down at 1550, only 100
        // ms later, so it counts as a double tap.
        time -= 300;
        tap(200, 200);
        // A touch off the sticker is not taken, leaving it to the children, and fires no callback.
        assertFalse(tap(50, 50));
        assertEquals(List.of("clicked", "doubleTapped"), events);
    }

    @Test
    public void dragMovesTheStickerAndAConstrainedOneKeepsItsCentreInside() {
        drag(200, 200, 300, 300);
        // The drag shifts the sticker by (100, 100) to span 250..350, so (200, 200) misses and
        // (330, 330) hits.
        assertFalse(tap(200, 200));
        assertTrue(tap(330, 330));
        view.setConstrained(true);
        drag(330, 330, 1000, 1000);
        // Even after a drag toward (1000, 1000), the sticker still covers (395, 395), because a
        // constrained sticker stops with its centre inside the view.
        assertTrue(tap(395, 395));
        assertEquals(List.of("dragFinished", "clicked", "dragFinished", "clicked"), events);
    }

    @Test
    public void twoFingersZoomAroundTheirMiddle() {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 180;
        at[0].y = 200;
        at[1].x = 220;
        at[1].y = 200;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 180, 200));
        // The second pointer's index goes into the action bits above ACTION_POINTER_INDEX_SHIFT.
        int pointer2 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_POINTER_DOWN | pointer2, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[0].x = 140;
        at[1].x = 260;
        // The fingers move from 40 apart to 120 apart, tripling the scale around their midpoint
        // (200, 200); the sticker grows to span 50..350, so (70, 200) hits.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_POINTER_UP | pointer2, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 140, 200));
        assertTrue(tap(70, 200));
        assertEquals(List.of("zoomFinished", "clicked"), events);
    }

    @Test
    public void cornerIconsDeleteAndFlipTheSelectedSticker() {
        assertEquals(Color.RED, pixel(170, 200));
        // (250, 150) is the top-right corner, whose flip icon mirrors the sticker so blue moves to
        // the left half.
        tap(250, 150);
        assertEquals(Color.BLUE, pixel(170, 200));
        // The top-left corner's icon deletes the sticker, after which the centre is no longer
        // taken and (170, 200) draws nothing.
        tap(150, 150);
        assertFalse(tap(200, 200));
        assertEquals(Color.TRANSPARENT, pixel(170, 200));
        assertEquals(List.of("flipped", "deleted"), events);
    }

    @Test
    public void onlyATextStickerHasTheEditIcon() {
        // This tap, on the bottom-right corner, selects the sticker, which counts as a click.
        tap(250, 250);
        TextSticker text = new TextSticker(RuntimeEnvironment.getApplication());
        text.setText("Hi");
        text.resizeText();
        view.addSticker(text);
        // The text sticker is added centred, so this point is its bottom-right corner, where the
        // edit icon fires.
        tap((400 + text.getWidth()) / 2f, (400 + text.getHeight()) / 2f);
        assertEquals(List.of("clicked", "edit"), events);
    }

    @Test
    public void aLockedViewIgnoresTouchesAndDrawsNoOutline() {
        view.setLocked(true);
        assertFalse(tap(200, 200));
        assertFalse(tap(150, 150));
        assertEquals(List.of(), events);
        // (140, 140) lies just outside the sticker, where a selected sticker would draw its
        // outline and icons; when locked it stays transparent.
        assertEquals(Color.TRANSPARENT, pixel(140, 140));
    }
}
