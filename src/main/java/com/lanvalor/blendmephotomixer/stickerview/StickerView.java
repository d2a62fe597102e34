/*
 * Holds a list of stickers drawn after the layout's children in list order, so later ones are on
 * top, and runs the touch state machine that edits the selected one. onInterceptTouchEvent claims
 * a down that lands on a sticker or icon, onTouchEvent moves through NONE, DRAG, ZOOM or ICON from
 * that down, and the end of each gesture is reported through OnStickerOperationListener. Each drag
 * or pinch works from a copy of the sticker's matrix taken at its start, so every move is computed
 * from that start rather than added up.
 */
package com.lanvalor.blendmephotomixer.stickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.lanvalor.blendmephotomixer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that draws stickers over its children. A tap selects the sticker under it
 * (outlined, with corner icons: delete at top left, flip at top right, edit at bottom right on
 * a text sticker); one finger drags it, two fingers zoom and turn it. A locked view ignores
 * touches and draws no outline.
 */
public class StickerView extends FrameLayout {
    /** Set once the open editor has added a text sticker; the text tab then keeps the input. */
    public static boolean textStickerAdded;

    /**
     * Every callback has an empty default, so a listener overrides only the events it needs; each
     * is called right after the change, inside the touch or add call.
     */
    public interface OnStickerOperationListener {
        default void onStickerAdded(Sticker sticker) { }

        default void onStickerClicked(Sticker sticker) { }

        default void onStickerDoubleTapped(Sticker sticker) { }

        default void onStickerEdit(Sticker sticker) { }

        default void onStickerFlipped(Sticker sticker) { }

        default void onStickerDeleted(Sticker sticker) { }

        default void onStickerDragFinished(Sticker sticker) { }

        default void onStickerZoomFinished(Sticker sticker) { }
    }

    /**
     * Gesture modes: NONE idle, DRAG one finger moving the selected sticker, ZOOM two fingers
     * scaling and turning it, ICON a down on one of the selected sticker's icons, acted on at the
     * up.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, ICON = 3;
    /**
     * Drawing order is list order; findSticker scans backwards so the sticker drawn on top wins a
     * hit test.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable deleteIcon, flipIcon, editIcon;
    private final int iconRadius;
    private final int touchSlop;
    /**
     * Copy of the selected sticker's matrix at the start of a drag or pinch; each move resets to
     * it and applies the total change.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * The selected sticker, or null; it gets the outline and icons and is the target of drags and
     * icon taps.
     */
    private Sticker handlingSticker;
    /**
     * lastClicked and lastClickTime detect a double tap: a second short tap on the same sticker
     * within the double-tap timeout.
     */
    private Sticker lastClicked;
    private long lastClickTime;
    private boolean locked;
    private boolean constrained;
    private int mode = NONE;
    /**
     * Touch position at the down, and the two-finger distance and angle at the start of a pinch,
     * which later moves are compared with.
     */
    private float downX, downY, oldDistance, oldRotation;
    private OnStickerOperationListener onStickerOperationListener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setColor(Color.WHITE);
        // Border width is 2 dp converted to pixels.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.sticker_delete);
        flipIcon = ContextCompat.getDrawable(context, R.drawable.sticker_flip);
        editIcon = ContextCompat.getDrawable(context, R.drawable.sticker_edit);
        // Icons are 32 dp across, drawn and hit-tested around each corner with a 16 dp radius.
        iconRadius = Math.round(16 * getResources().getDisplayMetrics().density);
        // A move longer than the system touch slop counts as a drag rather than a tap in
        // onDragEnded.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.onStickerOperationListener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** When set, a dragged sticker's centre stays inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Adds sticker in the middle of the view, shrunk to half the view if larger, and selects it. */
    public void addSticker(Sticker sticker) {
        float scale = 1f;
        if (getWidth() > 0 && getHeight() > 0) {
            // Fits the sticker into half the view without enlarging it; e.g. a 1000x400 sticker in
            // a 1080x1920 view gives min(1, 0.54, 2.4) = 0.54. Before layout the sizes are 0, so
            // the sticker keeps full size and is centred on the origin.
            scale = Math.min(1f, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        }
        sticker.matrix.setScale(scale, scale);
        // The translation follows the scale so it uses the scaled size: offset = (view size -
        // scaled size) / 2 on each axis.
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        // Appended last, the new sticker is drawn on top and wins hit tests.
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
    }

    /** Makes sticker the selected one and redraws it. */
    public void updateSticker(Sticker sticker) {
        // The sticker should already be in the list: only listed stickers are drawn and
        // hit-tested, though the outline is drawn for whatever is selected.
        handlingSticker = sticker;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, then stickers in list order, then the selection outline on top of
        // all.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null && !locked) {
            float[] c = handlingSticker.getCorners();
            // The lines go left-top, right-top, right-bottom, left-bottom and back, using the
            // mapped corners, so the outline follows rotation.
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            // Icons sit at the mapped corners; a flipped sticker keeps delete at its matrix
            // left-top because the flip is not part of the matrix.
            drawIcon(canvas, deleteIcon, c[0], c[1]);
            drawIcon(canvas, flipIcon, c[2], c[3]);
            if (handlingSticker instanceof TextSticker) {
                drawIcon(canvas, editIcon, c[6], c[7]);
            }
        }
    }

    private void drawIcon(Canvas canvas, Drawable icon, float x, float y) {
        // The bounds are a square of twice iconRadius centred on the corner, rounded to whole
        // pixels.
        icon.setBounds(Math.round(x) - iconRadius, Math.round(y) - iconRadius,
                Math.round(x) + iconRadius, Math.round(y) + iconRadius);
        icon.draw(canvas);
    }

    private boolean onIcon(float x, float y, float cx, float cy) {
        // The hit area is a circle, a little smaller than the square the icon is drawn in.
        return Math.hypot(x - cx, y - cy) <= iconRadius;
    }

    /** The icon of the selected sticker at x, y, or null. */
    private Drawable findIcon(float x, float y) {
        if (handlingSticker == null) {
            return null;
        }
        // Icons are checked in the order delete, flip, edit, so where circles overlap on a tiny
        // sticker the earlier one wins.
        float[] c = handlingSticker.getCorners();
        if (onIcon(x, y, c[0], c[1])) {
            return deleteIcon;
        }
        if (onIcon(x, y, c[2], c[3])) {
            return flipIcon;
        }
        if (handlingSticker instanceof TextSticker && onIcon(x, y, c[6], c[7])) {
            return editIcon;
        }
        return null;
    }

    /** The topmost sticker at x, y, or null. */
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the down is examined, because once it is intercepted the rest of the gesture comes
        // to onTouchEvent anyway; a locked view never intercepts, leaving all touches to the
        // children.
        if (locked || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Intercepting on a sticker or icon keeps the children under it from getting the gesture.
        if (findIcon(event.getX(), event.getY()) != null || findSticker(event.getX(), event.getY()) != null) {
            return true;
        }
        // A down on empty space clears the selection but is still left for the children to handle.
        if (handlingSticker != null) {
            handlingSticker = null;
            invalidate();
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down declines the gesture, so this view gets none of its later
        // events.
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // Icons are checked before stickers, so a corner icon lying over another sticker
                // still takes the tap; mode ICON leaves the action to the up.
                if (findIcon(x, y) != null) {
                    mode = ICON;
                    return true;
                }
                // A down on a sticker selects it even if another was selected; on empty space the
                // selection is cleared and the gesture declined.
                handlingSticker = findSticker(x, y);
                if (handlingSticker == null) {
                    mode = NONE;
                    invalidate();
                    return false;
                }
                mode = DRAG;
                // Copy for the drag: each move applies the offset from downX, downY to this
                // matrix.
                downMatrix.set(handlingSticker.matrix);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger changes nothing, and the
                // pinch keeps using pointers 0 and 1.
                if (handlingSticker != null && event.getPointerCount() == 2) {
                    mode = ZOOM;
                    oldDistance = distance(event);
                    oldRotation = rotation(event);
                    // A fresh copy lets the pinch start from wherever the drag left the sticker.
                    downMatrix.set(handlingSticker.matrix);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    handlingSticker.matrix.set(downMatrix);
                    // The total offset since the down is applied to the copy, so small float
                    // errors don't build up over many moves.
                    handlingSticker.matrix.postTranslate(x - downX, y - downY);
                    if (constrained) {
                        // keepInside corrects the translation just applied, so the centre cannot
                        // leave the view.
                        keepInside(handlingSticker);
                    }
                    invalidate();
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    // The scale is the ratio of finger distances, e.g. fingers moving from 200 px
                    // to 300 px apart scale the start matrix by 1.5; the change in angle, in
                    // degrees, turns it, both about the fingers' midpoint.
                    float scale = distance(event) / oldDistance;
                    handlingSticker.matrix.set(downMatrix);
                    handlingSticker.matrix.postScale(scale, scale, midX, midY);
                    handlingSticker.matrix.postRotate(rotation(event) - oldRotation, midX, midY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM && onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerZoomFinished(handlingSticker);
                }
                // Lifting any finger sets mode NONE, so the remaining finger neither drags nor, on
                // its up, reports a drag or a click.
                mode = NONE;
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == ICON) {
                    // The icon is looked up again at the up point, so a finger that slid off its
                    // icon gets null and nothing happens but a redraw.
                    onIconTapped(findIcon(x, y));
                } else if (mode == DRAG) {
                    onDragEnded(x, y, event.getEventTime());
                }
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Delete removes the sticker and clears the selection before telling the listener; flip
     * toggles the flag Sticker.draw uses; edit only notifies, leaving the change to the listener.
     */
    private void onIconTapped(Drawable icon) {
        Sticker sticker = handlingSticker;
        if (icon == deleteIcon) {
            stickers.remove(sticker);
            handlingSticker = null;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDeleted(sticker);
            }
        } else if (icon == flipIcon) {
            sticker.flipped = !sticker.flipped;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerFlipped(sticker);
            }
        } else if (icon == editIcon && onStickerOperationListener != null) {
            onStickerOperationListener.onStickerEdit(sticker);
        }
        invalidate();
    }

    private void onDragEnded(float x, float y, long time) {
        // Without a listener nothing is recorded, so double-tap tracking starts only once a
        // listener is set.
        if (onStickerOperationListener == null) {
            return;
        }
        // Moving farther than the touch slop between down and up is a drag, otherwise a tap; a
        // double tap clears lastClicked so a third quick tap counts as a single click again.
        if (Math.hypot(x - downX, y - downY) > touchSlop) {
            onStickerOperationListener.onStickerDragFinished(handlingSticker);
        } else if (handlingSticker == lastClicked && time - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
            lastClicked = null;
            onStickerOperationListener.onStickerDoubleTapped(handlingSticker);
        } else {
            lastClicked = handlingSticker;
            lastClickTime = time;
            onStickerOperationListener.onStickerClicked(handlingSticker);
        }
    }

    private void keepInside(Sticker sticker) {
        // Maps the box centre to view coordinates and shifts the sticker by however far that point
        // lies outside 0..width and 0..height; e.g. a centre at x = -40 moves the sticker 40 px
        // right.
        float[] center = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.matrix.mapPoints(center);
        float dx = Math.max(0, Math.min(getWidth(), center[0])) - center[0];
        float dy = Math.max(0, Math.min(getHeight(), center[1])) - center[1];
        sticker.matrix.postTranslate(dx, dy);
    }

    private static float distance(MotionEvent event) {
        // Distance between the first two pointers, the size the pinch scale is measured from.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float rotation(MotionEvent event) {
        // Angle in degrees of the line from pointer 1 to pointer 0; the difference between two
        // calls is the turn, and a jump of 360 across ±180 lands on the same orientation.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
