package com.lanvalor.blendmephotomixer.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.lanvalor.blendmephotomixer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the editors' results into the app-named folder on external storage, where My Album
 * finds them.
 */
public class ImageSaver {

    /**
     * Saves bitmap as "<name>_<unique>.jpg" and asks the media scanner to index it. name is
     * "<title>_<folderId>", so each editor's saves form one album. Returns the file's path.
     */
    public static String saveImage(Activity activity, Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_name));
        dir.mkdirs();
        File file = new File(dir, name + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        return file.getAbsolutePath();
    }

    /**
     * Scales the photo so its longer side is at most 500 px, the working size of the blurred
     * background, as a mutable ARGB_8888 bitmap.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        float scale = Math.min(1f, 500f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        return scaled.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * A new bitmap: bitmap scaled by scale, then box-blurred across and down with the given
     * radius in pixels.
     */
    public static Bitmap blur(Bitmap bitmap, float scale, int radius) {
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap result = Bitmap.createScaledBitmap(bitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, 1, w, radius);
        boxBlur(pixels, h, w, w, 1, radius);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each of lines lines of length len (pixels step apart, lines next apart) over a
     * sliding window of 2 * radius + 1 pixels, clamped at the ends.
     */
    private static void boxBlur(int[] pixels, int len, int lines, int step, int next, int radius) {
        int[] line = new int[len];
        int n = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int start = l * next;
            for (int i = 0; i < len; i++) {
                line[i] = pixels[start + i * step];
            }
            long[] sum = new long[4];
            for (int k = -radius; k <= radius; k++) {
                add(sum, line[Math.max(0, Math.min(len - 1, k))], 1);
            }
            for (int i = 0; i < len; i++) {
                pixels[start + i * step] = (int) (sum[0] / n) << 24 | (int) (sum[1] / n) << 16
                        | (int) (sum[2] / n) << 8 | (int) (sum[3] / n);
                add(sum, line[Math.min(len - 1, i + radius + 1)], 1);
                add(sum, line[Math.max(0, i - radius)], -1);
            }
        }
    }

    private static void add(long[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 255);
        sum[2] += sign * (pixel >> 8 & 255);
        sum[3] += sign * (pixel & 255);
    }
}
