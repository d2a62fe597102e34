/*
 * Checks that ImageSaver, given the save_image_name2 string, writes a readable JPEG into the album
 * folder under a Mirror_2_ name. It then hands that path to ShareActivity the way the editors do,
 * and follows the share button through the system chooser to the SEND intent.
 */
package com.lanvalor.blendmephotomixer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.lanvalor.blendmephotomixer.util.ImageSaver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** ImageSaver's file as the editors write it, and the share screen they open with its path. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void savedImageIsAnAlbumFileTheShareScreenShowsAndShares() {
        // Storage is marked mounted first, because the saved file goes to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        String path = ImageSaver.saveImage(activity, bitmap, activity.getString(R.string.save_image_name2));

        File file = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Blend Me Photo Mixer"), file.getParentFile());
        // The prefix comes from the name string passed in; the digits after it vary from save to
        // save.
        assertTrue(file.getName().matches("Mirror_2_\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(60, saved.getWidth());
        int pixel = saved.getPixel(30, 20);
        // JPEG is lossy, so the centre pixel is checked as mostly blue rather than exactly
        // Color.BLUE.
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);

        // The path travels under keySavedPath, the extra ShareActivity reads.
        Intent intent = new Intent(activity, ShareActivity.class).putExtra(AppConstants.keySavedPath, path);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ImageView imageView = share.findViewById(R.id.imageView);
        assertEquals(60, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser, and the real SEND intent rides inside it as
        // EXTRA_INTENT.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
