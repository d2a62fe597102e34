/*
 * Compile-time constants read across the app: two store query strings, a share-text prefix, an
 * asset font path and the save folder name.
 */
package com.lanvalor.blendmephotomixer;

/**
 * App-wide settings: the store links the menus open, the font the toolbars use and the folder
 * (under external storage's Image/) where the collage editor saves a photo.
 */
public class AppConfig {
    public static final String APP_LINK = "market://details?id=com.lanvalor.blendmephotomixer";
    public static final String MORE_APPS_URL = "market://search?q=com.lanvalor";
    public static final String SHARE_PREFIX = "Mix your photos with this app: ";
    /**
     * Resolved against the app's assets folder, so a font file must exist there at this relative
     * path.
     */
    public static final String FONT_ASSET_PATH = "fonts/MetalMacabre.ttf";
    public static final String folderName = "BlendMePhotoMixer";
}
