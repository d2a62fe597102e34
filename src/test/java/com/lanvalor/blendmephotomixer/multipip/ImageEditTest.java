/*
 * Tests ImageEditActivity on a 40x30 photo of the single colour SOURCE, which setUp hands over
 * through CollageEditingActivity.imageUri before building the editor. Tests tap tools by id and
 * lay out again after each tap, so the preview and effect strip reflect the change. They then read
 * results from the preview bitmap, drawn colours, files under external storage, and the static
 * fields the collage screen reads back.
 */
package com.lanvalor.blendmephotomixer.multipip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lanvalor.blendmephotomixer.MediaFixture;
import com.lanvalor.blendmephotomixer.AppConfig;
import com.lanvalor.blendmephotomixer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImageEditTest {
    /**
     * Its channels are all different, so any grey or tint effect visibly moves it away from the
     * original.
     */
    private static final int SOURCE = Color.rgb(200, 100, 50);
    private ImageEditActivity editor;
    private ImageView preview;

    @Before
    public void setUp() throws Exception {
        MediaFixture.install();
        File photo = MediaFixture.image("photo", 40, 30, SOURCE, SOURCE, 1);
        CollageEditingActivity.imageUri = Uri.parse(photo.getAbsolutePath());
        editor = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        MediaFixture.layout(editor);
        preview = editor.findViewById(R.id.iv_showimage);
    }

    private Bitmap shown() {
        // Assumes the preview holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    private void tap(int id) {
        editor.findViewById(id).performClick();
        MediaFixture.layout(editor);
    }

    @Test
    public void effectsStripShowsTheOriginalAnd22DistinctEffectsOnThumbnailsAndPhoto() {
        assertEquals(View.GONE, editor.findViewById(R.id.HL_Effact).getVisibility());
        tap(R.id.iv_effact);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.HL_Effact).getVisibility());

        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i <= 22; i++) {
            // Effect ids are looked up by name, ef_original and then ef1 to ef22, 23 in all.
            String name = i == 0 ? "ef_original" : "ef" + i;
            int id = editor.getResources().getIdentifier(name, "id", editor.getPackageName());
            ImageView thumb = editor.findViewById(id);
            tap(id);
            int colour = MediaFixture.centre(preview);
            // centre draws both views with their colour filters, so thumbnail and preview must
            // agree within tolerance for every effect.
            assertTrue(name, MediaFixture.near(MediaFixture.centre(thumb), Color.red(colour), Color.green(colour), Color.blue(colour)));
            colours.add(colour);
        }
        // 23 distinct colours mean no effect repeats another or the original.
        assertEquals(23, colours.size());
        tap(R.id.ef_original);
        // An exact match shows the original leaves SOURCE untouched.
        assertEquals(SOURCE, MediaFixture.centre(preview));
    }

    @Test
    public void doneSavesTheEditedPhotoAsJpegAndPointsImageUriAtIt() {
        tap(R.id.ef1);
        tap(R.id.ic_done);

        File folder = new File(Environment.getExternalStorageDirectory(), "Image/" + AppConfig.folderName);
        // listFiles returns null when the folder is missing, so the length check would then throw.
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The saved name must match this pattern exactly.
        assertTrue(saved[0].getName().matches("3DCollageEdit_\\d{8}_\\d{6}\\.jpeg"));
        assertEquals(saved[0].getAbsolutePath(), CollageEditingActivity.imageUri.toString());
        assertTrue(CollageEditingActivity.imageEdited);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        // The first broadcast must be the media-scan request for the saved file.
        Intent scan = shadowOf(editor.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        // The capture is cropped to the photo's drawn bounds (4:3) and holds the grey effect.
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // A 40x30 photo gives 4/3; the 0.02 tolerance allows for rounding in the crop bounds.
        assertEquals(4.0 / 3, (double) jpeg.getWidth() / jpeg.getHeight(), 0.02);
        int grey = jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2);
        // Grey here means green and blue are both within 8 of red.
        assertTrue(MediaFixture.near(grey, Color.red(grey), Color.red(grey), Color.red(grey)));
        assertFalse(MediaFixture.near(grey, 200, 100, 50));
    }

    @Test
    public void doneThatSavesNothingLeavesTheCollagePhotoAsItWas() throws Exception {
        // A fully transparent photo has no opaque content, which cropToContent turns into null, as
        // the last test shows.
        Uri clear = Uri.parse(MediaFixture.image("clear", 40, 30, Color.TRANSPARENT, Color.TRANSPARENT, 2).getAbsolutePath());
        CollageEditingActivity.imageUri = clear;
        CollageEditingActivity.imageEdited = false;
        editor = Robolectric.buildActivity(ImageEditActivity.class).setup().get();
        MediaFixture.layout(editor);
        tap(R.id.ic_done);

        // The folder must exist yet be empty, since list on a missing folder would return null.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "Image/" + AppConfig.folderName).list().length);
        assertEquals(clear, CollageEditingActivity.imageUri);
        assertFalse(CollageEditingActivity.imageEdited);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    @Test
    public void rotateTurnsTheBitmapFlipMirrorsTheViewAndBlurKeepsTheSize() {
        SeekBar blur = editor.findViewById(R.id.blurseekBar);
        assertEquals(View.GONE, blur.getVisibility());
        tap(R.id.iv_Blur);
        assertEquals(View.VISIBLE, blur.getVisibility());
        tap(R.id.iv_Rotate);
        // Rotate hides the blur bar and turns the 40x30 bitmap into 30x40.
        assertEquals(View.GONE, blur.getVisibility());
        assertEquals(30, shown().getWidth());
        assertEquals(40, shown().getHeight());

        tap(R.id.iv_Flip);
        // Flip turns the view, not the bitmap, and adds 180 degrees per tap without wrapping back
        // to 0.
        assertEquals(180f, preview.getRotationY(), 0);
        tap(R.id.iv_Flip);
        assertEquals(360f, preview.getRotationY(), 0);

        tap(R.id.iv_Blur);
        assertEquals(View.VISIBLE, blur.getVisibility());
        blur.setProgress(20);
        // Moving the seek bar applies blur without changing the bitmap size.
        assertEquals(30, shown().getWidth());
        assertEquals(40, shown().getHeight());

        // The working photo, which the effect thumbnails show, is turned again but holds no blur.
        tap(R.id.iv_Rotate);
        tap(R.id.iv_effact);
        Bitmap working = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ef_original)).getDrawable()).getBitmap();
        assertEquals(40, working.getWidth());
        // Two rotations bring the width back to 40, and the exact SOURCE pixel shows the blur
        // never reached the working photo.
        assertEquals(SOURCE, working.getPixel(20, 15));
    }

    @Test
    public void galleryAsksForStoragePermissionThenReplacesThePhoto() throws Exception {
        tap(R.id.iv_Gallary);
        // Without the permission, the first tap starts an activity that is not the pick and
        // requests the permission with request code 1.
        assertFalse(Intent.ACTION_PICK.equals(shadowOf(editor).getNextStartedActivity().getAction()));
        assertEquals(1, shadowOf(editor).getLastRequestedPermission().requestCode);

        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.iv_Gallary);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // Robolectric's MediaStore.Images.Media.getBitmap stands in for the gallery's decoder with a
        // 100x100 bitmap, so the picked photo shows as that one in place of the 40x30 original.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(100, shown().getWidth());
        assertEquals(100, shown().getHeight());
    }

    @Test
    public void backLeavesWithoutSaving() {
        tap(R.id.fback);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // Leaving does not even create the Image folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Image").exists());
    }

    @Test
    public void cropToContentKeepsTheOpaqueBoundsAndGivesNullWhenNoneIs() {
        Bitmap bitmap = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        // A bitmap that is fully transparent has no content bounds, so the result is null.
        assertNull(editor.cropToContent(bitmap));
        // Any non-zero alpha counts as content: bounds (10,5) to (19,14) give 19 - 10 + 1 = 10 by
        // 14 - 5 + 1 = 10, and the blue pixel lands at (9,9).
        bitmap.setPixel(10, 5, 0x80FF0000);
        bitmap.setPixel(19, 14, Color.BLUE);
        Bitmap cropped = editor.cropToContent(bitmap);
        assertEquals(10, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(9, 9));
    }
}
