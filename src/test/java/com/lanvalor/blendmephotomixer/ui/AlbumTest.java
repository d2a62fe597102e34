/*
 * Drives the album screens end to end: each test writes small JPEGs into the album folder on
 * emulated external storage, opens My Album from the launcher's own intent and, where needed,
 * follows the next started intent into the photo grid and the gallery. File names of the form
 * Prefix_id_number decide which album a photo joins, as the listing tests show. All helpers share
 * the main looper. Every step that opens a screen or answers a dialog idles it, so work the
 * activities posted has run before the assertions. Dialogs are answered through the latest one
 * Robolectric recorded.
 */
package com.lanvalor.blendmephotomixer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.lanvalor.blendmephotomixer.AppConfig;
import com.lanvalor.blendmephotomixer.MediaFixture;
import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.util.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** My Album and the album screen, opened from the launcher as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * The folder My Album reads. It is made again before every test under the emulated external
     * storage root.
     */
    File albumDir;

    @Before
    public void mountStorage() {
        MediaFixture.install();
        albumDir = new File(Environment.getExternalStorageDirectory(), "Blend Me Photo Mixer");
        // If the folder already exists, mkdirs returns false and the result is ignored, so setup
        // never fails here.
        albumDir.mkdirs();
    }

    static File writeJpeg(File file) throws Exception {
        // A 40 x 30 solid red JPEG at quality 90. Tests check only the file's name and whether it
        // exists, never its pixels.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so work the activities posted has finished
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens My Album the way the launcher's button does. */
    MyAlbumActivity openMyAlbum() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMyAlbum).performClick();
        // The intent comes from the launcher rather than being built here, so the test also checks
        // what the button starts.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyAlbumActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built with that same intent, so it sees exactly what the launcher sent.
        MyAlbumActivity activity = Robolectric.buildActivity(MyAlbumActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static View row(ListView listView, int position) {
        // A null convert view makes the adapter inflate a fresh row, so rows can be read without
        // the ListView having laid them out.
        return listView.getAdapter().getView(position, null, listView);
    }

    /** Whether a TextView with that text is among view's descendants (as a snackbar's is). */
    static boolean shows(View view, String text) {
        // The match is on the whole text only; a partial match does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first search that stops at the first match; a leaf or empty group with no match
        // falls through to false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void clickDialogButton(int which) {
        // Assumes the newest dialog is an appcompat AlertDialog; the cast throws if it is anything
        // else.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        // Idles so the click's handlers, such as deleting or finishing, have run before the caller
        // asserts.
        idle();
    }

    @Test
    public void listsOneAlbumPerFolderIdWithCountAndTitle() throws Exception {
        // Two files share id 1, one has id 2 and one has id 7. The list ends with two rows, Blend
        // counting 2 and Mirror 1, so the id 7 file forms no album and is counted in neither.
        writeJpeg(new File(albumDir, "Blend_1_100.jpg"));
        writeJpeg(new File(albumDir, "Blend_1_200.jpg"));
        writeJpeg(new File(albumDir, "Mirror_2_300.jpg"));
        writeJpeg(new File(albumDir, "Other_7_400.jpg"));
        ListView listView = openMyAlbum().findViewById(R.id.listView);
        assertEquals(2, listView.getAdapter().getCount());
        View first = row(listView, 0);
        assertEquals("Blend", ((TextView) first.findViewById(R.id.albumTitle)).getText().toString());
        assertEquals("(2 photos)", ((TextView) first.findViewById(R.id.totalImage)).getText().toString());
        // Row 1 is the Mirror album with its single file; the count text stays plural even for
        // one.
        assertEquals("(1 photos)", ((TextView) row(listView, 1).findViewById(R.id.totalImage)).getText().toString());
    }

    @Test
    public void emptyFolderShowsTheEmptyView() {
        MyAlbumActivity activity = openMyAlbum();
        // With no files at all, the no_data view shows in place of rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void unparsableNameLeavesTheScreenOpenWithoutAlbums() throws Exception {
        // A name without the Prefix_id_number parts.
        writeJpeg(new File(albumDir, "holiday.jpg"));
        MyAlbumActivity activity = openMyAlbum();
        // No adapter is set at all, not even an empty one, and the screen keeps running instead of
        // finishing on the bad name.
        assertNull(((ListView) activity.findViewById(R.id.listView)).getAdapter());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unmountedStorageShowsDialogWhoseOkCloses() {
        // Set before the screen opens, so its storage check sees the unmounted state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MyAlbumActivity activity = openMyAlbum();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingAnAlbumRemovesItsFilesThoughTheMediaStoreListsNone() throws Exception {
        File a = writeJpeg(new File(albumDir, "Blend_1_100.jpg"));
        File b = writeJpeg(new File(albumDir, "Blend_1_200.jpg"));
        writeJpeg(new File(albumDir, "Mirror_2_300.jpg"));
        MyAlbumActivity activity = openMyAlbum();
        ListView listView = activity.findViewById(R.id.listView);
        // Row 0 is the Blend album; its delete icon asks for confirmation before anything is
        // removed.
        row(listView, 0).findViewById(R.id.imgDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The same ListView now shows one row, so the list was refreshed in place.
        assertEquals(1, listView.getAdapter().getCount());
        // Both Blend files are gone from disk, and only the Mirror file remains in the folder.
        assertFalse(a.exists() || b.exists());
        // The confirmation is a snackbar inside the content view, found by its text.
        assertTrue(shows(activity.findViewById(android.R.id.content), "Album deleted"));
        assertEquals(1, albumDir.list().length);
    }

    /** Opens the first album's photo grid as a tap on its row does. */
    MyPhotoActivity openFirstAlbum() {
        MyAlbumActivity album = openMyAlbum();
        ListView listView = album.findViewById(R.id.listView);
        // Position 0 and id 0 stand for a tap on the first row, which is the Blend album when both
        // Blend and Mirror files exist.
        listView.performItemClick(row(listView, 0), 0, 0);
        // The grid is opened from the intent the album screen started, which carries the chosen
        // album's file paths.
        Intent intent = shadowOf(album).getNextStartedActivity();
        MyPhotoActivity activity = Robolectric.buildActivity(MyPhotoActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void openingAnAlbumShowsItsPhotos() throws Exception {
        writeJpeg(new File(albumDir, "Blend_1_100.jpg"));
        writeJpeg(new File(albumDir, "Blend_1_200.jpg"));
        writeJpeg(new File(albumDir, "Mirror_2_300.jpg"));
        MyPhotoActivity activity = openFirstAlbum();
        // Only the two Blend files appear; the Mirror file belongs to the other album.
        assertEquals(2, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(2, activity.getIntent().getStringArrayListExtra(AppConstants.EXTRA_FILE_PATHS).size());
    }

    @Test
    public void photoSharesDeletesAndOpensTheGallery() throws Exception {
        File photo = writeJpeg(new File(albumDir, "Blend_1_100.jpg"));
        writeJpeg(new File(albumDir, "Blend_1_200.jpg"));
        MyPhotoActivity activity = openFirstAlbum();
        GridView gridView = activity.findViewById(R.id.gridView);
        // photoPaths is a static list on MyPhotoActivity. The test does not rely on its order, so
        // it looks up where this photo sits.
        int index = MyPhotoActivity.photoPaths.indexOf(photo.getAbsolutePath());

        // Share on that photo must send exactly its file as a file URI, together with the app's
        // share text.
        gridView.getAdapter().getView(index, null, gridView).findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(AppConstants.SHARE_TEXT, share.getStringExtra(Intent.EXTRA_TEXT));

        // With two photos, 1 - index is the other one: index 0 gives 1, and index 1 gives 0.
        gridView.getAdapter().getView(1 - index, null, gridView).findViewById(R.id.imgDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, gridView.getAdapter().getCount());
        assertEquals(1, albumDir.list().length);
        // Deleting the last photo leaves the grid empty and shows no_data.
        gridView.getAdapter().getView(0, null, gridView).findViewById(R.id.imgDelete).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void tappingAPhotoOpensTheGalleryAtIt() throws Exception {
        writeJpeg(new File(albumDir, "Blend_1_100.jpg"));
        writeJpeg(new File(albumDir, "Blend_1_200.jpg"));
        MyPhotoActivity activity = openFirstAlbum();
        GridView gridView = activity.findViewById(R.id.gridView);
        gridView.getAdapter().getView(1, null, gridView).findViewById(R.id.imageView).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MyPhotoGalleryActivity gallery = Robolectric.buildActivity(MyPhotoGalleryActivity.class, intent).setup().get();
        ViewPager viewPager = gallery.findViewById(R.id.viewPager);
        // The pager holds every photo of the album and starts at the one tapped, position 1.
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
    }

    @Test
    public void menuSharesTheAppOpensStoreLinksAndLeaves() {
        MyAlbumActivity activity = openMyAlbum();
        // Menu items are passed in directly as RoboMenuItems, without inflating or showing the
        // menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share_app));
        assertEquals(AppConfig.SHARE_PREFIX + AppConfig.APP_LINK,
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate_us));
        // Rate us opens the app link itself as the intent's data.
        assertEquals(Uri.parse(AppConfig.APP_LINK), shadowOf(activity).getNextStartedActivity().getData());
        // From here on, starting an intent that no installed activity resolves throws. It is
        // turned on only after the first two items, so their starts are simply recorded.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.moreapp));
        // The More apps start fails under that check, and the screen answers with this toast,
        // leading space included.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The home (up) item finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
