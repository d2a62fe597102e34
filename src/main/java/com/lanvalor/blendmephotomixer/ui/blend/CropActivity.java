package com.lanvalor.blendmephotomixer.ui.blend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.ui.MainActivity;
import com.lanvalor.blendmephotomixer.util.AppConstants;

/**
 * Shows the image at the keyImagePath extra with a crop rectangle: dragging inside it moves it,
 * dragging near a corner resizes it. Done puts the crop in MainActivity.selectedBitmap and
 * returns RESULT_OK.
 */
public class CropActivity extends AppCompatActivity {
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("Crop");
        cropView = findViewById(R.id.cropView);
        cropView.setBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(AppConstants.keyImagePath)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_done) {
            return super.onOptionsItemSelected(item);
        }
        MainActivity.selectedBitmap = cropView.crop();
        setResult(RESULT_OK);
        finish();
        return true;
    }

    /**
     * Draws the bitmap fitted to the view and the crop rectangle (in view coordinates) over it.
     */
    public static class CropView extends View {
        private final Paint paint = new Paint();
        private final RectF imageRect = new RectF();
        final RectF cropRect = new RectF();
        private final float handle;
        private Bitmap bitmap;
        private int corner = -1;
        private float lastX, lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            handle = 24 * getResources().getDisplayMetrics().density;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.WHITE);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            requestLayout();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float iw = bitmap.getWidth() * scale;
            float ih = bitmap.getHeight() * scale;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            cropRect.set(imageRect);
            cropRect.inset(iw / 8, ih / 8);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, null);
            canvas.drawRect(cropRect, paint);
        }

        /** The part of the bitmap under the crop rectangle. */
        Bitmap crop() {
            float scale = bitmap.getWidth() / imageRect.width();
            Rect r = new Rect(Math.round((cropRect.left - imageRect.left) * scale),
                    Math.round((cropRect.top - imageRect.top) * scale),
                    Math.round((cropRect.right - imageRect.left) * scale),
                    Math.round((cropRect.bottom - imageRect.top) * scale));
            r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    corner = -1;
                    float[] xs = {cropRect.left, cropRect.right};
                    float[] ys = {cropRect.top, cropRect.bottom};
                    for (int i = 0; i < 4; i++) {
                        if (Math.abs(x - xs[i % 2]) < handle && Math.abs(y - ys[i / 2]) < handle) {
                            corner = i;
                        }
                    }
                    lastX = x;
                    lastY = y;
                    return corner >= 0 || cropRect.contains(x, y);
                case MotionEvent.ACTION_MOVE:
                    if (corner < 0) {
                        float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                        float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                        cropRect.offset(dx, dy);
                    } else {
                        float cx = Math.max(imageRect.left, Math.min(imageRect.right, x));
                        float cy = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
                        if (corner % 2 == 0) {
                            cropRect.left = Math.min(cx, cropRect.right - handle);
                        } else {
                            cropRect.right = Math.max(cx, cropRect.left + handle);
                        }
                        if (corner / 2 == 0) {
                            cropRect.top = Math.min(cy, cropRect.bottom - handle);
                        } else {
                            cropRect.bottom = Math.max(cy, cropRect.top + handle);
                        }
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }
    }
}
