package com.lanvalor.blendmephotomixer.util;

import android.content.Context;

/**
 * Keys and shared values the screens pass between each other.
 */
public class AppConstants {
    public static final String EXTRA_FILE_PATHS = "file_paths";
    public static final String keySavedPath = "saved_image_path";
    public static final String SHARE_TEXT = "Made with Blend Me Photo Mixer";

    /** Converts density-independent pixels to pixels on this screen, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
