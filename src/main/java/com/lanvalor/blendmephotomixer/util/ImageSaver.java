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
}
