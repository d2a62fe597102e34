package com.lanvalor.blendmephotomixer.util;

/**
 * Keys and shared values the screens pass between each other.
 */
public class AppConstants {
    public static final String EXTRA_FILE_PATHS = "file_paths";
    public static final String keySavedPath = "saved_image_path";
    public static final String SHARE_TEXT = "Made with Blend Me Photo Mixer";

    /**
     * Closes a progress dialog that is still showing.
     */
    public static void dismissDialog(android.app.ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
