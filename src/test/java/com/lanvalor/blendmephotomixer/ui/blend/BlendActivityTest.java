/*
 * Exercises the Blend editor on a fixed 360 x 800 dp screen, opened from the home screen's own
 * intent. Tests click its real views, hand activity results back by hand and read pixels from the
 * drawn views. Much of the editor's state lives in static fields (the selected and source bitmaps,
 * the text style in KeyboardUtils, the sticker lists in AppConstants). setUp resets these so each
 * test starts from known values. Work that finishes after setup returns, such as the sticker lists
 * and loaded images, is awaited with waitFor. layout() idles once so views have sizes before
 * pixels or positions are read.
 */
package com.lanvalor.blendmephotomixer.ui.blend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvalor.blendmephotomixer.MediaFixture;
import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.fragment.KeyboardUtils;
import com.lanvalor.blendmephotomixer.stickerview.StickerView;
import com.lanvalor.blendmephotomixer.stickerview.TextSticker;
import com.lanvalor.blendmephotomixer.ui.MainActivity;
import com.lanvalor.blendmephotomixer.ui.MyAlbumActivity;
import com.lanvalor.blendmephotomixer.ui.PhotoPickerActivity;
import com.lanvalor.blendmephotomixer.ui.ShareActivity;
import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The Blend screen's jobs, opened from the home screen's Blend button as the app does. The test
 * plays the gallery (MediaFixture: a MediaStore row for each picked file) and writes the image files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BlendActivityTest {
    /**
     * Set by open(), which every test calls first.
     */
    private BlendActivity blend;

    @Before
    public void setUp() {
        MediaFixture.install();
        // Static bitmaps are cleared so a picture from an earlier test cannot carry into this one.
        MainActivity.selectedBitmap = null;
        BlendActivity.sourceBitmap = null;
        // The default text style values the text-panel test starts from.
        KeyboardUtils.textTypeface = null;
        KeyboardUtils.textColor = Color.BLACK;
        KeyboardUtils.textOpacity = 100;
        KeyboardUtils.backgroundEnabled = false;
        KeyboardUtils.shadowRadius = 0;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds. Each round idles the main looper so
        // results posted from other threads are delivered.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the window lay its views out (on a 360 x 800 screen). */
    private static void layout() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Blend on the home screen and opens the screen it starts. */
    private void open() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The button's intent is reused, so the editor gets exactly the extras the home screen
        // sends.
        main.findViewById(R.id.btnBlend).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        blend = Robolectric.buildActivity(BlendActivity.class, intent).setup().get();
        // The sticker catalogue fills after setup returns. Waiting for all 392 entries keeps later
        // sticker assertions from racing it.
        waitFor(() -> AppConstants.stickerItems.size() == 392);
        // Views have no size until this idle; every coordinate and pixel read below depends on it.
        layout();
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int pixel(View view, int x, int y) {
        // Draws the view into an off-screen bitmap at its current size. A view not yet laid out
        // has zero size, and createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static int centre(int drawableId) {
        // Gives the colour at the middle of a drawable resource, to compare with the middle of a
        // view showing it.
        Bitmap bitmap = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static View item(RecyclerView list, int position) {
        // Only positions already bound and laid out have a holder; for others this call throws on
        // the null holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0, with no meta state; the event goes through the
        // view's normal dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A tap is a down and an up at the same point, with no move between them.
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void photoTabPicksCropsAndStacksEdgeBlendedLayers() throws Exception {
        open();
        // One 200 x 100 green image; both rounds pick the same file.
        String pickedPath = MediaFixture.image("photo", 200, 100, Color.GREEN, Color.GREEN, 0).getPath();
        ViewGroup layers = blend.findViewById(R.id.relSave);
        for (int n = 1; n <= 2; n++) {
            blend.findViewById(R.id.photoLayout).performClick();
            IntentForResult pick = shadowOf(blend).getNextStartedActivityForResult();
            // Request code 1 is the photo picker; the crop step uses 3.
            assertEquals(1, pick.requestCode);
            PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
            Intent gallery = shadowOf(picker).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            // The gallery answers with a content URI from the fixture, which the picker turns back
            // into the file path it stores.
            shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(MediaFixture.contentUri(pickedPath)));
            assertTrue(picker.isFinishing());
            assertEquals(pickedPath, AppConstants.pickedImagePath);
            // The picker's result code and data are handed to the editor as if the system had
            // returned them.
            shadowOf(blend).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            IntentForResult cropRequest = shadowOf(blend).getNextStartedActivityForResult();
            assertEquals(3, cropRequest.requestCode);
            assertEquals(pickedPath, cropRequest.intent.getStringExtra(AppConstants.keyImagePath));
            CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest.intent).setup().get();
            // The crop view needs a size before Done can cut from it.
            layout();
            shadowOf(crop).clickMenuItem(R.id.menu_done);
            // Done leaves the crop in MainActivity.selectedBitmap, 150 px wide from the 200 x 100
            // picture.
            assertEquals(150, MainActivity.selectedBitmap.getWidth());
            // The crop returns no data. The editor takes the picture from selectedBitmap and adds
            // one layer per round, so the layer count equals n.
            shadowOf(blend).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), null);
            assertEquals(n, layers.getChildCount());
        }
        // Each layer is a group whose child 1 is the blended copy; the newest layer's copy becomes
        // BlendActivity.blendImageView.
        ImageView top = (ImageView) ((ViewGroup) layers.getChildAt(1)).getChildAt(1);
        assertSame(BlendActivity.blendImageView, top);
        Bitmap faded = ((BitmapDrawable) top.getDrawable()).getBitmap();
        int middle = faded.getHeight() / 2;
        // The blended copy is fully transparent at its left edge, while its centre keeps the solid
        // green.
        assertEquals(0, Color.alpha(faded.getPixel(0, middle)));
        assertEquals(Color.GREEN, faded.getPixel(faded.getWidth() / 2, middle));

        // back out with Yes: the next Blend screen starts with no layer and asks for a touch
        blend.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second screen comes from a new home screen and intent, like a fresh visit.
        open();
        assertEquals(0, ((ViewGroup) blend.findViewById(R.id.relSave)).getChildCount());
        blend.findViewById(R.id.blendLayout).performClick();
        SeekBar blendBar = blend.findViewById(R.id.opacitySeekbar);
        // Before any layer is touched, moving the blend bar is refused: the bar stays disabled and
        // a toast asks for a touch.
        blendBar.setProgress(10);
        assertFalse(blendBar.isEnabled());
        assertEquals("Please touch on image first.", ShadowToast.getTextOfLatestToast());
        // the toolbar shows only the screen's own title
        assertEquals("", blend.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void backgroundStripOutlinesTheSelectionLoadsBackgroundsAndTheGalleryPick() throws Exception {
        open();
        RecyclerView strip = blend.findViewById(R.id.recyclerView);
        ImageView frame = blend.findViewById(R.id.frameImage);
        // There are 34 background items. Position 0 opens the gallery, as shown below, and
        // position 1 starts selected.
        assertEquals(34, strip.getAdapter().getItemCount());
        // The selected item's corner pixel is the outline colour 0xFFFF4081; unselected items stay
        // transparent there.
        assertEquals(0xFFFF4081, pixel(item(strip, 1), 0, 0));
        assertEquals(Color.TRANSPARENT, pixel(item(strip, 3), 0, 0));

        item(strip, 3).findViewById(R.id.imageView).performClick();
        // The background loads after the click returns, so the frame is polled until its centre
        // matches the a3 drawable's centre.
        waitFor(() -> frame.getDrawable() != null && pixel(frame, frame.getWidth() / 2, frame.getHeight() / 2) == centre(R.drawable.a3));
        layout();
        // The outline moves to item 3 and leaves item 1.
        assertEquals(0xFFFF4081, pixel(item(strip, 3), 0, 0));
        assertEquals(Color.TRANSPARENT, pixel(item(strip, 1), 0, 0));

        String pickedPath = MediaFixture.image("background", 200, 100, Color.BLUE, Color.BLUE, 0).getPath();
        item(strip, 0).findViewById(R.id.imageView).performClick();
        IntentForResult gallery = shadowOf(blend).getNextStartedActivityForResult();
        // Position 0 starts a gallery pick with request code 100 instead of loading a built-in
        // background.
        assertEquals(100, gallery.requestCode);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(blend).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(MediaFixture.contentUri(pickedPath)));
        // (100, 50) is the centre of the 200 x 100 picked image, so the frame now shows that
        // picture.
        assertEquals(Color.BLUE, ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(100, 50));
    }

    @Test
    public void touchingALayerMovesItAndLinksTheBlendAndBorderBars() throws Exception {
        open();
        // setupBlendImage adds a layer straight from a bitmap, skipping the picker and crop steps.
        blend.setupBlendImage(solid(300, 200, Color.GREEN));
        blend.findViewById(R.id.blendLayout).performClick();
        assertEquals(View.VISIBLE, blend.findViewById(R.id.seekbarDisplay).getVisibility());
        SeekBar blendBar = blend.findViewById(R.id.opacitySeekbar);

        ViewGroup layer = (ViewGroup) ((ViewGroup) blend.findViewById(R.id.relSave)).getChildAt(0);
        // Dragging from (50, 50) to (80, 60) moves the layer by the difference: 30 across and 10
        // down.
        touch(layer, MotionEvent.ACTION_DOWN, 50, 50);
        touch(layer, MotionEvent.ACTION_MOVE, 80, 60);
        touch(layer, MotionEvent.ACTION_UP, 80, 60);
        assertEquals(30f, layer.getTranslationX(), 0.01f);
        assertEquals(10f, layer.getTranslationY(), 0.01f);
        // Touching a layer makes its plain picture, child 0, the BlendActivity.sourceBitmap, and
        // enables the blend bar.
        assertSame(((BitmapDrawable) ((ImageView) layer.getChildAt(0)).getDrawable()).getBitmap(), BlendActivity.sourceBitmap);
        assertTrue(blendBar.isEnabled());

        blendBar.setProgress(20);
        ImageView blended = (ImageView) layer.getChildAt(1);
        Bitmap faded = ((BitmapDrawable) blended.getDrawable()).getBitmap();
        // Progress 20 sets a fade 20 px wide from the left edge. At x = 10 alpha is 255 * 10 / 20,
        // which is 127 by integer division, and from x = 20 on it is fully opaque.
        assertEquals(255 * 10 / 20, Color.alpha(faded.getPixel(10, faded.getHeight() / 2)));
        assertEquals(255, Color.alpha(faded.getPixel(20, faded.getHeight() / 2)));
        // The chosen width is kept on the view as its content description.
        assertEquals("20", blended.getContentDescription());

        ((SeekBar) blend.findViewById(R.id.borderSeekbar)).setProgress(55);
        // The border bar acts on the blended view's image alpha rather than fading its bitmap
        // again.
        assertEquals(200, blended.getImageAlpha());

        // a new layer, not touched: the blend bar fades its own picture
        blend.setupBlendImage(solid(200, 300, Color.BLUE));
        // With a second layer added and nothing touched, the bar works on this newest layer, not
        // on the one touched before.
        ViewGroup second = (ViewGroup) ((ViewGroup) blend.findViewById(R.id.relSave)).getChildAt(1);
        blendBar.setProgress(30);
        Bitmap own = ((BitmapDrawable) ((ImageView) second.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap fadedOwn = ((BitmapDrawable) ((ImageView) second.getChildAt(1)).getDrawable()).getBitmap();
        // The faded copy keeps the picture's size, and its centre lies beyond the 30 px fade, so
        // it stays pure blue.
        assertEquals(own.getWidth() + "x" + own.getHeight(), fadedOwn.getWidth() + "x" + fadedOwn.getHeight());
        assertEquals(Color.BLUE, fadedOwn.getPixel(own.getWidth() / 2, own.getHeight() / 2));
    }

    @Test
    public void overlayTabListsOverlaysAndLaysThePickedOneAtHalfOpacity() throws Exception {
        open();
        blend.findViewById(R.id.btnOverlay).performClick();
        layout();
        RecyclerView overlays = blend.findViewById(R.id.recyclerView_overlay);
        // 31 overlays; the one at position 2 is tapped.
        assertEquals(31, overlays.getAdapter().getItemCount());
        item(overlays, 2).findViewById(R.id.myimgSticker).performClick();
        ImageView overlay = blend.findViewById(R.id.imageViewOverlay);
        // The overlay image loads after the click, so the test polls for it.
        waitFor(() -> overlay.getDrawable() != null);
        SeekBar bar = blend.findViewById(R.id.seekOverlay);
        // The bar starts at 127, about half of 255, and the overlay's image alpha matches it.
        assertEquals(127, bar.getProgress());
        assertEquals(127, overlay.getImageAlpha());
        bar.setProgress(200);
        // Later moves of the bar set the image alpha directly to the progress value.
        assertEquals(200, overlay.getImageAlpha());
    }

    /**
     * Opens the sticker panel, ticks s0 and s1, unticks s1 and adds the selection. Returns the
     * sticker's centre y: the middle of the picture while the panel was open.
     */
    private int addFirstSticker() throws Exception {
        // Opening the panel hides the editing controls held in mainLayout.
        blend.findViewById(R.id.stickerbtn).performClick();
        layout();
        assertEquals(View.GONE, blend.findViewById(R.id.mainLayout).getVisibility());
        ViewPager pager = blend.findViewById(R.id.viewpager);
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) pager.getAdapter();
        // Ten sticker pages; page 0's grid holds 40 stickers.
        assertEquals(10, pages.getCount());
        RecyclerView grid = (RecyclerView) pages.getPage(0).getView();
        assertEquals(40, grid.getAdapter().getItemCount());
        item(grid, 0).findViewById(R.id.myimgSticker).performClick();
        item(grid, 1).findViewById(R.id.myimgSticker).performClick();
        TextView count = blend.findViewById(R.id.stickerCount);
        // Each tick adds to the count. Ticking s1 again removes it, leaving only s0, which
        // AppConstants.selectedStickerCount also shows.
        assertEquals("2", count.getText().toString());
        item(grid, 1).findViewById(R.id.myimgSticker).performClick();
        assertEquals("1", count.getText().toString());
        assertEquals(1, AppConstants.selectedStickerCount);
        // Read before Check closes the panel, because the sticker is placed at the middle of the
        // area as it was while the panel was open.
        int centreY = blend.findViewById(R.id.sticker_view).getHeight() / 2;
        blend.findViewById(R.id.stickerCheck).performClick();
        assertEquals(View.GONE, blend.findViewById(R.id.stickerFullLayout).getVisibility());
        // Check clears the selection, and the count returns to 0.
        assertEquals("0", count.getText().toString());
        // The list is refilled after Check, so the helper waits for its full size before reading
        // item 0.
        waitFor(() -> AppConstants.stickerItems.size() == 392);
        assertFalse(AppConstants.stickerItems.get(0).isSelected());
        layout();
        return centreY;
    }

    @Test
    public void stickerPanelCountsTheSelectionAndAddsItToThePicture() throws Exception {
        open();
        View stickers = blend.findViewById(R.id.sticker_view);
        int cx = stickers.getWidth() / 2;
        int cy = stickers.getHeight() / 2;
        // Waits until background a1 is drawn, so the sticker view has a known colour to compare
        // against.
        waitFor(() -> pixel(stickers, cx, cy) == centre(R.drawable.a1));
        int stickerY = addFirstSticker();
        // s0's centre colour shows at the view's centre x and at the saved height.
        assertEquals(centre(R.drawable.s0), pixel(stickers, cx, stickerY));
        ViewPager pager = blend.findViewById(R.id.viewpager);
        blend.findViewById(R.id.stickerbtn).performClick();
        // The last page, 9, holds 32 stickers.
        pager.setCurrentItem(9);
        layout();
        RecyclerView last = (RecyclerView) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(9).getView();
        assertEquals(32, last.getAdapter().getItemCount());
    }

    @Test
    public void stickerOnThePictureIsSelectedDraggedAndDeleted() throws Exception {
        open();
        int cy = addFirstSticker();
        View stickers = blend.findViewById(R.id.sticker_view);
        int cx = stickers.getWidth() / 2;
        int background = centre(R.drawable.a1);
        // Dragging from the sticker's centre 100 px to the right moves it there.
        touch(stickers, MotionEvent.ACTION_DOWN, cx, cy);
        touch(stickers, MotionEvent.ACTION_MOVE, cx + 100, cy);
        touch(stickers, MotionEvent.ACTION_UP, cx + 100, cy);
        // Its old spot shows the background again.
        assertEquals(background, pixel(stickers, cx, cy));
        assertEquals(centre(R.drawable.s0), pixel(stickers, cx + 100, cy));
        // the outline runs along the sticker's edge; the delete icon sits on its top-left corner
        assertEquals(Color.WHITE, pixel(stickers, cx + 100, cy - 32));
        // The sticker reaches 32 px from its centre to each edge. Its top-left corner, where the
        // delete icon sits, is therefore 32 left and 32 up of the new centre, and tapping it
        // removes the sticker.
        tap(stickers, cx + 100 - 32, cy - 32);
        assertEquals(background, pixel(stickers, cx + 100, cy));
    }

    @Test
    public void textPanelStylesAddsUpdatesAndSkipsEmptyTextStickers() throws Exception {
        open();
        blend.findViewById(R.id.textbtn).performClick();
        assertEquals(View.VISIBLE, blend.findViewById(R.id.textFullLayout).getVisibility());
        layout();
        ViewPager pager = blend.findViewById(R.id.viewPagerTextSticker);
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) pager.getAdapter();
        EditText box = blend.findViewById(R.id.addTxtEditText);
        // Page 1 holds the fonts; child 2 of the font row sets SERIF on the edit box, which
        // previews the style.
        ViewGroup fonts = (ViewGroup) ((ViewGroup) ((ViewGroup) pages.getPage(1).getView()).getChildAt(0)).getChildAt(0);
        fonts.getChildAt(2).performClick();
        assertEquals(Typeface.SERIF, box.getTypeface());
        ViewGroup colours = (ViewGroup) pages.getPage(2).getView();
        ((ViewGroup) ((ViewGroup) colours.getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
        // The first row of swatches on page 2 sets the text colour, and child 2 is red.
        assertEquals(Color.RED, box.getCurrentTextColor());
        ((ViewGroup) ((ViewGroup) colours.getChildAt(1)).getChildAt(0)).getChildAt(11).performClick();
        // The second row sets the text background; its child 11 chooses texture1.
        assertEquals(R.drawable.texture1, KeyboardUtils.backgroundColorOrTexture);
        pager.setCurrentItem(3);
        layout();
        ViewGroup adjust = (ViewGroup) pages.getPage(3).getView();
        ((SeekBar) adjust.getChildAt(1)).setProgress(50);
        ((CheckBox) adjust.getChildAt(4)).setChecked(true);
        // On page 3, the bar at child 1 goes to 50 and the box at child 4 turns the shadow on,
        // giving the preview a shadow radius of 4.
        assertEquals(4f, box.getShadowRadius(), 0.01f);

        box.setText("Hello");
        // Done copies the preview's text, typeface and colour into a new TextSticker and closes
        // the panel.
        blend.findViewById(R.id.addTextDone).performClick();
        TextSticker sticker = blend.currentTextSticker;
        assertEquals("Hello", sticker.getText());
        assertEquals(Typeface.SERIF, sticker.getTypeface());
        assertEquals(Color.RED, sticker.getTextColor());
        assertEquals(128, sticker.getAlpha());
        assertEquals(View.GONE, blend.findViewById(R.id.textFullLayout).getVisibility());

        // the edit icon sits on the selected text sticker's bottom-right corner
        View stickers = blend.findViewById(R.id.sticker_view);
        // The sticker starts centred, so its right edge is half the view's width plus half its
        // own. For example, a 200 px sticker in a 360 px view ends at 280.
        float right = (stickers.getWidth() + sticker.getWidth()) / 2f;
        float bottom = (stickers.getHeight() + sticker.getHeight()) / 2f;
        // Tapping the edit icon reopens the panel with the sticker's text.
        tap(stickers, right, bottom);
        assertEquals(View.VISIBLE, blend.findViewById(R.id.textFullLayout).getVisibility());
        assertEquals("Hello", box.getText().toString());
        box.setText("World");
        layout();
        blend.findViewById(R.id.addTextDone).performClick();
        // Done after an edit rewrites the same sticker instead of adding another.
        assertSame(sticker, blend.currentTextSticker);
        assertEquals("World", sticker.getText());

        // deleting it makes the next Done a new sticker, and empty text adds none
        tap(stickers, (stickers.getWidth() - sticker.getWidth()) / 2f, (stickers.getHeight() - sticker.getHeight()) / 2f);
        // The top-left corner holds the delete icon; deleting the sticker clears
        // currentTextSticker.
        assertNull(blend.currentTextSticker);
        blend.findViewById(R.id.textbtn).performClick();
        box.setText("");
        layout();
        // Done with empty text adds no sticker, and newTextSticker still refers to the deleted
        // one.
        blend.findViewById(R.id.addTextDone).performClick();
        assertNull(blend.currentTextSticker);
        assertSame(sticker, blend.newTextSticker);

        // the text tab starts a second sticker rather than rewriting the last one
        blend.findViewById(R.id.textbtn).performClick();
        // Each opening of the text tab starts a new sticker, so One and Two end up as separate
        // stickers and One keeps its text.
        box.setText("One");
        layout();
        blend.findViewById(R.id.addTextDone).performClick();
        TextSticker one = blend.currentTextSticker;
        blend.findViewById(R.id.textbtn).performClick();
        box.setText("Two");
        layout();
        blend.findViewById(R.id.addTextDone).performClick();
        assertNotSame(one, blend.currentTextSticker);
        assertEquals("One", one.getText());
    }

    @Test
    public void doneSavesTheScaledPictureForShareAndMyAlbum() throws Exception {
        open();
        blend.setupBlendImage(solid(300, 200, Color.GREEN));
        View capture = blend.findViewById(R.id.captureLayout);
        // The capture size is read before Done, for the scaling check below.
        int width = capture.getWidth();
        int height = capture.getHeight();
        // Done saves the picture and starts ShareActivity with the saved file's path.
        shadowOf(blend).clickMenuItem(R.id.menu_done);
        Intent share = shadowOf(blend).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra(AppConstants.keySavedPath));
        // The editor's saves use the Blend_1_ prefix, which My Album groups as one album.
        assertTrue(saved.getName().startsWith("Blend_1_"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // a capture narrower than 1000 px is scaled so that its longer side, here the height, is 1000
        assertTrue(width < height);
        // For example, a 360 x 640 capture becomes 1000 high and round(1000 * 360 / 640) =
        // round(562.5) = 563 wide.
        assertEquals(1000, image.getHeight());
        assertEquals(Math.round(1000f * width / height), image.getWidth());
        // After saving, the sticker view is left unlocked, so stickers stay editable.
        assertFalse(((StickerView) blend.findViewById(R.id.sticker_view)).isLocked());

        // My Album is opened fresh, without the editor's intent, and finds the one album the save
        // just made.
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        ListView albums = album.findViewById(R.id.listView);
        assertEquals(1, albums.getAdapter().getCount());
    }

    @Test
    public void backClosesAnOpenPanelAndOtherwiseAsksBeforeExit() throws Exception {
        open();
        blend.findViewById(R.id.stickerbtn).performClick();
        blend.onBackPressed();
        // Back with the sticker panel open closes only the panel.
        assertEquals(View.GONE, blend.findViewById(R.id.stickerFullLayout).getVisibility());
        blend.findViewById(R.id.textbtn).performClick();
        blend.onBackPressed();
        assertEquals(View.GONE, blend.findViewById(R.id.textFullLayout).getVisibility());
        // Neither back press shows the exit dialog or starts finishing the screen.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(blend.isFinishing());

        blend.onBackPressed();
        // With no panel open, back shows the exit dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the Yes click's work run before the test checks that the screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(blend.isFinishing());
    }
}
