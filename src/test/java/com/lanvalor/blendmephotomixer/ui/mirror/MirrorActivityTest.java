/*
 * These tests drive MirrorActivity through the same route a user takes. setUp writes a four-colour
 * PNG, clicks Mirror on MainActivity, answers the picker's gallery request with that file, and
 * hands the picker's result back so MainActivity starts MirrorActivity with the file's path. The
 * helpers tap RecyclerView items, read each view's flip from the top-left pixel of its bitmap,
 * render views into bitmaps to sample pixels, and build touch gestures whose timestamps come from
 * the shared time field. Robolectric's main looper only runs posted work when told to, so every
 * interaction is followed by idle() before anything is asserted.
 */
package com.lanvalor.blendmephotomixer.ui.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.multipip.TouchImageView;
import com.lanvalor.blendmephotomixer.stickerview.TextSticker;
import com.lanvalor.blendmephotomixer.ui.MainActivity;
import com.lanvalor.blendmephotomixer.ui.MyAlbumActivity;
import com.lanvalor.blendmephotomixer.ui.PhotoPickerActivity;
import com.lanvalor.blendmephotomixer.ui.ShareActivity;
import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The Mirror screen opened from the home screen's Mirror button on a 40 x 30 photo whose
 * quadrants are red, green (top) and blue, yellow (bottom): the top-left pixel of a view's bitmap
 * names its flip ("-" none, "H" horizontal, "V" vertical, "HV" both).
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorActivityTest {
    /**
     * TemporaryFolder gives each test a fresh directory for photo.png and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MirrorActivity mirror;
    /**
     * Event timestamp in ms; event() adds 20 before each use, so events within and across gestures
     * are strictly increasing (the first event is at 1020).
     */
    private long time = 1000;

    @Before
    public void setUp() throws Exception {
        // Reports external storage as mounted, so the activity's storage checks see it available
        // and the save test can write under the external storage directory.
        ShadowEnvironment.setExternalStorageState("mounted");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                // Rows 0-14 are the top half and columns 0-19 the left half, so an H flip brings
                // green to (0,0), a V flip brings blue and both together bring yellow.
                photo.setPixel(x, y, y < 15 ? (x < 20 ? Color.RED : Color.GREEN) : (x < 20 ? Color.BLUE : Color.YELLOW));
            }
        }
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless (the quality 100 is ignored), so decoded pixels compare exactly with
            // the Color constants.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Mirror on the home screen, the gallery answers the picker, the picker answers home.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMirror).performClick();
        // Kept so that the picker's result can later be delivered to main as the answer to this
        // same request.
        Intent toPicker = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker).setup().get();
        // The picker's own next started activity is its gallery request; it is answered with
        // RESULT_OK and the file's Uri.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // The picker's result code and intent are passed back to main as the result of toPicker,
        // which makes main start the Mirror screen.
        shadowOf(main).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent toMirror = shadowOf(main).getNextStartedActivity();
        assertEquals(file.getAbsolutePath(), toMirror.getStringExtra("selectedImg"));
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the tests measure them.
        mirror = Robolectric.buildActivity(MirrorActivity.class, toMirror).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock, so delayed
        // posts stay pending until idleFor advances it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds of real time, idling the looper each
     * round so results posted from background work can land; it fails if the condition is still
     * false.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private TouchImageView view(int id) {
        return mirror.findViewById(id);
    }

    private void tapItem(int listId, int position) {
        RecyclerView list = mirror.findViewById(listId);
        // A ViewHolder exists only for bound positions, so the list is scrolled first; without it
        // findViewHolderForAdapterPosition returns null for far items and the next lines throw.
        list.scrollToPosition(position);
        idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // a 3D item takes taps on its thumbnail
        (item.findViewById(R.id.imageView) != null ? item.findViewById(R.id.imageView) : item).performClick();
        idle();
    }

    private static String flip(ImageView view) {
        // The cast assumes the view shows a BitmapDrawable. Any colour other than the four
        // quadrant colours, such as a filtered one, reads as "?".
        int corner = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
        return corner == Color.RED ? "-" : corner == Color.GREEN ? "H" : corner == Color.BLUE ? "V" : corner == Color.YELLOW ? "HV" : "?";
    }

    private String flips(int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Flips are joined with single spaces, e.g. imageView1 and imageView2 in mode 1 give
            // "- H".
            s.append(s.length() == 0 ? "" : " ").append(flip(view(id)));
        }
        return s.toString();
    }

    private static int pixel(View view, int x, int y) {
        // Draws the view and its children at their current size into a new bitmap. The view must
        // already be laid out, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private MotionEvent event(int action, float[] x, float[] y) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[x.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[x.length];
        for (int i = 0; i < x.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x[i];
            at[i].y = y[i];
        }
        time += 20;
        // All events share downTime 0. The remaining arguments are metaState 0, buttonState 0, x
        // and y precision 1, and deviceId, edgeFlags, source and flags 0.
        return MotionEvent.obtain(0, time, action, x.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void drag(View view, float dx, float dy) {
        // The finger starts at the view's centre, moves half the distance, then all of it, and
        // lifts at the end point; e.g. dx -30 on a 300 px view goes 150, 135, 120.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[]{x}, new float[]{y}));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[]{x + dx / 2}, new float[]{y + dy / 2}));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[]{x + dx}, new float[]{y + dy}));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[]{x + dx}, new float[]{y + dy}));
    }

    /** Two fingers spread from 180 px to 360 px apart about the view's centre (zoom 2). */
    private void pinch(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[]{x - 90}, new float[]{y}));
        // Pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT (8), so the action is 5 | 256
        // = 261.
        int second = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(event(second, new float[]{x - 90, x + 90}, new float[]{y, y}));
        // Nine moves widen the fingers from 200 to 360 px apart. The gap was 180 px when the
        // second finger went down, so the ratio ends at 360 / 180 = 2.
        for (int d = 100; d <= 180; d += 10) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[]{x - d, x + d}, new float[]{y, y}));
        }
        // The second finger lifts first, then the first finger alone, which matches the pointer
        // order of a real two-finger release.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                new float[]{x - 180, x + 180}, new float[]{y, y}));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[]{x - 180}, new float[]{y}));
    }

    private static float[] matrix(ImageView view) {
        float[] values = new float[9];
        // getValues fills the 3x3 matrix row by row, so MSCALE_X is index 0, MTRANS_X index 2 and
        // MTRANS_Y index 5.
        view.getImageMatrix().getValues(values);
        return values;
    }

    /**
     * Drags the view after spreading two fingers on it; each twin must have the same zoom and
     * have moved by the drag with x negated where fx is -1 and y where fy is -1.
     */
    private void assertMirroredMove(int movedId, int[] twinIds, int[][] signs) {
        // The scale before the pinch, used as the baseline for proving that the pinch zoomed in.
        float fill = matrix(view(movedId))[Matrix.MSCALE_X];
        pinch(view(movedId));
        float[] before = matrix(view(movedId));
        float[][] twinsBefore = new float[twinIds.length][];
        for (int i = 0; i < twinIds.length; i++) {
            twinsBefore[i] = matrix(view(twinIds[i]));
            // The twins are compared right after the pinch, so the zoom itself must already have
            // been copied to every twin.
            assertEquals(before[Matrix.MSCALE_X], twinsBefore[i][Matrix.MSCALE_X], 1e-4);
        }
        assertTrue(before[Matrix.MSCALE_X] > 1.5f * fill);
        drag(view(movedId), -12, -8);
        float dx = matrix(view(movedId))[Matrix.MTRANS_X] - before[Matrix.MTRANS_X];
        float dy = matrix(view(movedId))[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y];
        // The moved view must follow the drag exactly, so a pan of (-12, -8) at this zoom must not
        // be clamped.
        assertEquals(-12, dx, 1e-3);
        assertEquals(-8, dy, 1e-3);
        for (int i = 0; i < twinIds.length; i++) {
            float[] after = matrix(view(twinIds[i]));
            String twin = "view " + twinIds[i];
            // With signs {-1, 1} and a drag of (-12, -8), the twin must move +12 in x and -8 in y.
            assertEquals(twin, signs[i][0] * dx, after[Matrix.MTRANS_X] - twinsBefore[i][Matrix.MTRANS_X], 1e-3);
            assertEquals(twin, signs[i][1] * dy, after[Matrix.MTRANS_Y] - twinsBefore[i][Matrix.MTRANS_Y], 1e-3);
        }
    }

    @Test
    public void mirrorStyleTapShowsThePhotoWithItsFlippedCopies() {
        // Item 5 is the four-view mode laid out as "- H V HV" across imageView3 to imageView6.
        tapItem(R.id.recyclerViewMirror, 5);
        View square = mirror.findViewById(R.id.captureLayout);
        int w = square.getWidth(), h = square.getHeight();
        assertEquals(w, h);
        // a four-way mirror: red corners outside, yellow in the middle
        assertEquals(Color.RED, pixel(square, 1, 1));
        assertEquals(Color.RED, pixel(square, w - 2, h - 2));
        assertEquals(Color.YELLOW, pixel(square, w / 2, h / 2));
        // Column w/2 is the first column of the right-hand views and row h/2 the first row of the
        // bottom views. So the top-centre sample is the H view's top-left (green), the left-middle
        // sample is the V view's top-left (blue), and the centre sample is the HV view's top-left
        // (yellow).
        assertEquals(Color.GREEN, pixel(square, w / 2, 1));
        assertEquals(Color.BLUE, pixel(square, 1, h / 2));
    }

    @Test
    public void eachMirrorModeLaysOutItsViewsWithTheirFlips() {
        // Indexed by mode. Strings with four flips describe imageView3 to imageView6 in the grid;
        // the others describe imageView1, plus imageView2 when the mode has two views.
        String[] expected = {"-", "- H", "H -", "- V", "V -", "- H V HV", "H - HV V", "V HV - H", "HV V H -",
                "- -", "- -", "- HV", "- HV", "H - H -", "- H H -", "H - - H", "- H - H"};
        LinearLayout frame = mirror.findViewById(R.id.mainFrameLayout);
        View grid = mirror.findViewById(R.id.mainLayout1);
        for (int mode = 0; mode <= 16; mode++) {
            tapItem(R.id.recyclerViewMirror, mode);
            // Modes with four views switch from mainFrameLayout to the mainLayout1 grid, and the
            // two are never visible together.
            boolean four = expected[mode].split(" ").length == 4;
            assertEquals("mode " + mode, four ? View.GONE : View.VISIBLE, frame.getVisibility());
            assertEquals("mode " + mode, four ? View.VISIBLE : View.GONE, grid.getVisibility());
            String shown = four ? flips(R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6)
                    : mode == 0 ? flips(R.id.imageView1) : flips(R.id.imageView1, R.id.imageView2);
            assertEquals("mode " + mode, expected[mode], shown);
            // Only mode 0, the plain photo, hides imageView2.
            assertEquals(mode == 0 ? View.GONE : View.VISIBLE, view(R.id.imageView2).getVisibility());
            if (!four) {
                // Modes 3, 4, 10 and 12 stack their two views top over bottom; every other
                // two-view mode puts them side by side.
                boolean stacked = mode == 3 || mode == 4 || mode == 10 || mode == 12;
                assertEquals("mode " + mode, stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL, frame.getOrientation());
            }
        }
    }

    @Test
    public void draggingOneMirrorViewMovesItsTwinTheMirroredWay() {
        tapItem(R.id.recyclerViewMirror, 1);
        // In mode 1 imageView2 is the H copy, so dragging imageView1 30 px left must shift its
        // twin 30 px right.
        float before = matrix(view(R.id.imageView2))[Matrix.MTRANS_X];
        drag(view(R.id.imageView1), -30, 0);
        assertEquals(before + 30, matrix(view(R.id.imageView2))[Matrix.MTRANS_X], 1e-3);
        View square = mirror.findViewById(R.id.captureLayout);
        // the seam still joins mirrored pixels
        int seam = square.getWidth() / 2;
        // Columns seam-3 and seam+2 both lie 2.5 px from the boundary between seam-1 and seam, so
        // after the move they must still show the same colour.
        assertEquals(pixel(square, seam - 3, 10), pixel(square, seam + 2, 10));
    }

    @Test
    public void moveSyncMirrorsAcrossTheAxisEachModeFlips() {
        // Each pair is {x, y}: -1 on an axis where the twin's flip differs from the moved view's,
        // 1 where it is the same.
        int[][] h = {{-1, 1}}, v = {{1, -1}}, both = {{-1, -1}}, none = {{1, 1}};
        tapItem(R.id.recyclerViewMirror, 3);
        // Modes 3, 11, 9 and 2 are "- V", "- HV", "- -" and "H -", so the twin differs by V, HV,
        // nothing and H respectively.
        assertMirroredMove(R.id.imageView2, new int[]{R.id.imageView1}, v);
        tapItem(R.id.recyclerViewMirror, 11);
        assertMirroredMove(R.id.imageView1, new int[]{R.id.imageView2}, both);
        tapItem(R.id.recyclerViewMirror, 9);
        assertMirroredMove(R.id.imageView1, new int[]{R.id.imageView2}, none);
        tapItem(R.id.recyclerViewMirror, 2);
        assertMirroredMove(R.id.imageView2, new int[]{R.id.imageView1}, h);
        int[] others = {R.id.imageView4, R.id.imageView5, R.id.imageView6};
        tapItem(R.id.recyclerViewMirror, 7);
        // In mode 7 ("V HV - H") imageView3 is V, so imageView4 (HV) differs by H, imageView5 (-)
        // by V and imageView6 (H) by both.
        assertMirroredMove(R.id.imageView3, others, new int[][]{{-1, 1}, {1, -1}, {-1, -1}});
        tapItem(R.id.recyclerViewMirror, 14);
        assertMirroredMove(R.id.imageView3, others, new int[][]{{-1, 1}, {-1, 1}, {1, 1}});
        tapItem(R.id.recyclerViewMirror, 16);
        // In mode 16 ("- H - H") the moved imageView6 is H, so imageView3 and imageView5 differ by
        // H, while imageView4 matches it.
        assertMirroredMove(R.id.imageView6, new int[]{R.id.imageView3, R.id.imageView4, R.id.imageView5},
                new int[][]{{-1, 1}, {1, 1}, {-1, 1}});
    }

    @Test
    public void threeDShapeShowsItsOverlayAndMovesItsViewsTogether() {
        mirror.findViewById(R.id.btn3Dmirror).performClick();
        idle();
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.layout_mirror_3d).getVisibility());
        // 3D item 0 hides the flat mirror frame and shows two shape views, the second flipped H.
        tapItem(R.id.recyclerViewMirror3D, 0);
        assertEquals(View.GONE, mirror.findViewById(R.id.mainFrameLayout).getVisibility());
        assertEquals("- H", flips(R.id.shapeImageView1, R.id.shapeImageView2));
        assertMirroredMove(R.id.shapeImageView1, new int[]{R.id.shapeImageView2}, new int[][]{{-1, 1}});
        tapItem(R.id.recyclerViewMirror3D, 17);
        assertEquals("H - H -", flips(R.id.shapeImageView1, R.id.shapeImageView2, R.id.shapeImageView3, R.id.shapeImageView4));
        // Item 17 lays out "H - H -". The moved shapeImageView2 is unflipped, so views 1 and 3
        // mirror in x and view 4 follows it unchanged.
        assertMirroredMove(R.id.shapeImageView2, new int[]{R.id.shapeImageView1, R.id.shapeImageView3, R.id.shapeImageView4},
                new int[][]{{-1, 1}, {-1, 1}, {1, 1}});
    }

    @Test
    public void threeDItemsPairUpOnShapesAndTheLastFourUseFourViews() {
        mirror.findViewById(R.id.btn3Dmirror).performClick();
        idle();
        RecyclerView list = mirror.findViewById(R.id.recyclerViewMirror3D);
        assertEquals(20, list.getAdapter().getItemCount());
        ImageView overlay = mirror.findViewById(R.id.shapeImageView);
        for (int i = 0; i < 20; i++) {
            tapItem(R.id.recyclerViewMirror3D, i);
            // Items come in pairs per shape: items 0 and 1 use shape1 and items 18 and 19 use
            // shape10.
            int shape = i / 2 + 1;
            Bitmap expected = BitmapFactory.decodeResource(mirror.getResources(),
                    mirror.getResources().getIdentifier("shape" + shape, "drawable", mirror.getPackageName()));
            // One overlay pixel is compared with the decoded shapeN drawable to tell which shape
            // is shown.
            assertEquals("item " + i, expected.getPixel(2, 32), ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(2, 32));
            // Only items 16 to 19 use four views, so only they show shapeImageView3.
            assertEquals("item " + i, i < 16 ? View.GONE : View.VISIBLE, view(R.id.shapeImageView3).getVisibility());
            assertEquals("item " + i, i % 2 == 0 ? "- H" : "H -", flips(R.id.shapeImageView1, R.id.shapeImageView2));
            // Only the item just tapped is checked for a visible border.
            assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.border).getVisibility());
        }
    }

    @Test
    public void filterTapFiltersThePhotoAndFeedsTheMirrorAfter100Ms() {
        mirror.findViewById(R.id.btnFilter).performClick();
        View bar = mirror.findViewById(R.id.layout_mirror_filter);
        assertEquals(View.VISIBLE, bar.getVisibility());
        idle();
        // the white names of the unselected filters stand on a dark bar
        View second = ((RecyclerView) mirror.findViewById(R.id.recyclerViewMirrorFilter)).getChildAt(1);
        // The sample is one pixel inside the second filter item's left edge on row 1, so it reads
        // the bar's background and must be opaque with an RGB sum under 200.
        int behind = pixel(bar, second.getLeft() + 1, 1);
        assertEquals(255, Color.alpha(behind));
        assertTrue(Color.red(behind) + Color.green(behind) + Color.blue(behind) < 200);
        tapItem(R.id.recyclerViewMirrorFilter, 3);
        // Right after the tap the photo is still unfiltered (red corner), because the filtered
        // bitmap is only applied once 100 ms of looper time have passed.
        assertEquals("-", flips(R.id.imageView1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Filter 3 turns the red corner cyan.
        assertEquals(Color.CYAN, ((BitmapDrawable) view(R.id.imageView1).getDrawable()).getBitmap().getPixel(0, 0));
        // the filter stays on when another style is chosen
        mirror.findViewById(R.id.btnMirror).performClick();
        tapItem(R.id.recyclerViewMirror, 1);
        // Mode 1's H copy has a green corner, and the kept filter shows it as magenta.
        assertEquals(Color.MAGENTA, ((BitmapDrawable) view(R.id.imageView2).getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void stickersAndTextGoOnThePictureAndDoubleTapEditsText() throws Exception {
        mirror.findViewById(R.id.btnSticker).performClick();
        idle();
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.stickerFullLayout).getVisibility());
        // The sticker list fills in the background, so the test polls until it has all 392
        // entries.
        waitFor(() -> AppConstants.stickerItems.size() == 392);
        ViewPager pager = mirror.findViewById(R.id.viewpager);
        // The first pager page is a fragment whose root view is the sticker grid.
        RecyclerView grid = (RecyclerView) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0).getView();
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.myimgSticker).performClick();
        assertEquals("1", ((TextView) mirror.findViewById(R.id.stickerCount)).getText().toString());
        mirror.findViewById(R.id.stickerCheck).performClick();
        assertEquals(View.GONE, mirror.findViewById(R.id.stickerFullLayout).getVisibility());
        View stickers = mirror.findViewById(R.id.sticker_view);
        Bitmap s0 = BitmapFactory.decodeResource(mirror.getResources(), R.drawable.s0);
        int cx = stickers.getWidth() / 2, cy = stickers.getHeight() / 2;
        // The sticker goes in centred, so the centre of the sticker view must show the centre
        // pixel of the s0 drawable.
        assertEquals(s0.getPixel(s0.getWidth() / 2, s0.getHeight() / 2), pixel(stickers, cx, cy));

        mirror.findViewById(R.id.btnText).performClick();
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.textFullLayout).getVisibility());
        EditText box = mirror.findViewById(R.id.addTxtEditText);
        box.setText("Hello");
        mirror.findViewById(R.id.addTextDone).performClick();
        assertEquals(View.GONE, mirror.findViewById(R.id.textFullLayout).getVisibility());
        TextSticker sticker = mirror.selectedSticker;
        assertEquals("Hello", sticker.getText());
        box.setText("");
        // the edit icon on the text sticker's bottom-right corner opens it, and Done updates it
        float[] edit = {(stickers.getWidth() + sticker.getWidth()) / 2f, (stickers.getHeight() + sticker.getHeight()) / 2f};
        stickers.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[]{edit[0]}, new float[]{edit[1]}));
        stickers.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[]{edit[0]}, new float[]{edit[1]}));
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.textFullLayout).getVisibility());
        assertEquals("Hello", box.getText().toString());
        box.setText("World");
        mirror.findViewById(R.id.addTextDone).performClick();
        // Done must update the selected sticker itself rather than add a new one.
        assertSame(sticker, mirror.selectedSticker);
        assertEquals("World", sticker.getText());
        box.setText("");
        // Two taps at the centre, 20 ms apart per event through event(), form the double tap that
        // reopens the text panel.
        for (int tap = 0; tap < 2; tap++) {
            stickers.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[]{cx}, new float[]{cy}));
            stickers.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[]{cx}, new float[]{cy}));
        }
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.textFullLayout).getVisibility());
        assertEquals("World", box.getText().toString());
    }

    @Test
    public void saveWritesTheSquareAsAlbum2AndOpensShare() {
        mirror.findViewById(R.id.txtNext).performClick();
        Intent share = shadowOf(mirror).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra(AppConstants.keySavedPath));
        // The file goes into a folder named after the app_name string under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), mirror.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().startsWith("Mirror_2_"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The saved square is 1000 x 1000 px, whatever the size of the view on screen.
        assertEquals(1000, image.getWidth());
        assertEquals(1000, image.getHeight());
        Activity albums = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        ListView list = albums.findViewById(R.id.listView);
        // The album list must have exactly one row, from this save, titled Mirror.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mirror", ((TextView) row.findViewById(R.id.albumTitle)).getText().toString());
    }

    @Test
    public void backClosesTheOpenPanelThenAsksBeforeLeaving() {
        mirror.findViewById(R.id.btnSticker).performClick();
        // The first back press only closes the sticker panel and brings the main controls back.
        mirror.onBackPressed();
        assertEquals(View.GONE, mirror.findViewById(R.id.stickerFullLayout).getVisibility());
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.mainLayout).getVisibility());
        mirror.findViewById(R.id.btnText).performClick();
        mirror.onBackPressed();
        assertEquals(View.GONE, mirror.findViewById(R.id.textFullLayout).getVisibility());
        // With no panel open, back asks for confirmation instead of leaving.
        mirror.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button dismisses the dialog and leaves the activity running.
        assertTrue(!mirror.isFinishing());
        mirror.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mirror.isFinishing());
    }
}
