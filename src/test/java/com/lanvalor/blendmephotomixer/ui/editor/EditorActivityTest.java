/*
 * Drives EditorActivity end to end under Robolectric through its real views. Each test writes a
 * small two-colour JPEG to the cache directory and opens the editor on its path. It then taps
 * tools, panel buttons, list items and sliders, and checks visibility, gravity, transforms and
 * pixels read from the image views or from views drawn to bitmaps. The helpers share one pattern:
 * every action is followed by idling the main looper so posted work lands before the assertions,
 * and every lookup of list children or drawing is preceded by a layout pass. Static editor state
 * persists between tests, and setUp resets only sharedBitmap.
 */
package com.lanvalor.blendmephotomixer.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.stickerview.TextSticker;
import com.lanvalor.blendmephotomixer.ui.MainActivity;
import com.lanvalor.blendmephotomixer.ui.PhotoPickerActivity;
import com.lanvalor.blendmephotomixer.ui.ShareActivity;
import com.lanvalor.blendmephotomixer.ui.blend.CropActivity;
import com.lanvalor.blendmephotomixer.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The editor opened with a photo file the test writes, driven through its views.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * Mid-range channels rather than pure red and blue: the filter test's expected rgb(55, 195,
     * 195) is each channel of RED subtracted from 255, and the blur test needs a mixed pixel to
     * push both red and blue above 90.
     */
    static final int RED = Color.rgb(200, 60, 60), BLUE = Color.rgb(60, 60, 200);

    @Before
    public void setUp() {
        // sharedBitmap is static, and the crop and background tests both set it, so without this a
        // bitmap from one test would carry into the next editor opened.
        EditorActivity.sharedBitmap = null;
    }

    /** A width x height JPEG: left half left, right half right. */
    static File writePhoto(String name, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        // A second canvas is needed because clipRect narrows the first canvas for good; the new
        // one starts unclipped and gets its own clip for the right half. For width 300 the halves
        // are x 0..150 and 150..300.
        canvas = new Canvas(bitmap);
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(right);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 100, so decoded colours land near RED and BLUE rather
            // than on them, which is why pixel checks against these constants go through
            // assertColor's tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    static File landscape() throws Exception {
        return writePhoto("landscape.jpg", 300, 200, RED, BLUE);
    }

    static void idle() {
        // Runs the tasks already queued on the main looper; work posted during a click or a
        // delivered result otherwise stays pending, so every action helper calls this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditorActivity open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        // The editor reads the photo path from the "selectedImg" extra; the first test checks that
        // MainActivity uses the same key.
        intent.putExtra("selectedImg", photo.getAbsolutePath());
        // setup() runs create, start and resume and makes the window visible, so views have a size
        // before the first assertions.
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Lays the window out again, as the next frame would. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's current size as an exact spec, so views whose visibility changed
        // get sized and a RecyclerView binds its visible children; draw() and
        // findViewHolderForAdapterPosition both depend on this.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    /** Taps item position of a horizontal list, scrolling it into view first. */
    static void tapItem(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // scrollToPosition only records the target. The layout pass that follows binds the holder;
        // without it findViewHolderForAdapterPosition returns null and the click throws.
        list.scrollToPosition(position);
        layout(activity);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void tapTool(EditorActivity activity, String name) {
        int position = 0;
        // The index of the name in toolItems is used directly as the adapter position in
        // rvControl.
        while (!activity.toolItems.get(position).getName().equals(name)) {
            position++;
        }
        tapItem(activity, R.id.rvControl, position);
    }

    /** Taps the button holding the view with id (the button is its parent with the onClick). */
    static void tapButton(Activity activity, int id) {
        ((View) activity.findViewById(id).getParent()).performClick();
        idle();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static Bitmap bitmapOf(Activity activity, int id) {
        // Reads the bitmap straight from the ImageView's drawable, so assertSame checks elsewhere
        // compare the very object the editor set.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static Bitmap draw(View view) {
        // Draws the view into a bitmap of its current size, including any colour filter, scale or
        // mask applied at draw time; the view must have been laid out first, since
        // Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void assertColor(int expected, int actual) {
        // Compares the blue (shift 0), green (8) and red (16) bytes, each within 12, and ignores
        // alpha. For RED, a decoded rgb(196, 63, 58) passes while rgb(180, 60, 60) fails on red.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals("colour " + Integer.toHexString(actual), expected >> shift & 255, actual >> shift & 255, 12);
        }
    }

    static void waitForBlur(EditorActivity activity) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about five seconds), running the main looper each
        // time so anything posted meanwhile is handled; the final assert fails if the progress
        // dialog never closes.
        for (int i = 0; i < 100 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void editorButtonPicksPhotoAndOpensEditor() throws Exception {
        File photo = landscape();
        // Robolectric records started activities instead of launching them, so each hop is played
        // by hand. Main starts the picker for a result, the picker starts a gallery pick, the
        // gallery's reply carries the file's Uri, and the picker's own result is forwarded to
        // main, which then starts the editor.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnEditor).performClick();
        Intent pickerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickerIntent).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(main).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(photo.getAbsolutePath(), editorIntent.getStringExtra("selectedImg"));

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
        idle();
        Bitmap shown = bitmapOf(editor, R.id.originalImage);
        // 300 is the photo's full width, so the editor shows the picked file at its own size, and
        // (10, 100) falls in the red half.
        assertEquals(300, shown.getWidth());
        assertColor(RED, shown.getPixel(10, 100));
        assertEquals(10, ((RecyclerView) editor.findViewById(R.id.rvControl)).getAdapter().getItemCount());
    }

    @Test
    public void toolOpensItsPanelTickCommitsCrossAndBackRestore() throws Exception {
        EditorActivity editor = open(landscape());
        View backImage = editor.findViewById(R.id.backImage);
        RelativeLayout gravityLayout = editor.findViewById(R.id.gravityLayout);
        // Fit shows the shared top menu and only its own panel; left_Image followed by the tick
        // (panelSave) commits a gravity and closes the menu.
        tapTool(editor, "Fit");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.topMenu).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.fitLayout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.filterLayout).getVisibility());
        tapButton(editor, R.id.left_Image);
        tap(editor, R.id.panelSave);
        assertEquals(View.GONE, editor.findViewById(R.id.topMenu).getVisibility());

        tapTool(editor, "Fit");
        tapButton(editor, R.id.original_Image);
        // original_Image hides the blurred background. The cross (panelClose) must bring it back
        // and restore the gravity committed by the earlier tick, which for a landscape photo is
        // the top-aligned one from left_Image.
        assertEquals(View.GONE, backImage.getVisibility());
        tap(editor, R.id.panelClose);
        assertEquals(View.VISIBLE, backImage.getVisibility());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, gravityLayout.getGravity());

        tapTool(editor, "Fit");
        tapButton(editor, R.id.original_Image);
        // Back with a panel open acts like the cross: the background returns and the menu closes,
        // instead of the leave dialog seen in the last test.
        editor.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, backImage.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.topMenu).getVisibility());
    }

    @Test
    public void fitLayoutsFollowOrientationAndBarScales() throws Exception {
        EditorActivity editor = open(landscape());
        RelativeLayout gravityLayout = editor.findViewById(R.id.gravityLayout);
        tapTool(editor, "Fit");
        // Orientation decides both the labels and the gravity pair. A wider-than-tall photo gets
        // Top/Bottom and vertical alignment; a taller one gets Left/Right and horizontal
        // alignment.
        assertEquals("Top", ((TextView) editor.findViewById(R.id.leftScale)).getText());
        assertEquals("Bottom", ((TextView) editor.findViewById(R.id.rightScale)).getText());
        tapButton(editor, R.id.right_Image);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, gravityLayout.getGravity());
        tapButton(editor, R.id.fit_Image);
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, gravityLayout.getLayoutParams().width);
        assertEquals(Gravity.CENTER, gravityLayout.getGravity());
        ((SeekBar) editor.findViewById(R.id.fitSeekbar)).setProgress(150);
        // Progress 150 gives scale 1.5 while the label reads 25, so the label is not the raw
        // progress.
        assertEquals(1.5f, editor.findViewById(R.id.originalImage).getScaleX(), 0.001f);
        assertEquals("25", ((TextView) editor.findViewById(R.id.fitTxtSeekbar)).getText());

        // A 200 x 300 photo opens a fresh editor in the portrait case.
        editor = open(writePhoto("portrait.jpg", 200, 300, RED, BLUE));
        gravityLayout = editor.findViewById(R.id.gravityLayout);
        tapTool(editor, "Fit");
        assertEquals("Left", ((TextView) editor.findViewById(R.id.leftScale)).getText());
        tapButton(editor, R.id.left_Image);
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, gravityLayout.getGravity());
        tapButton(editor, R.id.right_Image);
        assertEquals(Gravity.END | Gravity.CENTER_VERTICAL, gravityLayout.getGravity());
    }

    @Test
    public void blurBarBlursBackgroundAndLabelHidesIt() throws Exception {
        EditorActivity editor = open(landscape());
        // Advancing the main looper clock by a second lets delayed work posted at start-up run, so
        // backImage holds the initial blur before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap blurred = bitmapOf(editor, R.id.backImage);
        int middle = blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2);
        // The centre column is the red/blue border. An unmixed pixel there has red or blue at 60,
        // so both above 90 shows the two halves were blended.
        assertTrue(Color.red(middle) > 90 && Color.blue(middle) > 90);

        tapTool(editor, "Blur BG");
        layout(editor);
        // A non-zero width after layout shows the on/off button is part of the shown Blur BG
        // panel.
        assertTrue(((View) editor.findViewById(R.id.blurImageOnOff).getParent()).getWidth() > 0);
        ((SeekBar) editor.findViewById(R.id.blurSeekbar)).setProgress(20);
        waitForBlur(editor);
        assertEquals("20", ((TextView) editor.findViewById(R.id.txtBlurPercentage)).getText());
        Bitmap stronger = bitmapOf(editor, R.id.backImage);
        // For a 300-wide bitmap x is 150 - 15 = 135, 15 pixels left of the border, scaled for
        // other widths; there a stronger blur mixes in more of the blue half, so the red channel
        // must differ from the first blur.
        int x = stronger.getWidth() / 2 - 15 * stronger.getWidth() / 300;
        assertNotEquals(Color.red(blurred.getPixel(x, 10)), Color.red(stronger.getPixel(x, 10)));
        tap(editor, R.id.panelSave);
        waitForBlur(editor);
        // The pixel after the tick equals the preview's, so saving keeps the strength that was
        // shown.
        assertEquals(stronger.getPixel(x, 10), bitmapOf(editor, R.id.backImage).getPixel(x, 10));

        // The first tap turns the background off, labels it Off and disables the slider; the
        // second tap shows the background again.
        tapButton(editor, R.id.blurImageOnOff);
        assertEquals("Off", ((TextView) editor.findViewById(R.id.blurText)).getText());
        assertEquals(View.GONE, editor.findViewById(R.id.backImage).getVisibility());
        assertFalse(editor.findViewById(R.id.blurSeekbar).isEnabled());
        tapButton(editor, R.id.blurImageOnOff);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.backImage).getVisibility());
    }

    @Test
    public void filterRecoloursPhotoAndBackgroundAndIsMarked() throws Exception {
        EditorActivity editor = open(landscape());
        tapTool(editor, "Filter");
        tapItem(editor, R.id.recyclerView_filter, 3);
        // Item 3 maps RED (200, 60, 60) to (55, 195, 195), each channel subtracted from 255, on
        // both the photo's red half and the background corner.
        assertColor(Color.rgb(55, 195, 195), bitmapOf(editor, R.id.originalImage).getPixel(10, 100));
        assertColor(Color.rgb(55, 195, 195), bitmapOf(editor, R.id.backImage).getPixel(2, 2));
        RecyclerView filters = editor.findViewById(R.id.recyclerView_filter);
        // Only the tapped filter item is marked selected.
        assertTrue(filters.findViewHolderForAdapterPosition(3).itemView.isSelected());
        assertFalse(filters.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    @Test
    public void filterMatricesAndSavedFilterOnCancel() throws Exception {
        EditorActivity editor = open(landscape());
        tapTool(editor, "Filter");
        tapItem(editor, R.id.recyclerView_filter, 2);
        // Item 2 makes the red-half pixel's three channels equal within 1, a grey.
        int grey = bitmapOf(editor, R.id.originalImage).getPixel(10, 100);
        assertEquals(Color.red(grey), Color.green(grey), 1);
        assertEquals(Color.red(grey), Color.blue(grey), 1);
        tapItem(editor, R.id.recyclerView_filter, 1);
        // Item 1 on the blue half gives red > green > blue, the reverse of BLUE's order; the tick
        // then saves this filter.
        int sepia = bitmapOf(editor, R.id.originalImage).getPixel(290, 100);
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        tap(editor, R.id.panelSave);

        tapTool(editor, "Filter");
        tapItem(editor, R.id.recyclerView_filter, 0);
        // Item 0 shows the unfiltered BLUE. The cross must return to the saved filter's exact
        // pixel, not to the unfiltered one.
        assertColor(BLUE, bitmapOf(editor, R.id.originalImage).getPixel(290, 100));
        tap(editor, R.id.panelClose);
        assertEquals(sepia, bitmapOf(editor, R.id.originalImage).getPixel(290, 100));
    }

    @Test
    public void adjustBarsRecolourTheImages() throws Exception {
        EditorActivity editor = open(landscape());
        tapTool(editor, "Adjust");
        layout(editor);
        View original = editor.findViewById(R.id.originalImage);
        // A quarter across and halfway down lies inside the photo's red half.
        int x = original.getWidth() / 4, y = original.getHeight() / 2;
        int plain = draw(original).getPixel(x, y);
        // Each pair is a panel button and the slider it reveals.
        int[][] buttons = {{R.id.lightI, R.id.lightnessSeekbar}, {R.id.contrastI, R.id.contrastSeekbar},
                {R.id.hueI, R.id.warmthSeekbar}, {R.id.satureI, R.id.saturationSeekbar}, {R.id.sharpI, R.id.fadeSeekbar}};
        for (int[] button : buttons) {
            tapButton(editor, button[0]);
            SeekBar bar = editor.findViewById(button[1]);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // Progress 50 must change the drawn pixel and also put colour filters on the
            // background and mask. Progress 0 must give back the plain pixel exactly, so 0 is
            // every slider's neutral value.
            bar.setProgress(50);
            assertNotEquals(plain, draw(original).getPixel(x, y));
            assertNotNull(((ImageView) editor.findViewById(R.id.backImage)).getColorFilter());
            assertNotNull(((ImageView) editor.findViewById(R.id.maskImage)).getColorFilter());
            bar.setProgress(0);
            assertEquals(plain, draw(original).getPixel(x, y));
        }
        // A button picked after another slider moved commits its own slider's value.
        tapButton(editor, R.id.contrastI);
        ((SeekBar) editor.findViewById(R.id.contrastSeekbar)).setProgress(50);
        tapButton(editor, R.id.lightI);
        tap(editor, R.id.panelSave);
        // With lightness picked last, the tick leaves lightness at 0 and the drawn pixel plain, so
        // contrast's unsaved 50 is dropped.
        assertEquals(0, ((SeekBar) editor.findViewById(R.id.lightnessSeekbar)).getProgress());
        assertEquals(plain, draw(original).getPixel(x, y));
    }

    @Test
    public void frameMasksPhotoWithItsScaleAndCancelRestoresIt() throws Exception {
        EditorActivity editor = open(landscape());
        View maskLayout = editor.findViewById(R.id.maskLayout);
        tapTool(editor, "Frame");
        tapItem(editor, R.id.recyclerView_frame, 1);
        // Picking frame 1 swaps the fitted photo for the masked layout and loads a mask drawable.
        assertEquals(View.VISIBLE, maskLayout.getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.gravityLayout).getVisibility());
        assertNotNull(((ImageView) editor.findViewById(R.id.maskImage)).getDrawable());
        ((SeekBar) editor.findViewById(R.id.frameSeekbar)).setProgress(70);
        // Progress 70 scales the mask layout to 0.7 while its label reads 20.
        assertEquals(0.7f, maskLayout.getScaleX(), 0.001f);
        assertEquals("20", ((TextView) editor.findViewById(R.id.frameTxtSeekbar)).getText());
        layout(editor);
        Bitmap masked = draw(maskLayout);
        // Drawn at its laid-out size, the masked layout is transparent at corner pixel (1, 1) and
        // opaque at the centre, so the mask cuts the photo's outline.
        assertEquals(0, Color.alpha(masked.getPixel(1, 1)));
        assertEquals(255, Color.alpha(masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2)));
        tap(editor, R.id.panelSave);

        tapTool(editor, "Frame");
        tapItem(editor, R.id.recyclerView_frame, 0);
        // Frame 0 hides the mask layout; the cross restores both the saved frame's visibility and
        // its 0.7 scale.
        assertEquals(View.GONE, maskLayout.getVisibility());
        tap(editor, R.id.panelClose);
        assertEquals(View.VISIBLE, maskLayout.getVisibility());
        assertEquals(0.7f, maskLayout.getScaleX(), 0.001f);
    }

    @Test
    public void backgroundTakesPaletteColourBlurOrGalleryPhoto() throws Exception {
        EditorActivity editor = open(landscape());
        ImageView backImage = editor.findViewById(R.id.backImage);
        tapTool(editor, "Background");
        RecyclerView palette = editor.findViewById(R.id.recyclerView_color);
        tapSwatch(editor, palette);
        // A palette colour removes the background bitmap and sets the swatch's colour as the
        // view's background; that colour must equal colorPalette entry 2, the third swatch.
        assertNull(bitmapOf(editor, R.id.backImage));
        assertEquals((int) editor.colorPalette.get(2), ((ColorDrawable) backImage.getBackground()).getColor());
        layout(editor);
        assertTrue(palette.findViewHolderForAdapterPosition(2).itemView.isSelected());

        // The blur button puts a background bitmap back.
        tap(editor, R.id.bgBlurButton);
        assertNotNull(bitmapOf(editor, R.id.backImage));

        // Colour, then a gallery photo, then the tick: the photo stays; a crop left by an earlier
        // editor screen doesn't replace this one's photo.
        tapSwatch(editor, palette);
        Bitmap photo = bitmapOf(editor, R.id.originalImage);
        // sharedBitmap is set before the gallery pick so the assertSame below can show that
        // returning from the picker leaves originalImage as the same object.
        EditorActivity.sharedBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        tap(editor, R.id.blurImageBG);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picked path travels through the static AppConstants.pickedImagePath, while the
        // result intent is delivered empty; an all-green 200 x 200 file makes any background pixel
        // checkable.
        AppConstants.pickedImagePath = writePhoto("green.jpg", 200, 200, Color.GREEN, Color.GREEN).getAbsolutePath();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertColor(Color.GREEN, bitmapOf(editor, R.id.backImage).getPixel(5, 5));
        assertSame(photo, bitmapOf(editor, R.id.originalImage));
        tap(editor, R.id.panelSave);
        assertColor(Color.GREEN, bitmapOf(editor, R.id.backImage).getPixel(5, 5));
    }

    /** Taps the palette's third swatch. */
    static void tapSwatch(EditorActivity editor, RecyclerView palette) {
        layout(editor);
        // getChildAt(2) is the third swatch only while the list shows its first item at the start,
        // which holds because nothing here scrolls the palette.
        View swatch = palette.getChildAt(2);
        // The swatch's left and top turn its centre into palette coordinates, and the tap arrives
        // as touch events, so the palette's own touch handling runs rather than a performClick on
        // the item.
        touch(palette, swatch.getLeft() + swatch.getWidth() / 2f, swatch.getTop() + swatch.getHeight() / 2f);
    }

    /** A finger down and up at (x, y) of view. */
    static void touch(View view, float x, float y) {
        // Real uptime timestamps 50 ms apart at one point make a short press with no movement.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void paletteHoldsTintsShadesAndGreys() throws Exception {
        EditorActivity editor = open(landscape());
        // 37 * 3 + 37 * 2 + 10 = 195 entries. Index 0 is the first of 111 tints, index 111 (37 *
        // 3) the first of 74 shades, and index 185 (111 + 74) the first of 10 greys, which is
        // black.
        assertEquals(37 * 3 + 37 * 2 + 10, editor.colorPalette.size());
        assertColor(Color.rgb(255, 191, 191), editor.colorPalette.get(0));
        assertColor(Color.rgb(128, 0, 0), editor.colorPalette.get(111));
        assertColor(Color.BLACK, editor.colorPalette.get(185));
        assertEquals(editor.colorPalette.size(), ((RecyclerView) editor.findViewById(R.id.recyclerView_color)).getAdapter().getItemCount());
    }

    @Test
    public void rotateFlipsTurnsAnglesAndZooms() throws Exception {
        EditorActivity editor = open(landscape());
        View original = editor.findViewById(R.id.originalImage);
        tapTool(editor, "Rotate");
        // flipRI mirrors the bitmap itself, so x 10 now reads BLUE; rotateRI only turns the photo
        // and background views by 90 degrees.
        tapButton(editor, R.id.flipRI);
        assertColor(BLUE, bitmapOf(editor, R.id.originalImage).getPixel(10, 100));
        tapButton(editor, R.id.rotateRI);
        assertEquals(90f, original.getRotation(), 0);
        assertEquals(90f, editor.findViewById(R.id.backImage).getRotation(), 0);
        tapButton(editor, R.id.angleRI);
        ((SeekBar) editor.findViewById(R.id.angleSeekbar)).setProgress(225);
        assertEquals(45f, original.getRotation(), 0);
        assertEquals("45", ((TextView) editor.findViewById(R.id.angleTxtSeekbar)).getText());
        tapButton(editor, R.id.zoomRI);
        ((SeekBar) editor.findViewById(R.id.zoomSeekbar)).setProgress(150);
        // Zoom scales the photo and the mask image alike.
        assertEquals(1.5f, original.getScaleX(), 0.001f);
        assertEquals(1.5f, editor.findViewById(R.id.maskImage).getScaleX(), 0.001f);
    }

    @Test
    public void rotateCancelUndoesFlipAndTurnBackToLastSave() throws Exception {
        EditorActivity editor = open(landscape());
        View original = editor.findViewById(R.id.originalImage);
        tapTool(editor, "Rotate");
        tapButton(editor, R.id.flipRI);
        tapButton(editor, R.id.rotateRI);
        // The tick stores the flip plus 90 degrees as the state to return to.
        tap(editor, R.id.panelSave);

        tapTool(editor, "Rotate");
        tapButton(editor, R.id.flipRI);
        tapButton(editor, R.id.rotateRI);
        // A second flip undoes the first, and a second turn reaches 180.
        assertColor(RED, bitmapOf(editor, R.id.originalImage).getPixel(10, 100));
        assertEquals(180f, original.getRotation(), 0);
        tap(editor, R.id.panelClose);
        // The cross goes back to the last saved state, flipped and at 90, not to the photo as
        // opened.
        assertColor(BLUE, bitmapOf(editor, R.id.originalImage).getPixel(10, 100));
        assertEquals(90f, original.getRotation(), 0);
    }

    @Test
    public void cropReplacesPhotoWithCroppedPart() throws Exception {
        EditorActivity editor = open(landscape());
        tapTool(editor, "Crop");
        // The Crop tool opens CropActivity for a result instead of a panel.
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        idle();
        shadowOf(cropActivity).clickMenuItem(R.id.menu_done);
        // The result is delivered with null data, yet afterwards the editor's bitmap is the same
        // object as MainActivity.selectedBitmap and EditorActivity.sharedBitmap.
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), null);
        idle();
        Bitmap shown = bitmapOf(editor, R.id.originalImage);
        assertSame(MainActivity.selectedBitmap, shown);
        assertSame(shown, EditorActivity.sharedBitmap);
        // 225 is three quarters of 300, the same share the crop view's starting rectangle keeps in
        // CropActivityTest (150 of 200); the delta of 2 allows for rounding.
        assertEquals(225, shown.getWidth(), 2);
        // The mask image shows the cropped bitmap too.
        assertSame(shown, bitmapOf(editor, R.id.maskImage));
    }

    @Test
    public void stickerAndTextAreAddedAndTappedTextIsLoaded() throws Exception {
        EditorActivity editor = open(landscape());
        // Waits at most 100 polls of 20 ms, about two seconds, for AppConstants.stickerItems to
        // reach 392 entries before the sticker tool is opened.
        for (int i = 0; i < 100 && AppConstants.stickerItems.size() < 392; i++) {
            Thread.sleep(20);
            idle();
        }
        View stickerView = editor.findViewById(R.id.sticker_view);
        layout(editor);
        int before = draw(stickerView).getPixel(stickerView.getWidth() / 2, stickerView.getHeight() / 2);
        tapTool(editor, "Sticker");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.stickerFullLayout).getVisibility());
        layout(editor);
        // The pager's first page is a RecyclerView grid; after layout its first holder exists and
        // its image is tapped.
        RecyclerView grid = (RecyclerView) ((ViewPager) editor.findViewById(R.id.viewpager)).getChildAt(0);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.myimgSticker).performClick();
        // The counter shows one chosen sticker. The check button closes the picker, and the
        // sticker then drawn at the view's centre changes that pixel.
        assertEquals("1", ((TextView) editor.findViewById(R.id.stickerCount)).getText());
        tap(editor, R.id.stickerCheck);
        assertEquals(View.GONE, editor.findViewById(R.id.stickerFullLayout).getVisibility());
        layout(editor);
        assertNotEquals(before, draw(stickerView).getPixel(stickerView.getWidth() / 2, stickerView.getHeight() / 2));

        tapTool(editor, "Text");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textFullLayout).getVisibility());
        EditText input = editor.findViewById(R.id.addTxtEditText);
        input.setText("Hello");
        tap(editor, R.id.addTextDone);
        assertEquals(View.GONE, editor.findViewById(R.id.textFullLayout).getVisibility());
        // The input is cleared after each Done, so text found there later can only have been
        // loaded from the tapped sticker.
        input.setText("");
        // the edit icon on the text sticker's bottom-right corner opens it, and Done updates it
        TextSticker text = editor.activeTextSticker;
        // ((W + w) / 2, (H + h) / 2) is the bottom-right corner of a w x h sticker centred in a W
        // x H view.
        touch(stickerView, (stickerView.getWidth() + text.getWidth()) / 2f, (stickerView.getHeight() + text.getHeight()) / 2f);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textFullLayout).getVisibility());
        assertEquals("Hello", input.getText().toString());
        input.setText("World");
        tap(editor, R.id.addTextDone);
        // Done edits the loaded sticker in place: the active sticker is the same object and now
        // reads World.
        assertSame(text, editor.activeTextSticker);
        assertEquals("World", text.getText());
        input.setText("");
        // Tapping the sticker's body at the view's centre also loads its text.
        touch(stickerView, stickerView.getWidth() / 2f, stickerView.getHeight() / 2f);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.textFullLayout).getVisibility());
        assertEquals("World", input.getText().toString());
        tap(editor, R.id.addTextDone);
        // the Text tool starts a second sticker rather than rewriting the last one
        tapTool(editor, "Text");
        input.setText("Again");
        tap(editor, R.id.addTextDone);
        // The new sticker is a different object, and the old one keeps World.
        assertNotSame(text, editor.activeTextSticker);
        assertEquals("World", text.getText());
    }

    @Test
    public void saveWritesEditorAlbumFileAndOpensShare() throws Exception {
        // External storage is reported as mounted before the editor opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditorActivity editor = open(landscape());
        layout(editor);
        tap(editor, R.id.txtSave);
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the saved file's path under AppConstants.keySavedPath.
        File saved = new File(share.getStringExtra(AppConstants.keySavedPath));
        assertTrue(saved.exists());
        assertTrue(saved.getName().startsWith("Editor_3_"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The saved image's longer side is at least 1000 pixels although the source is 300 x 200,
        // so saving renders at a size of its own rather than the photo's.
        assertTrue(Math.max(image.getWidth(), image.getHeight()) >= 1000);
    }

    @Test
    public void backWithNoPanelAsksBeforeLeaving() throws Exception {
        EditorActivity editor = open(landscape());
        // With no panel open, back shows a confirmation dialog and leaves the editor running; only
        // the dialog's positive button finishes the activity.
        editor.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }
}
