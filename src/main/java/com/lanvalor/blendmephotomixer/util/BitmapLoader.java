package com.lanvalor.blendmephotomixer.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Bitmap helpers of the editors.
 */
public class BitmapLoader {

    /**
     * Scales bitmap, keeping its aspect ratio, to the largest size that fits in width x height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * Returns a copy whose alpha falls off towards the border: a pixel d pixels in from the
     * nearest edge keeps d / width of its alpha, and pixels width or more in keep all of it.
     */
    public static Bitmap blendEdges(Bitmap bitmap, int width) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int d = Math.min(Math.min(x, y), Math.min(w - 1 - x, h - 1 - y));
                if (d < width) {
                    int i = y * w + x;
                    int alpha = (pixels[i] >>> 24) * d / width;
                    pixels[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * The file path behind a picked image's Uri: a file Uri's own path, else the MediaStore DATA
     * column of its row.
     */
    public static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
        }
        cursor.close();
        return path;
    }

    /**
     * Decodes the file at path, made no larger than resizeBitmap allows.
     */
    public static Bitmap loadBitmap(String path) {
        return resizeBitmap(BitmapFactory.decodeFile(path));
    }

    /**
     * Scales bitmap down, keeping its aspect ratio, so its longer side is at most 1000 px; a
     * smaller bitmap is returned as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap) {
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) <= 1000) {
            return bitmap;
        }
        return scaleBitmap(bitmap, 1000, 1000);
    }
}
