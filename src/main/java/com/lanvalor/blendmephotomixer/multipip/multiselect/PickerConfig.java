/*
 * Holds fixed default settings for the multi-photo picker, exposed through getters only; nothing
 * here changes them after construction.
 */
package com.lanvalor.blendmephotomixer.multipip.multiselect;

import com.lanvalor.blendmephotomixer.R;

/**
 * Settings of the image picker: its title, the selected strip's height, an optional colour for
 * the strip's title and empty hint (0 keeps the layout's), the strip's item option and how many
 * photos may be picked at most.
 */
public class PickerConfig {
    /**
     * The title is a literal string rather than a string resource.
     */
    private String title = "Select Photos";
    /**
     * A dimension resource id, not a pixel size; callers must resolve it to pixels.
     */
    private int selectedContainerHeightRes = R.dimen.picker_selected_height;
    private int colorResId = 0;
    private int selectedItemOption = 0;
    /**
     * Default cap of nine photos.
     */
    private int maxCount = 9;

    public String getTitle() {
        return title;
    }

    public int getSelectedContainerHeightRes() {
        return selectedContainerHeightRes;
    }

    public int getColorResId() {
        return colorResId;
    }

    public int getSelectedItemOption() {
        return selectedItemOption;
    }

    public int getMaxCount() {
        return maxCount;
    }
}
