package com.lanvalor.blendmephotomixer.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.model.StickerItem;

import java.util.ArrayList;

/**
 * Keys and shared values the screens pass between each other.
 */
public class AppConstants {
    public static final String EXTRA_FILE_PATHS = "file_paths";
    public static final String keySavedPath = "saved_image_path";
    public static final String SHARE_TEXT = "Made with Blend Me Photo Mixer";

    /** Extra naming the file the crop screen opens. */
    public static final String keyImagePath = "image_path";
    /** Extra asking the photo picker for one photo. */
    public static final String keyPickPhoto = "pick_photo";
    /** Colour resources of a selected and an unselected bottom tab. */
    public static final int colorSelected = R.color.tab_selected;
    public static final int colorNormal = R.color.tab_normal;
    /** Visibilities of a tool panel that is shown or hidden. */
    public static final int panelShown = View.VISIBLE;
    public static final int panelHidden = View.GONE;
    /** The sticker panel's entries, filled by the editors' LoadStickersTask. */
    public static ArrayList<StickerItem> stickerItems = new ArrayList<>();
    /** How many stickers are ticked in the open sticker panel. */
    public static int selectedStickerCount = 0;
    /** The file path of the photo PhotoPickerActivity returned last. */
    public static String pickedImagePath;

    /** Converts density-independent pixels to pixels on this screen, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Closes a progress dialog that is still showing.
     */
    public static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
