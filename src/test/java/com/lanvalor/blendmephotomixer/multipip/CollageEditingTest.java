/*
 * Runs the collage flow end to end. Three photos are handed to CollageEditingActivity through the
 * static fields the picker would set, and the test checks the two-then-one row layout and the
 * middle photo. It then taps that photo, runs ImageEditActivity on the intent the collage started,
 * flips and saves, and replays the result. Static fields carry state between the two screens, so
 * they must be set before the collage is built and read only after the editor finishes.
 */
package com.lanvalor.blendmephotomixer.multipip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvalor.blendmephotomixer.MediaFixture;
import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.multipip.multiselect.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CollageEditingTest {

    @Test
    public void laysOutThePickedPhotosAndAnEditedPhotoTakesItsPlace() throws Exception {
        MediaFixture.install();
        ArrayList<Uri> picked = new ArrayList<>();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int colour : colours) {
            // Each photo is 40x30 with its own colour on the left half and yellow on the right; a
            // bare path parsed as a Uri has no scheme.
            picked.add(Uri.parse(MediaFixture.image("photo" + colour, 40, 30, colour, Color.YELLOW, 1).getAbsolutePath()));
        }
        // These are set before the activity is built, since it reads them during setup.
        SelectCollageActivity.photoCount = 3;
        ImagePickerActivity.selectedImageUris = picked;

        CollageEditingActivity collage = Robolectric.buildActivity(CollageEditingActivity.class).setup().get();
        MediaFixture.layout(collage);
        LinearLayout rows = collage.findViewById(R.id.collage);
        assertEquals(2, rows.getChildCount());
        assertEquals(2, ((LinearLayout) rows.getChildAt(0)).getChildCount());
        assertEquals(1, ((LinearLayout) rows.getChildAt(1)).getChildCount());
        ImageView second = (ImageView) ((LinearLayout) rows.getChildAt(0)).getChildAt(1);
        // Pixel (0, 15) lies in the left half, so green shows that the second slot holds the
        // second picked photo.
        assertEquals(Color.GREEN, MediaFixture.glideBitmap(second).getPixel(0, 15));

        second.performClick();
        assertEquals(picked.get(1).toString(), String.valueOf(CollageEditingActivity.imageUri));
        Intent intent = shadowOf(collage).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), intent.getComponent().getClassName());

        // Building the editor from the intent the collage started reproduces the real launch.
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        MediaFixture.layout(editor);
        editor.findViewById(R.id.iv_Flip).performClick();
        editor.findViewById(R.id.ic_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(CollageEditingActivity.imageEdited);

        // receiveResult delivers RESULT_OK to the collage's onActivityResult, with the original
        // request intent.
        shadowOf(collage).receiveResult(intent, Activity.RESULT_OK, null);
        MediaFixture.layout(collage);
        String saved = CollageEditingActivity.imageUri.toString();
        assertTrue(new File(saved).isFile());
        // The view's tag under R.id.collage must now hold the saved file's path.
        assertEquals(saved, second.getTag(R.id.collage).toString());
        Bitmap shown = MediaFixture.glideBitmap(second);
        // The flip swaps the halves, putting yellow at the left edge and green at the right; near
        // absorbs the colour drift of the lossy save and scaling.
        assertTrue(MediaFixture.near(shown.getPixel(0, shown.getHeight() / 2), 255, 255, 0));
        assertTrue(MediaFixture.near(shown.getPixel(shown.getWidth() - 1, shown.getHeight() / 2), 0, 255, 0));
    }
}
