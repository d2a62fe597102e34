/*
 * Stands in for the device's media store in Robolectric tests. install registers this class under
 * the MediaStore authority and empties the shared static list. image writes files and appends
 * rows, and query and delete answer from that same list. A row is {absolute path, dateAdded}, and
 * its index in the list is its id, so contentUri and id queries depend on rows keeping their
 * order. The static helpers lay out screens and read colours once Glide or the views have drawn.
 * install must run first in every test, because rows outlives a test.
 */
package com.lanvalor.blendmephotomixer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's parts the screens use: mounted storage, image files, and a MediaStore provider
 * listing them (DATA and DATE_ADDED; newest first when asked for DATE_ADDED DESC), answering for
 * one row by its id as the gallery's picks do, and deleting a listed row, with its file, by DATA.
 */
public class MediaFixture extends ContentProvider {
    /**
     * Each entry holds a String path and a Long date. Removing a row shifts every later row down
     * one place, which changes the ids that contentUri gives for them.
     */
    static final List<Object[]> rows = new ArrayList<>();

    public static void install() {
        rows.clear();
        // Screens check this state before touching storage; the string matches
        // Environment.MEDIA_MOUNTED.
        ShadowEnvironment.setExternalStorageState("mounted");
        // Robolectric creates this provider and routes ContentResolver calls for MediaStore URIs
        // to it.
        Robolectric.setupContentProvider(MediaFixture.class, MediaStore.AUTHORITY);
    }

    /** Writes a PNG whose left half is left and right half is right, and lists it. */
    public static File image(String name, int width, int height, int left, int right, long dateAdded) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        // The split is at width / 2f, so with width 40 the left colour covers x 0..19 and the
        // right colour covers x 20..39.
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(right);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        // Reusing a name overwrites the file but still appends a second row.
        File file = new File(Environment.getExternalStorageDirectory(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // dateAdded is boxed to Long here, and query's comparator casts it back.
        rows.add(new Object[]{file.getAbsolutePath(), dateAdded});
        return file;
    }

    /** The gallery's Uri of an image listed here: its row's id is its place in the list. */
    public static Uri contentUri(String path) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0].equals(path)) {
                // Row i gets id i appended to EXTERNAL_CONTENT_URI, so the first image listed has
                // id 0; a path that isn't listed exactly as given returns null.
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i);
            }
        }
        return null;
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Idling after layout lets work queued by layout, such as adapter binding and Glide
        // requests, run before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for Glide to put a bitmap in the view and returns it. */
    public static Bitmap glideBitmap(ImageView view) throws Exception {
        // Gives up after 100 tries 50 ms apart, about 5 seconds, because Glide decodes off the
        // main thread and only idle() delivers its result.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable instanceof TransitionDrawable) {
                // A cross-fade wraps the old and new images in a TransitionDrawable; layer 1 is
                // the incoming one.
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            }
            if (drawable != null) {
                // getCurrent unwraps container drawables to the one being shown, and returns any
                // other drawable as itself.
                drawable = drawable.getCurrent();
            }
            if (drawable instanceof GlideBitmapDrawable) {
                return ((GlideBitmapDrawable) drawable).getBitmap();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Glide loaded nothing: " + view.getDrawable() + " " + view.getWidth() + "x" + view.getHeight());
    }

    /** The colour at the view's centre as drawn, colour filters included. */
    public static int centre(View view) {
        // The view must be laid out first, since a zero width or height makes createBitmap throw;
        // drawing the view, not its drawable, applies the ImageView's colour filter.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    public static boolean near(int colour, int red, int green, int blue) {
        // Each of red, green and blue must be within 7 of the target, and alpha is ignored; for
        // example (250, 252, 5) counts as near (255, 255, 0).
        return Math.abs(Color.red(colour) - red) < 8 && Math.abs(Color.green(colour) - green) < 8
                && Math.abs(Color.blue(colour) - blue) < 8;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Works on a copy, so sorting never reorders rows and ids stay stable.
        List<Object[]> sorted = new ArrayList<>(rows);
        // A numeric last segment is a single-row query: the id is the list index, so ".../1"
        // yields only row 1, and an id past the end throws IndexOutOfBoundsException.
        if (uri.getLastPathSegment().matches("\\d+")) {
            sorted = sorted.subList((int) ContentUris.parseId(uri), (int) ContentUris.parseId(uri) + 1);
        }
        // Any other sort order, null included, keeps insertion order.
        if ((MediaStore.Images.Media.DATE_ADDED + " DESC").equals(sortOrder)) {
            // Newest first: dates 100, 300, 200 come out as 300, 200, 100.
            sorted.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        }
        // The projection must be non-null, because both the cursor and the loop read its columns.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : sorted) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Only the DATA column carries the path; every other requested column, _ID and
                // DATE_ADDED included, reads 0.
                values[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? row[0] : 0;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // As the device's store does: only a listed row goes, and its file with it.
        return "_data=?".equals(selection) && rows.removeIf(row -> row[0].equals(args[0])) && new File(args[0]).delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
