/*
 * Tests ImagePickerActivity across picking, limits, removal and state restore, covering its
 * gallery grid, strip of chosen photos, counter and next and done controls. Each test starts with
 * three single-colour photos whose dates put them in grid positions 0, 1 and 2 as newest, middle
 * and older. SelectCollageActivity.photoCount and the picker's config are static, so every test
 * sets photoCount before opening the picker and resetConfig restores a fresh config afterwards.
 */
package com.lanvalor.blendmephotomixer.multipip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalor.blendmephotomixer.MediaFixture;
import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.multipip.multiselect.ImagePickerActivity;
import com.lanvalor.blendmephotomixer.multipip.multiselect.PickerConfig;
import com.lanvalor.blendmephotomixer.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CollagePickerTest {
    private File older, newest, middle;
    private ImagePickerActivity picker;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        MediaFixture.install();
        // The dates 100, 300 and 200 are out of insertion order, so the DATE_ADDED DESC sort is
        // visible: newest, middle, older.
        older = MediaFixture.image("older", 40, 30, Color.RED, Color.RED, 100);
        newest = MediaFixture.image("newest", 40, 30, Color.GREEN, Color.GREEN, 300);
        middle = MediaFixture.image("middle", 40, 30, Color.BLUE, Color.BLUE, 200);
    }

    @After
    public void resetConfig() {
        // Without this reset, a config from one test, such as the max count of 1, would carry into
        // the next.
        ImagePickerActivity.setConfig(new PickerConfig());
    }

    private ImagePickerActivity open(int photoCount, Intent intent, Bundle state) {
        SelectCollageActivity.photoCount = photoCount;
        ActivityController<ImagePickerActivity> controller = Robolectric.buildActivity(ImagePickerActivity.class, intent);
        // setup(state) passes the bundle as saved instance state, as happens when an activity is
        // recreated.
        picker = (state == null ? controller.setup() : controller.setup(state)).get();
        // Layout makes the grid create its child views, which tap and ticked read by index.
        MediaFixture.layout(picker);
        grid = picker.findViewById(R.id.gallery_grid);
        return picker;
    }

    private void tap(int position) {
        // The child index equals the position only while the first item is on screen, which holds
        // for three items; the position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Laying out again after each tap lets the grid and strip rebind to the new selection.
        MediaFixture.layout(picker);
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    private int stripCount() {
        return ((RecyclerView) picker.findViewById(R.id.rc_selected_photos)).getAdapter().getItemCount();
    }

    private boolean ticked(int position) {
        // A non-null cell foreground is how the test reads a tick.
        return ((FrameLayout) grid.getChildAt(position)).getForeground() != null;
    }

    @Test
    public void collageButtonOffersLayoutsAndOpensThePicker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnCollage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCollageActivity.class.getName(), intent.getComponent().getClassName());

        SelectCollageActivity select = Robolectric.buildActivity(SelectCollageActivity.class, intent).setup().get();
        // Layout choices are found by tag, so "4" is the four-photo option.
        select.findViewById(R.id.collage_layouts).findViewWithTag("4").performClick();
        assertEquals(4, SelectCollageActivity.photoCount);
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), next.getComponent().getClassName());

        open(4, next, null);
        assertEquals("/4 Selected", text(R.id.tv_selected_title));
    }

    @Test
    public void picksPhotosNewestFirstUpToTheCollageCountThenOpensTheCollage() {
        open(2, null, null);
        assertEquals(3, grid.getCount());
        // Grid items are Uris parsed from the provider's DATA paths.
        assertEquals(Uri.parse(newest.getAbsolutePath()), grid.getItemAtPosition(0));
        assertEquals(Uri.parse(older.getAbsolutePath()), grid.getItemAtPosition(2));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.selected_photos_empty).getVisibility());

        tap(0);
        tap(2);
        // Taps 0 and 2 pick newest and older.
        assertTrue(ticked(0) && !ticked(1) && ticked(2));
        assertEquals(2, stripCount());
        assertEquals("2", text(R.id.tv_total_img));
        assertEquals(View.GONE, picker.findViewById(R.id.selected_photos_empty).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_next).getVisibility());

        // A third pick beyond photoCount 2 is refused with a toast and leaves the strip at two.
        tap(1);
        assertEquals("Sorry...You can't select more than 2 Photos", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stripCount());

        picker.findViewById(R.id.done).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageEditingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(picker.isFinishing());
        // The handed-over list keeps tap order.
        assertEquals(Arrays.asList(Uri.parse(newest.getAbsolutePath()), Uri.parse(older.getAbsolutePath())),
                ImagePickerActivity.selectedImageUris);
    }

    @Test
    public void nextNeedsTheCollageCountAndAConfigMaxCountBelowItToasts() {
        // A config limit of 1, below photoCount 3, rejects the second tap with its own toast text.
        ImagePickerActivity.setConfig(new PickerConfig() {
            @Override
            public int getMaxCount() {
                return 1;
            }
        });
        open(3, null, null);
        tap(0);
        tap(1);
        assertEquals("You can select up to 1 photos", ShadowToast.getTextOfLatestToast());
        assertTrue(ticked(0) && !ticked(1));

        // Next with one of three picked shows a toast and starts nothing.
        picker.findViewById(R.id.tv_next).performClick();
        assertEquals("You must have to select 3 pic", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void removeAndClearKeepGridStripAndCounterInStep() {
        open(3, null, null);
        tap(0);
        tap(1);
        // Tapping a ticked cell unticks it and drops it from the strip, leaving only middle.
        tap(0);
        assertTrue(!ticked(0) && ticked(1));
        assertEquals(1, stripCount());
        assertEquals("1", text(R.id.tv_total_img));

        tap(2);
        RecyclerView strip = picker.findViewById(R.id.rc_selected_photos);
        // After tap(2) the strip holds middle then older, so closing the first strip item removes
        // middle.
        strip.getChildAt(0).findViewById(R.id.iv_close).performClick();
        MediaFixture.layout(picker);
        assertTrue(!ticked(1) && ticked(2));
        assertEquals(1, stripCount());
        assertEquals("1", text(R.id.tv_total_img));

        // Deleting all shows the empty label again and hides next as INVISIBLE rather than GONE.
        picker.findViewById(R.id.img_delete_all_selected).performClick();
        MediaFixture.layout(picker);
        assertTrue(!ticked(0) && !ticked(1) && !ticked(2));
        assertEquals(0, stripCount());
        assertEquals("0", text(R.id.tv_total_img));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.selected_photos_empty).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.tv_next).getVisibility());
    }

    @Test
    public void selectionIsSavedUnderImageUrisAndTheSavedStateWinsOverTheIntent() {
        ActivityController<ImagePickerActivity> first = Robolectric.buildActivity(ImagePickerActivity.class);
        SelectCollageActivity.photoCount = 3;
        picker = first.setup().get();
        MediaFixture.layout(picker);
        grid = picker.findViewById(R.id.gallery_grid);
        tap(1);
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        // The selection is saved as a parcelable list under "image_uris"; position 1 is middle.
        assertEquals(Arrays.asList(Uri.parse(middle.getAbsolutePath())), state.getParcelableArrayList("image_uris"));

        // An intent extra under the same key preselects older, at position 2, when no state is
        // given.
        Intent intent = new Intent().putParcelableArrayListExtra("image_uris",
                new ArrayList<>(Arrays.asList(Uri.parse(older.getAbsolutePath()))));
        open(3, intent, null);
        assertTrue(ticked(2) && !ticked(1));
        // With both present the saved bundle wins: middle is ticked and older is not.
        open(3, intent, state);
        assertTrue(ticked(1) && !ticked(2));
        assertEquals(1, stripCount());
        assertNotNull(ImagePickerActivity.selectedImageUris);
        assertEquals(View.GONE, picker.findViewById(R.id.selected_photos_empty).getVisibility());
        assertEquals("1", text(R.id.tv_total_img));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_next).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.done).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.img_delete_all_selected).getVisibility());
    }
}
