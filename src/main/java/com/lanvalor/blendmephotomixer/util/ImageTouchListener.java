package com.lanvalor.blendmephotomixer.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvalor.blendmephotomixer.ui.blend.BlendActivity;

/**
 * Set on a Blend layer (a container holding the full image and its edge-blended copy): a touch
 * makes it the layer the blend and border bars act on, and a drag moves it.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private float lastX;
    private float lastY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewGroup layer = (ViewGroup) view;
                ImageView full = (ImageView) layer.getChildAt(0);
                BlendActivity.sourceBitmap = ((BitmapDrawable) full.getDrawable()).getBitmap();
                BlendActivity.blendImageView = (ImageView) layer.getChildAt(1);
                BlendActivity.opacitySeekBar.setEnabled(true);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            default:
                break;
        }
        return true;
    }
}
