/*
 * An Android photo editor screen: the picked image becomes a foreground (originalImage, with a
 * mirrored copy in maskImage for frames) over a background (backImage) that starts as a blurred
 * version of the same photo, and captureLayout, which holds both, is rendered to a bitmap and
 * saved when the user taps save. A horizontal tool list calls onToolSelected, which records
 * selectedTool and opens one panel inside topMenu. Sliders and buttons preview edits at once
 * through working fields such as fitMode, adjustValue or frameMode; saveLayout copies them into
 * the matching saved* fields and closeLayout or the back key redraws the saved state. Blurs run in
 * BlurTask off the main thread, one GPUImage instance holds the chosen filter for both layers,
 * stickers and text live on a StickerView, and the gallery and crop screens return through
 * onActivityResult. onCreate must call initViews before the other init steps, because they all use
 * the views it finds.
 */
package com.lanvalor.blendmephotomixer.ui.editor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvalor.blendmephotomixer.AppConfig;
import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.adapter.ColorAdapter;
import com.lanvalor.blendmephotomixer.adapter.FilterAdapter;
import com.lanvalor.blendmephotomixer.adapter.ToolAdapter;
import com.lanvalor.blendmephotomixer.fragment.KeyboardUtils;
import com.lanvalor.blendmephotomixer.fragment.StickerFragment;
import com.lanvalor.blendmephotomixer.model.FrameItem;
import com.lanvalor.blendmephotomixer.model.StickerItem;
import com.lanvalor.blendmephotomixer.model.ToolItem;
import com.lanvalor.blendmephotomixer.multipip.TouchImageView;
import com.lanvalor.blendmephotomixer.stickerview.DrawableSticker;
import com.lanvalor.blendmephotomixer.stickerview.Sticker;
import com.lanvalor.blendmephotomixer.stickerview.StickerView;
import com.lanvalor.blendmephotomixer.stickerview.TextSticker;
import com.lanvalor.blendmephotomixer.touchlistener.MaskableFrameLayout;
import com.lanvalor.blendmephotomixer.ui.MainActivity;
import com.lanvalor.blendmephotomixer.ui.PhotoPickerActivity;
import com.lanvalor.blendmephotomixer.ui.ShareActivity;
import com.lanvalor.blendmephotomixer.ui.blend.CropActivity;
import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.lanvalor.blendmephotomixer.util.CustomViewPager;
import com.lanvalor.blendmephotomixer.util.DataProvider;
import com.lanvalor.blendmephotomixer.util.ImageSaver;
import com.lanvalor.blendmephotomixer.util.RecyclerItemClickListener;
import com.lanvalor.blendmephotomixer.util.ViewUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import id.zelory.compressor.Compressor;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The activity is itself the listener for all ten sliders, for the tool strip and for the filter
 * strip, so onProgressChanged, onToolSelected and onFilterSelected are the entry points for those
 * edits.
 */
public class EditorActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
        ToolAdapter.OnToolSelectedListener, FilterAdapter.OnFilterSelectedListener {

    /**
     * *******************************************************************************************
     * ********************************** DECLARATIONS *******************************************
     * *******************************************************************************************
     */

    Activity activity = this;
    TextView saveText, stickerCountText, zoomValueText, angleValueText, frameValueText,
            flipLabel, rotateLabel, angleToolLabel, zoomLabel,
            lightLabel, contrastLabel, hueLabel, saturationLabel, sharpLabel,
            originalLabel, fullLabel, fitLabel, fitText, rightLabel, leftLabel, blurPercentText, blurLabel, frameTextLabel, rotateText;
    /**
     * originalImage is the foreground, backImage the background layer behind it, and maskImage the
     * copy of the foreground that sits inside the frame mask; most edits are applied to all three
     * so they stay in step.
     */
    ImageView backImage, originalImage, fullImage, fitIcon, leftImage, rightImage, originalImageBtn,
            lightIcon, contrastIcon, hueIcon, saturationIcon, sharpIcon,
            flipIcon, rotateIcon, angleIcon, zoomIcon, maskImage;
    /**
     * captureLayout is the area the save button renders to a bitmap; onCreate resizes it to a
     * square once the layout has been measured.
     */
    RelativeLayout fitLayoutParam, gravityLayout, stickerFullLayout, captureLayout;
    LinearLayout stickerCrossLayout, stickerCheckLayout, topMenu, mainLayout;
    ViewPager viewPager;
    EditText textInput;
    SmartTabLayout viewPagerTab;
    RecyclerView controlRecycler;
    SeekBar fitSeekbar, blurSeekbar, contrastSeekbar, lightnessSeekbar, warmthSeekbar, saturationSeekbar,
            fadeSeekbar, frameSeekbar, zoomSeekbar, angleSeekbar;
    /**
     * Frame container; setMaskVisibility(1) shows it and hides gravityLayout, and 0 does the
     * reverse, so only one foreground is on screen at a time.
     */
    MaskableFrameLayout maskLayout;
    /**
     * Filled by initHueColors before ColorAdapter is built on it; a click position in
     * colorRecycler indexes straight into this list.
     */
    ArrayList<Integer> colorPalette = new ArrayList<Integer>();
    ArrayList<Integer> hueColors = new ArrayList<Integer>();
    ArrayList<Integer> shadeColors = new ArrayList<Integer>();
    /**
     * Replaced by DataProvider.getTools in initData; onToolSelected looks up the clicked entry by
     * position and switches on its name.
     */
    ArrayList<ToolItem> toolItems = new ArrayList<ToolItem>();
    ArrayList<FrameItem> frameItems = new ArrayList<FrameItem>();
    View fitLayout, filterLayout, adjustLayout, rotateLayout, backgroundLayout, frameLayout, blurLayout;
    Animation slideUpAnim, slideDownAnim;
    ToolAdapter toolAdapter;
    FrameAdapter frameAdapter;
    /**
     * Background base: blurs and filters for backImage are computed from it, a gallery pick
     * (request 259) replaces it and flipImages mirrors it.
     */
    Bitmap sourceBitmap;
    Bitmap workingBitmap;
    /**
     * Foreground base: onFilterSelected always filters from this bitmap, so picking a new filter
     * replaces the old one instead of stacking; a crop result replaces it.
     */
    Bitmap originalBitmap;
    /**
     * Latest blur result, or the base itself when the blur is 0; BlurTask writes it from its
     * worker thread, and onFilterSelected prefers it over sourceBitmap for the background.
     */
    Bitmap blurredBitmap = null;
    /**
     * Base that saveBlur commits from and restoreBlur redraws from; it stays null until a blur is
     * saved or a gallery background is picked.
     */
    Bitmap blurBackupBitmap = null;
    /**
     * Last angle slider position; applyAngle subtracts 180, so 180 means no tilt. saveRotate
     * copies it into angleProgress.
     */
    int angleBase = 180;
    /**
     * Background mode: 1 shows the blurred image, 2 a flat colour from colorPalette;
     * saveBackground stores it in savedBlurMode.
     */
    int blurType = 1;
    int selectedColor = 0;
    LinearLayoutManager controlLayoutManager;
    String imagePath = "";
    /**
     * Each working value has a saved twin with the same start value, and closing a panel without
     * saving redraws from the twin. A fit, zoom or frame progress of 100 is scale 1.0;
     * frameProgress 90 matches the 0.9 scale set on maskLayout in initData, and angleProgress 180
     * is an angle of 0.
     */
    int filterIndex = 0, fitMode = 0, frameMode = 1, rotationMode, frameColor, adjustValue = 5, blurProgress = 0,
            fitProgress = 100, frameProgress = 90, zoomProgress = 100, adjustMode = 1, angleProgress = 180,
            savedBlurMode = 1, savedColor = 0, savedFitMode = 0, savedFrameMode = 1, savedFrameColor = 0, savedAdjustValue = 5,
            savedBlurProgress = 10, savedFitProgress = 100, savedFrameProgress = 90, savedRotationMode = 0, currentRotation = 0,
            savedZoomProgress = 100, savedAdjustMode = 1, savedFilterIndex = 0;
    // Selected Frame Identifier
    String selectedFrameIndex = "0";
    /**
     * "correct" means unmirrored and "incorrect" mirrored; flipBtn toggles it and restoreRotate
     * flips back whenever it differs from savedFlipState.
     */
    String flipState = "correct";
    String savedFlipState = "correct";
    /**
     * Path that ImageSaver.saveImage returns, handed to ShareActivity in the save click.
     */
    String savedImagePath;
    /**
     * Shown by BlurTask before each blur and dismissed after it; initData makes it non-cancelable,
     * so the user waits for the blur.
     */
    ProgressDialog progressDialog;
    PhotoViewAttacher photoViewAttacher;
    /**
     * One shared GPUImage: onFilterSelected sets its filter, and applyBlur and BlurTask reuse it,
     * so a freshly blurred background still carries the chosen filter.
     */
    GPUImage gpuImageFilter;
    /**
     * Tool code set by onToolSelected and read by saveLayout, closeLayout and onBackPressed to
     * pick the save or restore step: 0 Fit, 1 Blur BG, 2 Filter, 3 Adjust, 5 Sticker, 6 Text, 7
     * Frame, 8 Background, 9 Rotate.
     */
    int selectedTool;
    /**
     * Set to 1 after a save and to 2 after stickers are added.
     */
    int resultType;
    InputMethodManager inputMethodManager;
    StickerView stickerView;
    CustomViewPager textViewPager;
    RecyclerView filterRecycler;
    FilterAdapter filterAdapter;
    RecyclerView colorRecycler;
    ColorAdapter colorAdapter;
    LinearLayoutManager filterLayoutManager, colorLayoutManager, frameLayoutManager;
    RecyclerView frameRecycler;
    LinearLayout textFullLayout;
    LinearLayout topLayer;
    private InterstitialAd interstitialAd;

    /**
     * The text sticker addTextSticker will edit; null makes the next addTextSticker create a new
     * sticker instead.
     */
    TextSticker activeTextSticker = null;
    /**
     * Holds the sticker most recently created by addTextSticker, which is also made the active
     * one.
     */
    TextSticker newSticker;

    /**
     * Requests an ad only when neither isLoading() nor isLoaded() returns true.
     */
    private void loadAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            // A new request starts only after this guard, so repeated calls while one is in flight
            // or ready cost nothing.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Called both by the ad listener set in onCreate and by showInterstitialAd when no ad is
     * ready, so any work placed here runs whether or not an ad was shown.
     */
    private void onAdClosed() {
    }

    /**
     * Looks up every view the rest of the class uses and gives the three horizontal strips their
     * layout managers; the other init methods and all handlers assume these fields are set.
     */
    private void initViews() {
        saveText = (TextView) findViewById(R.id.txtSave);
        controlRecycler = (RecyclerView) findViewById(R.id.rvControl);
        controlLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        controlRecycler.setLayoutManager(controlLayoutManager);
        backImage = (ImageView) findViewById(R.id.backImage);
        originalImage = (ImageView) findViewById(R.id.originalImage);
        captureLayout = (RelativeLayout) findViewById(R.id.captureLayout);
        gravityLayout = (RelativeLayout) findViewById(R.id.gravityLayout);
        maskLayout = (MaskableFrameLayout) findViewById(R.id.maskLayout);
        // The view is a TouchImageView, but the field keeps only the ImageView type, which is all
        // that flips, rotations, zoom and colour effects need.
        maskImage = (TouchImageView) findViewById(R.id.maskImage);
        topMenu = (LinearLayout) findViewById(R.id.topMenu);

        fitLayout = findViewById(R.id.fitLayout);
        fitSeekbar = (SeekBar) findViewById(R.id.fitSeekbar);
        fitText = (TextView) findViewById(R.id.fitTxtSeekbar);
        originalImageBtn = (ImageView) findViewById(R.id.original_Image);
        fullImage = (ImageView) findViewById(R.id.full_Image);
        fitIcon = (ImageView) findViewById(R.id.fit_Image);
        leftImage = (ImageView) findViewById(R.id.left_Image);
        rightImage = (ImageView) findViewById(R.id.right_Image);
        originalLabel = (TextView) findViewById(R.id.original_Text);
        fullLabel = (TextView) findViewById(R.id.full_Text);
        fitLabel = (TextView) findViewById(R.id.fit_Text);
        rightLabel = (TextView) findViewById(R.id.rightScale);
        leftLabel = (TextView) findViewById(R.id.leftScale);
        fitLayoutParam = (RelativeLayout) findViewById(R.id.fitLayoutParam);

        blurLayout = findViewById(R.id.blurLayout);
        blurLabel = (TextView) findViewById(R.id.blurText);
        ImageView blurOnOffIcon = (ImageView) findViewById(R.id.blurImageOnOff);
        blurPercentText = (TextView) findViewById(R.id.txtBlurPercentage);
        blurSeekbar = (SeekBar) findViewById(R.id.blurSeekbar);

        filterLayout = findViewById(R.id.filterLayout);
        filterRecycler = (RecyclerView) findViewById(R.id.recyclerView_filter);
        filterLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(filterLayoutManager);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        adjustLayout = findViewById(R.id.adjustLayout);
        lightnessSeekbar = (SeekBar) findViewById(R.id.lightnessSeekbar);
        contrastSeekbar = (SeekBar) findViewById(R.id.contrastSeekbar);
        warmthSeekbar = (SeekBar) findViewById(R.id.warmthSeekbar);
        saturationSeekbar = (SeekBar) findViewById(R.id.saturationSeekbar);
        fadeSeekbar = (SeekBar) findViewById(R.id.fadeSeekbar);

        lightIcon = (ImageView) findViewById(R.id.lightI);
        contrastIcon = (ImageView) findViewById(R.id.contrastI);
        hueIcon = (ImageView) findViewById(R.id.hueI);
        saturationIcon = (ImageView) findViewById(R.id.satureI);
        sharpIcon = (ImageView) findViewById(R.id.sharpI);

        lightLabel = (TextView) findViewById(R.id.lightT);
        contrastLabel = (TextView) findViewById(R.id.contrastT);
        hueLabel = (TextView) findViewById(R.id.hueT);
        saturationLabel = (TextView) findViewById(R.id.satureT);
        sharpLabel = (TextView) findViewById(R.id.sharpT);

        rotateLayout = findViewById(R.id.rotateLayout);
        zoomSeekbar = (SeekBar) findViewById(R.id.zoomSeekbar);
        angleSeekbar = (SeekBar) findViewById(R.id.angleSeekbar);
        rotateText = (TextView) findViewById(R.id.txtRotate);
        angleValueText = (TextView) findViewById(R.id.angleTxtSeekbar);
        zoomValueText = (TextView) findViewById(R.id.zoomTxtSeekbar);

        flipIcon = (ImageView) findViewById(R.id.flipRI);
        rotateIcon = (ImageView) findViewById(R.id.rotateRI);
        angleIcon = (ImageView) findViewById(R.id.angleRI);
        zoomIcon = (ImageView) findViewById(R.id.zoomRI);

        flipLabel = (TextView) findViewById(R.id.flipRT);
        rotateLabel = (TextView) findViewById(R.id.rotateRT);
        angleToolLabel = (TextView) findViewById(R.id.angleRT);
        zoomLabel = (TextView) findViewById(R.id.zoomRT);

        backgroundLayout = findViewById(R.id.backgroundLayout);
        ImageView blurBgIcon = (ImageView) findViewById(R.id.blurImageBG);
        // A photo from the gallery as the background: handled by the 259 branch of
        // onActivityResult.
        blurBgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(activity, PhotoPickerActivity.class), 259);
            }
        });

        colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
        colorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(colorLayoutManager);

        stickerCrossLayout = (LinearLayout) findViewById(R.id.stickerCross);
        stickerCountText = (TextView) findViewById(R.id.stickerCount);

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        // Start with the editor visible and the sticker picker hidden; onBackPressed decides what
        // to close by checking these visibilities.
        mainLayout.setVisibility(View.VISIBLE);
        stickerFullLayout = (RelativeLayout) findViewById(R.id.stickerFullLayout);
        stickerFullLayout.setVisibility(View.GONE);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        stickerView.setBackgroundColor(Color.WHITE);
        // Unlocked so stickers can be moved; the save click locks it just for the capture and
        // unlocks it again.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        frameLayout = findViewById(R.id.frameLayout);
        frameTextLabel = (TextView) findViewById(R.id.txtFrame);
        frameValueText = (TextView) findViewById(R.id.frameTxtSeekbar);
        frameSeekbar = (SeekBar) findViewById(R.id.frameSeekbar);
        stickerCheckLayout = (LinearLayout) findViewById(R.id.stickerCheck);
        frameRecycler = (RecyclerView) findViewById(R.id.recyclerView_frame);
        frameLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(frameLayoutManager);
    }

    /**
     * Builds the four-page text panel (keyboard, font, colour, adjust) and registers the sticker
     * listener that loads a tapped text sticker back into textInput for editing.
     */
    private void initTextSticker() {

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Individual Views
        textInput = (EditText) findViewById(R.id.addTxtEditText);
        textFullLayout = (LinearLayout) findViewById(R.id.textFullLayout);
        // Tab Layout
        ViewGroup textTab = (ViewGroup) findViewById(R.id.tabTextSticker);
        // The pager and its tab strip live in a separate layout that is inflated into the tab
        // container first; the findViewById calls below only succeed after this addView.
        textTab.addView(LayoutInflater.from(this).inflate(R.layout.viewpager_text_sticker, textTab, false));
        textViewPager = (CustomViewPager) findViewById(R.id.viewPagerTextSticker);
        // A local that hides the field of the same name; the field is set only by initTabs, for
        // the sticker pager.
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertextsticker);
        // Disable Swipe Page
        textViewPager.setPagingEnabled(false);
        // Custom TabView
        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
        // Icons for positions 0 to 3; any other position throws, so the number of pages added
        // below must stay at four.
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tabIcon = inflater.inflate(R.layout.custom_tab_text_sticker_layout, container, false);
                ImageView imageView = (ImageView) tabIcon.findViewById(R.id.imgIcon);
                final int drawableResId;
                switch (position) {
                    case 0:
                        drawableResId = R.drawable.btn_keyboard;
                        break;
                    case 1:
                        drawableResId = R.drawable.btn_font_style;
                        break;
                    case 2:
                        drawableResId = R.drawable.btn_font_color;
                        break;
                    case 3:
                        drawableResId = R.drawable.btn_font_adjust;
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                imageView.setImageResource(drawableResId);
                return tabIcon;
            }
        });
        // TabLayout Pages
        FragmentPagerItems pages = new FragmentPagerItems(activity);
        // Four entries of the same fragment class; only the tab icons above tell the pages apart.
        pages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        pages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        textViewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), pages));
        viewPagerTab.setViewPager(textViewPager);
        // Display Second Page By Default
        textViewPager.setCurrentItem(1, true);
        // Page Change Listener
        textViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 shows the keyboard for textInput, and any other page hides it.
                if (position == 0) {
                    KeyboardUtils.showKeyboard(inputMethodManager, textInput);
                } else {
                    KeyboardUtils.hideKeyboard(inputMethodManager, textInput);
                }
            }
        });

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                // Only text stickers are updated here; drawable stickers added from the sticker
                // panel need no extra step.
                if (sticker instanceof TextSticker) {
                    stickerView.updateSticker(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                // Copies the tapped sticker's text, typeface, colour and alpha into textInput and
                // makes it the active sticker, so the next addTextSticker edits this sticker in
                // place.
                if (sticker instanceof TextSticker) {
                    activeTextSticker = (TextSticker) sticker;
                    textFullLayout.setVisibility(View.VISIBLE);
                    textInput.setText(activeTextSticker.getText().toString());
                    textInput.setTypeface(activeTextSticker.getTypeface());
                    textInput.setTextColor(activeTextSticker.getTextColor());
                    textInput.getPaint().setAlpha(activeTextSticker.getAlpha());
                    textViewPager.setCurrentItem(1, true);
                }
            }

            @Override
            public void onStickerEdit(Sticker sticker) {
                // Editing goes through the same path as a tap.
                onStickerClicked(sticker);
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                // Clears the active sticker whenever any text sticker is deleted, so the next add
                // creates a fresh one.
                if (sticker instanceof TextSticker) {
                    activeTextSticker = null;
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
            }
        });
    }

    /**
     * The home arrow set here reaches onOptionsItemSelected, which forwards it to onBackPressed.
     */
    private void initToolbar() {
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView mainTitle = (TextView) mainToolbar.findViewById(R.id.toolbar_title);
        mainTitle.setText("Photo Editor");
    }

    /**
     * Aligns the foreground to the end for portrait or square images (orientation 0) and to the
     * bottom for landscape ones, hides the frame mask and shows the background. setProgress(100)
     * fires onProgressChanged whenever the slider held another value, which sets fitProgress to
     * 100 and the scale to 1.0; the label "0" matches (100 - 100) / 2.
     */
    private void applyFitEndLayout() {
        fitLayoutParam.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (getImageOrientation(imagePath) == 0) {
            fitLayoutParam.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            gravityLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        } else {
            fitLayoutParam.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            gravityLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        }
        gravityLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setMaskVisibility(0);
        backImage.setVisibility(View.VISIBLE);
        fitSeekbar.setProgress(100);
        fitText.setText("0");
    }

    /**
     * Centres the foreground like applyFitInside but hides backImage, so the background layer is
     * not shown in this mode.
     */
    private void applyFitCenter() {
        fitLayoutParam.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        fitLayoutParam.setGravity(Gravity.CENTER);
        gravityLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        gravityLayout.setGravity(Gravity.CENTER);
        setMaskVisibility(0);
        backImage.setVisibility(View.GONE);
        fitSeekbar.setProgress(100);
        fitText.setText("0");
    }

    /**
     * Centres the foreground with the background layer visible; gravityLayout fills the parent.
     */
    private void applyFitInside() {
        fitLayoutParam.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        fitLayoutParam.setGravity(Gravity.CENTER);
        gravityLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        gravityLayout.setGravity(Gravity.CENTER);
        setMaskVisibility(0);
        backImage.setVisibility(View.VISIBLE);
        fitSeekbar.setProgress(100);
        fitText.setText("0");
    }

    /**
     * Wires the save button, every slider, the colour strip and the two sticker panel buttons; it
     * must run after initViews and initData, since it uses their views and adapters.
     */
    private void setListeners() {
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stickerView.isLocked()) {
                    stickerView.setLocked(true);
                }
                // The drawing cache renders captureLayout with the foreground, background and
                // stickers into one bitmap.
                captureLayout.setDrawingCacheEnabled(true);
                Bitmap memoryBitmap = captureLayout.getDrawingCache();
                float aspectRatio = (float) memoryBitmap.getWidth() / memoryBitmap.getHeight();
                int maxImgSize = 1000;
                int width = maxImgSize;
                int height;
                // Captures narrower than 1000 px are scaled up so that their longer side is 1000 px
                if (memoryBitmap.getWidth() >= maxImgSize) {
                    width = memoryBitmap.getWidth();
                    height = memoryBitmap.getHeight();
                } else if (memoryBitmap.getWidth() < memoryBitmap.getHeight()) {
                    width = Math.round(aspectRatio * maxImgSize);
                    height = maxImgSize;
                } else {
                    height = Math.round(maxImgSize / aspectRatio);
                }
                Matrix matrix = new Matrix();
                // Scale factors from capture size to target size; an 800x600 capture becomes
                // 1000x750 (factor 1.25 on both axes), while a 1200x900 one keeps a factor of 1.0.
                matrix.postScale((float) width / memoryBitmap.getWidth(), (float) height / memoryBitmap.getHeight());
                Bitmap sizedownBitmap = Bitmap.createBitmap(memoryBitmap, 0, 0, memoryBitmap.getWidth(), memoryBitmap.getHeight(), matrix, true);
                // The bitmap is written under a name taken from string resources, and the path is
                // passed to ShareActivity below.
                savedImagePath = ImageSaver.saveImage(activity, sizedownBitmap, getResources().getString(R.string.save_image_name3));
                resultType = 1;
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra(AppConstants.keySavedPath, savedImagePath);
                startActivity(intent);
                // The share screen is started before the ad is shown, so the ad, when loaded,
                // appears over it.
                showInterstitialAd();
                if (stickerView.isLocked()) {
                    stickerView.setLocked(false);
                }
            }
        });

        // All ten sliders share this activity as their listener; onProgressChanged tells them
        // apart by view id.
        fitSeekbar.setOnSeekBarChangeListener(this);
        blurSeekbar.setOnSeekBarChangeListener(this);
        lightnessSeekbar.setOnSeekBarChangeListener(this);
        contrastSeekbar.setOnSeekBarChangeListener(this);
        warmthSeekbar.setOnSeekBarChangeListener(this);
        saturationSeekbar.setOnSeekBarChangeListener(this);
        fadeSeekbar.setOnSeekBarChangeListener(this);
        angleSeekbar.setOnSeekBarChangeListener(this);
        zoomSeekbar.setOnSeekBarChangeListener(this);
        frameSeekbar.setOnSeekBarChangeListener(this);

        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    if (savedColor == 0) {
                        colorPalette.get(position);
                    }
                    // Choosing a colour switches the background to colour mode (blurType 2) and
                    // fills it at once; saveBackground commits the choice, and restoreBackground
                    // returns to the saved mode.
                    selectedColor = colorPalette.get(position);
                    blurType = 2;
                    setBackgroundColorOnly(colorPalette.get(position));
                    colorAdapter.setSelectedPosition(position);
                    toolAdapter.notifyDataSetChanged();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }));

        stickerCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds one DrawableSticker for each entry marked selected in the shared sticker
                // list; the drawable is found by the entry's name among the drawable resources.
                for (int i = 0; i < AppConstants.stickerItems.size(); i++) {
                    if (AppConstants.stickerItems.get(i).isSelected()) {
                        try {
                            // getIdentifier gives 0 when no drawable has this name, and
                            // getDrawable then throws, which the catch reports before moving on to
                            // the next entry.
                            int idSticker = getResources().getIdentifier(AppConstants.stickerItems.get(i).getName(), "drawable", getPackageName());
                            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), idSticker);
                            stickerView.addSticker(new DrawableSticker(drawable));
                            resultType = 2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Closing the panel resets the counter and reloads the list, which clears every
                // selection for next time.
                hideStickerPanel();
            }
        });
        stickerCrossLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the picker without adding anything.
                hideStickerPanel();
            }
        });
    }

    /**
     * Like applyFitInside but gravityLayout wraps its content instead of filling the parent, so
     * the foreground keeps its own size, centred.
     */
    private void applyFitFull() {
        fitLayoutParam.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        fitLayoutParam.setGravity(Gravity.CENTER);
        gravityLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        gravityLayout.setGravity(Gravity.CENTER);
        setMaskVisibility(0);
        backImage.setVisibility(View.VISIBLE);
        fitSeekbar.setProgress(100);
        fitText.setText("0");
    }

    /**
     * Creates the GPUImage, the tool, filter, colour and frame adapters, loads the picked photo
     * into the foreground and background bases and schedules the first background blur.
     */
    private void initData() {
        // Tools
        gpuImageFilter = new GPUImage(activity);
        // The old list is cleared, then the field is replaced by the list DataProvider returns;
        // the tool adapter is built on the new one.
        toolItems.clear();
        toolItems = DataProvider.getTools();
        toolAdapter = new ToolAdapter(activity, toolItems, -1);
        controlRecycler.setAdapter(toolAdapter);

        // Filters
        filterAdapter = new FilterAdapter(activity, DataProvider.getFilters());
        filterRecycler.setAdapter(filterAdapter);

        // Tone Label Colors Setup -------
        setToneTabColors(AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal);
        // Show the lightness seekbar first
        setAdjustSeekbarVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
        // Fit Label Colors Setup -------
        setFitTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal);

        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        // No tool panel is open until onToolSelected opens one.
        topMenu.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Frame mask starts at 90% scale
        maskLayout.setScaleX(0.9f);
        maskLayout.setScaleY(0.9f);

        // Original Image
        photoViewAttacher = new PhotoViewAttacher(originalImage);
        photoViewAttacher.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
        // Get Selected Image File Path
        imagePath = getIntent().getExtras().getString("selectedImg");
        // Set The Bitmap
        try {
            if (imagePath != null) {
                Compressor compressor = new Compressor(activity);
                compressor.setQuality(0);
                sourceBitmap = compressor.compressToBitmap(new File(imagePath));
            }
            // sourceBitmap and workingBitmap begin as the same object, the background base.
            sourceBitmap = ImageSaver.prepareBitmap(sourceBitmap);
            workingBitmap = sourceBitmap;
            Compressor originalCompressor = new Compressor(activity);
            originalCompressor.setQuality(0);
            // The same file is decoded a second time into originalBitmap, so the foreground and
            // the background each have their own base.
            originalBitmap = originalCompressor.compressToBitmap(new File(imagePath));
        } catch (IOException e) {
            // On a decode failure the bitmaps keep whatever they held before, and the views below
            // show them as they are.
            e.printStackTrace();
        }
        backImage.setImageBitmap(sourceBitmap);
        originalImage.setImageBitmap(originalBitmap);

        // Blur the background after a 1000 ms delay
        CountDownTimer myTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The blur value 10 matches the start value of savedBlurProgress.
                blurredBitmap = ImageSaver.blur(sourceBitmap, 1.0f, 10);
                backImage.setImageBitmap(blurredBitmap);
            }
        };
        myTimer.start();

        blurSeekbar.setKeyProgressIncrement(1);

        // colorPalette must be filled before ColorAdapter is created on it below.
        initHueColors();

        // Color Adapter
        colorAdapter = new ColorAdapter(activity, colorPalette);
        colorRecycler.setAdapter(colorAdapter);

        float j;

        // j runs over 0, 10, ..., 360 inclusive, giving 37 hues; 360 gives the same hue as 0.
        for (j = 0; j <= 360; j += 10) {
            hueColors.add(toHsvColor(j, 1, 1));
        }

        // Three tints per hue, at saturation 0.25, 0.5 and 0.75, give 111 entries.
        for (j = 0; j <= 360; j += 10) {
            shadeColors.add(toHsvColor(j, 0.25f, 1));
            shadeColors.add(toHsvColor(j, 0.5f, 1));
            shadeColors.add(toHsvColor(j, 0.75f, 1));
        }

        int[] hueColorsInt = new int[hueColors.size()];
        int[] shadeColorsInt = new int[shadeColors.size()];

        for (int i = 0; i < hueColorsInt.length; i++) {
            hueColorsInt[i] = hueColors.get(i);
        }

        for (int i = 0; i < shadeColorsInt.length; i++) {
            shadeColorsInt[i] = shadeColors.get(i);
        }

        // The old list is cleared and the field replaced by DataProvider.getFrames; FrameAdapter
        // is built on the new list.
        frameItems.clear();
        frameItems = DataProvider.getFrames();

        frameAdapter = new FrameAdapter(getApplicationContext(), frameItems);
        frameRecycler.setAdapter(frameAdapter);
    }

    /**
     * Sets up the icon tab strip for the sticker pager; the pager gets its adapter only when
     * showStickerPanel runs.
     */
    private void initTabs() {
        /* Tab Layout Menu */
        ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
        tab.addView(LayoutInflater.from(this).inflate(R.layout.demo_custom_tab_icons, tab, false));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
        // Ten icons for positions 0 to 9; any other position throws, so the pages added in
        // showStickerPanel must stay at ten.
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                ImageView tabIcon = (ImageView) inflater.inflate(R.layout.custom_tab_iconc, container, false);
                final Drawable drawable;
                switch (position) {
                    case 0:
                        drawable = getResources().getDrawable(R.drawable.sticker_icon_a);
                        break;
                    case 1:
                        drawable = getResources().getDrawable(R.drawable.sticker_icon_b);
                        break;
                    case 2:
                        drawable = getResources().getDrawable(R.drawable.sticker_icon_c);
                        break;
                    case 3:
                        drawable = getResources().getDrawable(R.drawable.sticker_icon_d);
                        break;
                    case 4:
                        drawable = getResources().getDrawable(R.drawable.sticker_icon_e);
                        break;
                    case 5:
                        drawable = getResources().getDrawable(R.drawable.sticker_icon_f);
                        break;
                    case 6:
                        drawable = getResources().getDrawable(R.drawable.sticker_icon_g);
                        break;
                    case 7:
                        drawable = getResources().getDrawable(R.drawable.sticker_icon_h);
                        break;
                    case 8:
                        drawable = getResources().getDrawable(R.drawable.sticker_icon_i);
                        break;
                    case 9:
                        drawable = getResources().getDrawable(R.drawable.sticker_icon_j);
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                tabIcon.setImageDrawable(drawable);
                return tabIcon;
            }
        });
    }

    /**
     * The no-frame state: the mask is hidden, the plain foreground shows, and only the label stays
     * visible in the frame panel, with the slider and its value hidden.
     */
    private void showFrameLabels() {
        setMaskVisibility(0);
        frameTextLabel.setVisibility(View.VISIBLE);
        frameValueText.setVisibility(View.GONE);
        frameSeekbar.setVisibility(View.GONE);
    }

    /*
    * SET BLUR BITMAP
    * */
    private void applyBlur(int progressState, Bitmap image) {
        // applyBlurPreview later parses this label back into an int, so it must only ever hold the
        // plain number.
        blurPercentText.setText(String.valueOf(progressState));
        try {
            if (progressState == 0) {
                backImage.setImageBitmap(gpuImageFilter.getBitmapWithFilterApplied(image));
                blurredBitmap = image;
            } else {
                new BlurTask(progressState, image).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        workingBitmap = image;
    }

    /**
     * Shows the interstitial only when it exists and its isLoaded() check passes. Otherwise it calls
     * onAdClosed directly, the same method the ad listener forwards to.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        } else {
            onAdClosed();
        }
    }

    /**
     * The mirror of applyFitEndLayout: portrait or square images align to the start, landscape
     * ones to the top.
     */
    private void applyFitTop() {
        fitLayoutParam.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (getImageOrientation(imagePath) == 0) {
            fitLayoutParam.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            gravityLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            fitLayoutParam.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            gravityLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        }
        gravityLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setMaskVisibility(0);
        backImage.setVisibility(View.VISIBLE);
        fitSeekbar.setProgress(100);
        fitText.setText("0");
    }

    /**
     * Each argument is a View visibility constant for one slider, in the order lightness,
     * contrast, warmth, saturation, fade.
     */
    private void setAdjustSeekbarVisibility(int light, int contrast, int warmth, int saturation, int fade) {
        lightnessSeekbar.setVisibility(light);
        contrastSeekbar.setVisibility(contrast);
        warmthSeekbar.setVisibility(warmth);
        saturationSeekbar.setVisibility(saturation);
        fadeSeekbar.setVisibility(fade);
    }

    /**
     * Each adjust method applies the same value to all three image views, so foreground, frame
     * copy and background keep matching tones.
     */
    private void applyContrastToImages(int tone) {
        ViewUtils.setContrast(originalImage, tone);
        ViewUtils.setContrast(maskImage, tone);
        ViewUtils.setContrast(backImage, tone);
    }

    private void applyFadeToImages(int tone) {
        // Fade is brightness with the sign flipped: a slider value of 30 sets brightness -30.
        float value = -tone;
        ViewUtils.setBrightness(originalImage, value);
        ViewUtils.setBrightness(maskImage, value);
        ViewUtils.setBrightness(backImage, value);
    }

    private void applyLightnessToImages(int tone) {
        float value = tone;
        ViewUtils.setBrightness(originalImage, value);
        ViewUtils.setBrightness(maskImage, value);
        ViewUtils.setBrightness(backImage, value);
    }

    private void applySaturationToImages(int tone) {
        float value = tone;
        ViewUtils.setSaturation(originalImage, value);
        ViewUtils.setSaturation(maskImage, value);
        ViewUtils.setSaturation(backImage, value);
    }

    /**
     * Maps the slider to degrees by subtracting 180: 180 gives 0, 270 gives 90 and 0 gives -180.
     * Only the foreground and its mask copy are tilted; applyRotation is the one that also turns
     * the background.
     */
    private void applyAngle(int progressState) {
        int angleCheck = progressState - 180;
        originalImage.setRotation(angleCheck);
        maskImage.setRotation(angleCheck);
        angleValueText.setText(String.valueOf(angleCheck));
    }

    /**
     * Values of 10 or less leave the last scale in place. The label shows (progress - 100) / 2: 60
     * gives scale 0.6 and label -20, 150 gives scale 1.5 and label 25.
     */
    private void applyFitScale(int progressState) {
        if (progressState > 10) {
            float s = progressState / 100f;
            originalImage.setScaleX(s);
            originalImage.setScaleY(s);
        }
        int scaleText = (progressState - 100) / 2;
        fitText.setText(String.valueOf(scaleText));
    }

    private void showFrame(int frameColor) {
        // The bitmap shown right now in originalImage is copied into the mask view, so a filter,
        // flip or crop already applied shows in the frame too; the drawable must be a
        // BitmapDrawable.
        maskImage.setImageBitmap(((BitmapDrawable) originalImage.getDrawable().getCurrent()).getBitmap());
        maskLayout.setMask(frameColor);
        setMaskVisibility(1);
        frameTextLabel.setVisibility(View.GONE);
        frameValueText.setVisibility(View.VISIBLE);
        frameSeekbar.setVisibility(View.VISIBLE);
    }

    /**
     * Scales the whole mask layout; the label is progress - 50, so the start value 90 reads 40.
     */
    private void applyFrameScale(int progressState) {
        if (progressState > 10) {
            float s = progressState / 100f;
            maskLayout.setScaleY(s);
            maskLayout.setScaleX(s);
        }
        int scaleText = progressState - 50;
        frameValueText.setText(String.valueOf(scaleText));
    }

    /**
     * Scales both the foreground and the mask copy; as in applyFitScale, 10 or less keeps the last
     * scale and the label is (progress - 100) / 2.
     */
    private void applyZoom(int progressState) {
        if (progressState > 10) {
            float s = progressState / 100f;
            originalImage.setScaleY(s);
            originalImage.setScaleX(s);
            maskImage.setScaleY(s);
            maskImage.setScaleX(s);
        }
        int zoomText = (progressState - 100) / 2;
        zoomValueText.setText(String.valueOf(zoomText));
    }

    private void applyWarmthToImages(int tone) {
        float value = tone;
        ViewUtils.setWarmth(originalImage, value);
        ViewUtils.setWarmth(maskImage, value);
        ViewUtils.setWarmth(backImage, value);
    }

    @Override
    public void onFilterSelected(int position) {
        filterIndex = position;
        gpuImageFilter.setFilter(DataProvider.createFilter(activity, position));
        originalImage.setImageBitmap(gpuImageFilter.getBitmapWithFilterApplied(originalBitmap));
        if (blurredBitmap != null) {
            backImage.setImageBitmap(gpuImageFilter.getBitmapWithFilterApplied(blurredBitmap));
        } else {
            backImage.setImageBitmap(gpuImageFilter.getBitmapWithFilterApplied(sourceBitmap));
        }
    }

    /**
     * Commits the working filter, highlights it in the strip and redraws both layers with it.
     */
    public void saveFilter() {
        savedFilterIndex = filterIndex;
        filterAdapter.setSelectedPosition(savedFilterIndex);
        onFilterSelected(filterIndex);
    }

    /**
     * Stores the working mode and scale, then redraws them; a mode of 0 has no case here, so the
     * layout is left as it is and only the scale is applied.
     */
    public void saveFit() {
        savedFitProgress = fitProgress;
        savedFitMode = fitMode;
        switch (savedFitMode) {
            case 1:
                applyFitCenter();
                break;
            case 2:
                applyFitInside();
                break;
            case 3:
                applyFitFull();
                break;
            case 4:
                applyFitTop();
                break;
            case 5:
                applyFitEndLayout();
                break;
        }
        applyFitScale(savedFitProgress);
        fitSeekbar.setProgress(savedFitProgress);
    }

    /**
     * Mode 1 is no frame and mode 2 a mask frame with savedFrameColor as its mask resource; the
     * slider is set back to the saved scale.
     */
    public void saveFrame() {
        savedFrameMode = frameMode;
        savedFrameColor = frameColor;
        savedFrameProgress = frameProgress;
        switch (savedFrameMode) {
            case 1:
                showFrameLabels();
                break;
            case 2:
                showFrame(savedFrameColor);
                applyFrameScale(savedFrameProgress);
                frameSeekbar.setProgress(savedFrameProgress);
                break;
        }
    }

    /**
     * angleProgress takes the last slider value. In mode 1 the current rotation of backImage is
     * stored; applyRotation turns all three views together, so any one of them holds it.
     * applyFitScale and applyZoom both set the foreground scale; called in this order, the zoom
     * value is the one left on screen.
     */
    public void saveRotate() {
        savedFlipState = flipState;
        savedRotationMode = rotationMode;
        angleProgress = angleBase;
        switch (savedRotationMode) {
            case 1:
                currentRotation = (int) backImage.getRotation();
                break;
            case 2:
                applyAngle(angleProgress);
                angleSeekbar.setProgress(angleProgress);
                break;
        }
        savedZoomProgress = zoomProgress;
        applyFitScale(fitProgress);
        applyZoom(savedZoomProgress);
        zoomSeekbar.setProgress(savedZoomProgress);
    }

    /**
     * Redraws only the saved mode's value with that mode's method; changes to other sliders since
     * then are not undone here.
     */
    public void restoreAdjust() {
        switch (savedAdjustMode) {
            case 1:
                applyLightnessToImages(savedAdjustValue);
                break;
            case 2:
                applyContrastToImages(savedAdjustValue);
                break;
            case 3:
                applyWarmthToImages(savedAdjustValue);
                break;
            case 4:
                applySaturationToImages(savedAdjustValue);
                break;
            case 5:
                applyFadeToImages(savedAdjustValue);
                break;
        }
    }

    /**
     * Mode 1 redraws the blurred image from the number in blurPercentText, mode 2 refills the
     * saved colour.
     */
    public void restoreBackground() {
        switch (savedBlurMode) {
            case 1:
                applyBlurPreview();
                break;
            case 2:
                setBackgroundColorOnly(savedColor);
                break;
        }
    }

    /**
     * Uses the base recorded by saveBlur or a gallery pick; before either has happened it falls
     * back to sourceBitmap.
     */
    public void restoreBlur() {
        if (blurBackupBitmap != null) {
            applyBlur(savedBlurProgress, blurBackupBitmap);
        } else {
            applyBlur(savedBlurProgress, sourceBitmap);
        }
    }

    public void restoreFilter() {
        filterAdapter.setSelectedPosition(savedFilterIndex);
        onFilterSelected(savedFilterIndex);
    }

    /**
     * Mode 0, the start state with no fit chosen yet, redraws like mode 3.
     */
    public void restoreFit() {
        switch (savedFitMode) {
            case 0:
                applyFitFull();
                break;
            case 1:
                applyFitCenter();
                break;
            case 2:
                applyFitInside();
                break;
            case 3:
                applyFitFull();
                break;
            case 4:
                applyFitTop();
                break;
            case 5:
                applyFitEndLayout();
                break;
        }
        applyFitScale(savedFitProgress);
    }

    public void restoreFrame() {
        switch (savedFrameMode) {
            case 1:
                showFrameLabels();
                break;
            case 2:
                showFrame(savedFrameColor);
                applyFrameScale(savedFrameProgress);
                break;
        }
    }

    /**
     * flipImages mirrors every layer each time it runs, so it is called only when the current flip
     * state differs from the saved one, and then the state is set to match. Rotation mode 1
     * returns to the stored rotation, mode 2 to the stored angle.
     */
    public void restoreRotate() {
        if (savedFlipState.equals("correct")) {
            if (flipState.equals("incorrect")) {
                flipImages();
                flipState = "correct";
            }
        } else if (savedFlipState.equals("incorrect")) {
            if (flipState.equals("correct")) {
                flipImages();
                flipState = "incorrect";
            }
        }
        switch (savedRotationMode) {
            case 1:
                applyRotation(currentRotation);
                break;
            case 2:
                applyAngle(angleProgress);
                break;
        }
        applyFitScale(fitProgress);
        applyZoom(savedZoomProgress);
    }

    /**
     * Resets the counter in the view and in AppConstants, then reloads the sticker list so no
     * entry stays selected.
     */
    public void hideStickerPanel() {
        // SHOW THE MAIN LAYOUT
        stickerFullLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        // SHOW SELECTED ITEM COUNT
        stickerCountText.setText("0");
        // RESET STICKER COUNT
        AppConstants.selectedStickerCount = 0;
        new LoadStickersTask().execute();
    }

    public void hideTextPanel() {
        // The keyboard is open only on page 0, so it is hidden only there; the panel then returns
        // to page 1.
        if (textViewPager.getCurrentItem() == 0) {
            KeyboardUtils.hideKeyboard(inputMethodManager, textInput);
        }
        textFullLayout.setVisibility(View.GONE);
        textViewPager.setCurrentItem(1, true);
    }

    /**
     * The fifth tone button is highlighted for fade, which is adjust mode 5.
     */
    public void fadeBtn(View view) {
        setToneTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected);
        adjustMode = 5;
        adjustValue = fadeSeekbar.getProgress();
        setAdjustSeekbarVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);

    }

    /**
     * Fit mode 5 is the end (right or bottom) alignment; this button also tries to show the
     * interstitial.
     */
    public void fitBottom(View view) {
        setFitTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected);
        fitMode = 5;
        applyFitEndLayout();
        showInterstitialAd();
    }

    public void fitCenterCrop(View view) {
        setFitTabColors(AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal);
        fitMode = 1;
        applyFitCenter();
    }

    public void fitCenterInside(View view) {
        setFitTabColors(AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal);
        fitMode = 2;
        applyFitInside();
    }

    public void fitFull(View view) {
        setFitTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal);
        fitMode = 3;
        applyFitFull();
    }

    public void fitTop(View view) {
        setFitTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal);
        fitMode = 4;
        applyFitTop();
    }

    /**
     * The flag is toggled before the images are flipped; restoreRotate relies on the flag matching
     * what is on screen.
     */
    public void flipBtn(View view) {
        setRotateTabColors(AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal);
        if (flipState.equals("correct")) {
            flipState = "incorrect";
        } else {
            flipState = "correct";
        }
        flipImages();
        angleValueText.setVisibility(View.GONE);
        zoomValueText.setVisibility(View.GONE);
        rotateText.setVisibility(View.VISIBLE);
        zoomSeekbar.setVisibility(View.GONE);
        angleSeekbar.setVisibility(View.GONE);
    }

    public void angleBtn(View view) {
        setRotateTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal);
        // When no rotation mode has been saved yet, angle becomes the saved mode, so restoreRotate
        // has an angle to return to.
        if (savedRotationMode == 0) {
            try {
                savedRotationMode = 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rotationMode = 2;
        angleValueText.setVisibility(View.VISIBLE);
        zoomValueText.setVisibility(View.GONE);
        rotateText.setVisibility(View.GONE);
        zoomSeekbar.setVisibility(View.GONE);
        angleSeekbar.setVisibility(View.VISIBLE);
    }

    /**
     * Sets an absolute angle on the mask copy, the foreground and the background together.
     */
    public void applyRotation(int angle) {
        maskImage.setRotation(angle);
        originalImage.setRotation(angle);
        backImage.setRotation(angle);
    }

    public void blurGone(View view) {
        // The label text is the on/off state: "On" means the background is shown and the slider
        // enabled.
        if (blurLabel.getText().equals("On")) {
            blurLabel.setText("Off");
            blurSeekbar.setEnabled(false);
            backImage.setVisibility(View.GONE);
        } else {
            blurLabel.setText("On");
            blurSeekbar.setEnabled(true);
            backImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each adjust button sets adjustMode, takes its own slider's value into adjustValue and shows
     * only that slider. The value applies once that slider moves.
     */
    public void brightnessBtn(View view) {
        setToneTabColors(AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal);
        adjustMode = 1;
        adjustValue = lightnessSeekbar.getProgress();
        setAdjustSeekbarVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
    }

    // setup value for all tab modules
    @Override
    public void onToolSelected(int position) {
        // Branches on the tool's display name, so the names DataProvider.getTools returns must
        // match these strings; an unknown name does nothing.
        switch (toolItems.get(position).getName()) {
            case "Fit":
                selectedTool = 0;
                showToolPanel(AppConstants.panelShown, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden);
                // The two alignment buttons are relabelled Left and Right for portrait images or
                // Top and Bottom for landscape ones, to match where applyFitTop and
                // applyFitEndLayout place the image.
                if (getImageOrientation(imagePath) == 0) {
                    leftImage.setImageResource(R.drawable.fit_left_btn);
                    rightImage.setImageResource(R.drawable.fit_right_btn);
                    leftLabel.setText("Left");
                    rightLabel.setText("Right");
                } else {
                    leftImage.setImageResource(R.drawable.fit_top_btn);
                    rightImage.setImageResource(R.drawable.fit_bottom_btn);
                    leftLabel.setText("Top");
                    rightLabel.setText("Bottom");
                }
                break;
            case "Adjust":
                selectedTool = 3;
                showToolPanel(AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelShown, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden);
                break;
            case "Text":
                selectedTool = 6;
                textFullLayout.setVisibility(View.VISIBLE);
                // Until the first text sticker is added, the input is reset. activeTextSticker is
                // always cleared, so the next add creates a sticker; a tap on one edits it.
                if (!StickerView.textStickerAdded) {
                    KeyboardUtils.resetTextInput(textInput, activity);
                }
                activeTextSticker = null;
                break;
            // Crop opens no panel and leaves selectedTool unchanged. It publishes the bitmap
            // currently shown in originalImage through sharedBitmap and opens the crop screen on
            // it; the 260 branch of onActivityResult takes the crop back into sharedBitmap.
            case "Crop":
                topMenu.setVisibility(View.GONE);
                sharedBitmap = ((BitmapDrawable) originalImage.getDrawable().getCurrent()).getBitmap();
                // The file in the cache folder is overwritten each time crop is chosen; the stream
                // is closed by the try-with-resources block.
                File cropFile = new File(getCacheDir(), "crop.png");
                try (FileOutputStream out = new FileOutputStream(cropFile)) {
                    sharedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Intent cropIntent = new Intent(activity, CropActivity.class);
                cropIntent.putExtra(AppConstants.keyImagePath, cropFile.getAbsolutePath());
                startActivityForResult(cropIntent, 260);
                break;
            case "Sticker":
                selectedTool = 5;
                // The sticker picker replaces the whole main layout instead of opening a panel in
                // topMenu.
                showStickerPanel();
                break;
            case "Frame":
                selectedTool = 7;
                showToolPanel(AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelShown, AppConstants.panelHidden, AppConstants.panelHidden);
                break;
            case "Filter":
                selectedTool = 2;
                showToolPanel(AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelShown, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden);
                break;
            case "Rotate":
                selectedTool = 9;
                showToolPanel(AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelShown);
                break;
            case "Blur BG":
                selectedTool = 1;
                showToolPanel(AppConstants.panelHidden, AppConstants.panelShown, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden);
                break;
            case "Background":
                selectedTool = 8;
                showToolPanel(AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelShown, AppConstants.panelHidden);
                break;
        }
    }

    /**
     * Writes the given text into the selected-sticker counter; hideStickerPanel sets it back to
     * "0".
     */
    public void setStickerCount(String id) {
        stickerCountText.setText(id);
    }

    /**
     * Discards the open panel's preview by redrawing the saved state of selectedTool, then slides
     * the panel away. For Frame the background is restored too; sticker and text have no case
     * here.
     */
    public void closeLayout(View view) {
        switch (selectedTool) {
            case 0:
                restoreFit();
                break;
            case 1:
                restoreBlur();
                break;
            case 2:
                restoreFilter();
                break;
            case 3:
                restoreAdjust();
                break;
            case 7:
                restoreFrame();
                restoreBackground();
                break;
            case 8:
                restoreBackground();
                break;
            case 9:
                restoreRotate();
                break;
        }
        topMenu.startAnimation(slideDownAnim);
        topMenu.setVisibility(View.GONE);
    }

    /**
     * Contrast is adjust mode 2; its slider becomes the only one shown.
     */
    public void contrastBtn(View view) {
        setToneTabColors(AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal);
        adjustMode = 2;
        adjustValue = contrastSeekbar.getProgress();
        setAdjustSeekbarVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }

    /**
     * add text to StickerView
     */
    public void addTextSticker(View view) {
        View viewBG = findViewById(R.id.viewBG);
        String text = textInput.getText().toString();

        int width = textInput.getMeasuredWidth();
        int height = textInput.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewBG.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;

        viewBG.setLayoutParams(layoutParams);
        viewBG.requestLayout();

        if (!textInput.getText().toString().equals("")) {

            if (activeTextSticker != null) {
                // Update Text
                activeTextSticker.setText(text);
                activeTextSticker.setTypeface(textInput.getTypeface());
                activeTextSticker.setTextColor(textInput.getCurrentTextColor());
                // Update Text Background
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
                if (KeyboardUtils.backgroundEnabled) {
                    if (KeyboardUtils.backgroundType == 0) {
                        Drawable stickerStroke = activity.getResources().getDrawable(R.drawable.stroke_rect);
                        stickerStroke.setColorFilter(new LightingColorFilter(KeyboardUtils.backgroundColorOrTexture, KeyboardUtils.backgroundColorOrTexture));
                        int strokeWidth = stickerStroke.getIntrinsicWidth();
                        // getIntrinsicWidth and getIntrinsicHeight return -1 for a drawable
                        // without an intrinsic size, and createBitmap rejects sizes of 0 or less,
                        // so both are clamped to 1.
                        strokeWidth = strokeWidth > 0 ? strokeWidth : 1;
                        int strokeHeight = stickerStroke.getIntrinsicHeight();
                        strokeHeight = strokeHeight > 0 ? strokeHeight : 1;

                        Bitmap bitmap = Bitmap.createBitmap(strokeWidth, strokeHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        stickerStroke.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        stickerStroke.draw(canvas);
                        // The stroke bitmap is stretched to the measured size of the text box, so
                        // the sticker's background matches the text.
                        drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));

                        // Apply Alpha
                        int textOpacity = Math.round(((float) KeyboardUtils.backgroundOpacity / 100) * 255);
                        drawable.setAlpha(textOpacity);
                    } else {
                        // Texture Drawable
                        BitmapDrawable textureDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), KeyboardUtils.backgroundColorOrTexture));
                        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        viewBG.setBackgroundDrawable(textureDrawable);
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // Lays the view out at its current bounds before drawing, so the draw
                        // covers the texture's area.
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(canvas);
                        drawable = new BitmapDrawable(getResources(), bitmap);

                        // Apply Alpha
                        int textOpacity = Math.round(((float) KeyboardUtils.backgroundOpacity / 100) * 255);
                        drawable.setAlpha(textOpacity);
                    }
                }
                activeTextSticker.setDrawable(drawable);
                activeTextSticker.setShadowLayer(KeyboardUtils.shadowRadius, KeyboardUtils.shadowDx, KeyboardUtils.shadowDy, KeyboardUtils.shadowColor);
                // Alpha comes from textInput's paint, which onStickerClicked filled from the
                // sticker's own alpha.
                activeTextSticker.setAlpha(textInput.getPaint().getAlpha());
                activeTextSticker.resizeText();
            } else {
                // Update Text Background
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
                if (KeyboardUtils.backgroundEnabled) {
                    if (KeyboardUtils.backgroundType == 0) {
                        Drawable stickerStroke = activity.getResources().getDrawable(R.drawable.stroke_rect);
                        stickerStroke.setColorFilter(new LightingColorFilter(KeyboardUtils.backgroundColorOrTexture, KeyboardUtils.backgroundColorOrTexture));
                        int strokeWidth = stickerStroke.getIntrinsicWidth();
                        strokeWidth = strokeWidth > 0 ? strokeWidth : 1;
                        int strokeHeight = stickerStroke.getIntrinsicHeight();
                        strokeHeight = strokeHeight > 0 ? strokeHeight : 1;

                        Bitmap bitmap = Bitmap.createBitmap(strokeWidth, strokeHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        stickerStroke.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        stickerStroke.draw(canvas);
                        drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
                    } else {
                        // Texture Drawable
                        BitmapDrawable textureDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), KeyboardUtils.backgroundColorOrTexture));
                        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        viewBG.setBackgroundDrawable(textureDrawable);
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                        viewBG.draw(canvas);
                        drawable = new BitmapDrawable(getResources(), bitmap);
                    }
                    // Both background kinds get the background opacity in this branch, converted
                    // from a percent as above.
                    int textOpacity = Math.round(((float) KeyboardUtils.backgroundOpacity / 100) * 255);
                    drawable.setAlpha(textOpacity);
                }
                newSticker = new TextSticker(getApplicationContext());
                newSticker.setDrawable(drawable);
                newSticker.setText(text);
                newSticker.resizeText();
                stickerView.addSticker(newSticker);
                activeTextSticker = newSticker;
                // The typeface is applied only when one was chosen in the font page; otherwise the
                // sticker keeps its default.
                if (KeyboardUtils.textTypeface != null) {
                    activeTextSticker.setTypeface(KeyboardUtils.textTypeface);
                }
                activeTextSticker.setShadowLayer(KeyboardUtils.shadowRadius, KeyboardUtils.shadowDx, KeyboardUtils.shadowDy, KeyboardUtils.shadowColor);
                // Only text colour type 0 applies textColor here.
                if (KeyboardUtils.textColorType == 0) {
                    activeTextSticker.setTextColor(KeyboardUtils.textColor);
                }
                // Text opacity percent to alpha: 100 gives 255.
                activeTextSticker.setAlpha(Math.round(((float) KeyboardUtils.textOpacity / 100) * 255));
            }
            stickerView.invalidate();
            // From now on onToolSelected no longer resets the text input when the text tool opens.
            StickerView.textStickerAdded = true;
            // SET BG LAYOUT TO DEFAULT SIZE
            viewBG.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            viewBG.requestLayout();
        }
        // Closes the panel if it is open, hiding the keyboard when page 0 was showing, and returns
        // to page 1.
        if (textFullLayout.getVisibility() == View.VISIBLE) {
            textFullLayout.setVisibility(View.GONE);
            if (textViewPager.getCurrentItem() == 0) {
                KeyboardUtils.hideKeyboard(inputMethodManager, textInput);
            }
            textViewPager.setCurrentItem(1);
        }
    }

    /**
     * Switches the background back to image mode and redraws the blur.
     */
    public void originalBlurImage(View view) {
        blurType = 1;
        applyBlurPreview();
    }

    /**
     * Each tap adds 90 to the current rotation of backImage and applies it to all three views, so
     * the angle keeps growing (90, 180, 270, 360...) instead of wrapping.
     */
    public void rotationBtn(View view) {
        setRotateTabColors(AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal);
        applyRotation((int) backImage.getRotation() + 90);
        if (savedRotationMode == 0) {
            savedRotationMode = 1;
        }
        rotationMode = 1;
        angleValueText.setVisibility(View.GONE);
        zoomValueText.setVisibility(View.GONE);
        rotateText.setVisibility(View.VISIBLE);
        zoomSeekbar.setVisibility(View.GONE);
        angleSeekbar.setVisibility(View.GONE);
    }

    public void saturationBtn(View view) {
        setToneTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal);
        adjustMode = 4;
        adjustValue = saturationSeekbar.getProgress();
        setAdjustSeekbarVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE);
    }

    /**
     * Commits the open panel's working values through its save method, then slides the panel away;
     * sticker and text have no case here.
     */
    public void saveLayout(View view) {
        switch (selectedTool) {
            case 0:
                saveFit();
                break;
            case 1:
                saveBlur();
                break;
            case 2:
                saveFilter();
                break;
            case 3:
                saveAdjust();
                break;
            case 7:
                saveFrame();
                break;
            case 8:
                saveBackground();
                break;
            case 9:
                saveRotate();
                break;
        }
        topMenu.startAnimation(slideDownAnim);
        topMenu.setVisibility(View.GONE);
    }

    /**
     * Builds the palette in three runs: three tints per hue, then two darker shades per hue, then
     * a grey ramp from black toward white. The hue loops run 0 to 360 in steps of 10, 37 hues
     * each.
     */
    public void initHueColors() {
        int j;

        for (j = 0; j <= 360; j += 10) {
            colorPalette.add(toHsvColor(j, 0.25f, 1));
            colorPalette.add(toHsvColor(j, 0.5f, 1));
            colorPalette.add(toHsvColor(j, 0.75f, 1));
        }
        for (j = 0; j <= 360; j += 10) {
            colorPalette.add(toHsvColor(j, 1, 0.5f));
            colorPalette.add(toHsvColor(j, 1, 0.75f));
        }
        for (float i = 0; i <= 1; i += 0.1f) {
            colorPalette.add(toHsvColor(0, 0, i));
        }
    }

    /**
     * A new pager adapter is built each time the panel opens; the ten pages match the ten tab
     * icons set in initTabs.
     */
    public void showStickerPanel() {
        // HIDE THE MAIN VIEW
        stickerFullLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        // TabLayout Pages
        FragmentPagerItems pages = new FragmentPagerItems(activity);
        pages.add(FragmentPagerItem.of("Fragment_Sticker1", StickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker2", StickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker3", StickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker4", StickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker5", StickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker6", StickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker7", StickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker8", StickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker9", StickerFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Sticker10", StickerFragment.class));
        viewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), pages));
        viewPagerTab.setViewPager(viewPager);
    }

    /**
     * Mirrors what each view shows now, which keeps any filter already applied, and then mirrors
     * the base bitmaps as well, so later redraws from the bases stay mirrored.
     */
    public void flipImages() {
        Drawable image = originalImage.getDrawable();
        maskImage.setImageBitmap(flipDrawable((BitmapDrawable) image.getCurrent()));
        originalImage.setImageBitmap(flipDrawable((BitmapDrawable) image.getCurrent()));


        Drawable backDrawable = backImage.getDrawable();
        // flipDrawable gives null for a drawable with no bitmap, and then the background is left
        // unchanged.
        if (flipDrawable((BitmapDrawable) backDrawable.getCurrent()) != null) {
            backImage.setImageBitmap(flipDrawable((BitmapDrawable) backDrawable.getCurrent()));
        }

        workingBitmap = flipBitmap(workingBitmap);
        originalBitmap = flipBitmap(originalBitmap);
        // The background's bases, which a filter or blur redraws it from.
        sourceBitmap = flipBitmap(sourceBitmap);
        if (blurredBitmap != null) {
            blurredBitmap = flipBitmap(blurredBitmap);
        }
    }

    /**
     * The blur value comes from the blurPercentText label, and this blur runs on the main thread
     * from sourceBitmap with no filter: a label of "10" passes 10 to ImageSaver.blur, and "0"
     * shows the base as it is.
     */
    public void applyBlurPreview() {
        backImage.setVisibility(View.VISIBLE);
        int blurProgress = Integer.parseInt(blurPercentText.getText().toString());
        try {
            if (blurProgress == 0) {
                backImage.setImageBitmap(sourceBitmap);
            } else {
                backImage.setImageBitmap(ImageSaver.blur(sourceBitmap, 1.0f, blurProgress));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        backImage.invalidate();
    }

    public void warmthBtn(View view) {
        setToneTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal);
        adjustMode = 3;
        adjustValue = warmthSeekbar.getProgress();
        setAdjustSeekbarVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE);
    }

    /**
     * Stores the working mode and value, reapplies them and moves the matching slider to the saved
     * value; setProgress fires onProgressChanged only if the value differs.
     */
    public void saveAdjust() {
        savedAdjustValue = adjustValue;
        savedAdjustMode = adjustMode;
        switch (savedAdjustMode) {
            case 1:
                applyLightnessToImages(savedAdjustValue);
                lightnessSeekbar.setProgress(savedAdjustValue);
                break;
            case 2:
                applyContrastToImages(savedAdjustValue);
                contrastSeekbar.setProgress(savedAdjustValue);
                break;
            case 3:
                applyWarmthToImages(savedAdjustValue);
                warmthSeekbar.setProgress(savedAdjustValue);
                break;
            case 4:
                applySaturationToImages(savedAdjustValue);
                saturationSeekbar.setProgress(savedAdjustValue);
                break;
            case 5:
                applyFadeToImages(savedAdjustValue);
                fadeSeekbar.setProgress(savedAdjustValue);
                break;
        }
    }

    /**
     * Stores the background mode and colour and redraws the layer in that mode.
     */
    public void saveBackground() {
        savedBlurMode = blurType;
        savedColor = selectedColor;
        switch (savedBlurMode) {
            case 1:
                applyBlurPreview();
                break;
            case 2:
                setBackgroundColorOnly(savedColor);
                break;
        }
    }

    public void saveBlur() {
        // Nothing is saved until a blur result exists; the blur is recomputed only when the slider
        // moved away from the last saved value.
        if (blurredBitmap != null) {
            // The unblurred base, so the committed blur is the one the slider previewed.
            blurBackupBitmap = sourceBitmap;
            if (savedBlurProgress != blurProgress) {
                savedBlurProgress = blurProgress;
                applyBlur(savedBlurProgress, blurBackupBitmap);
                blurSeekbar.setProgress(savedBlurProgress);
            }
        }
    }

    /**
     * Only shows the zoom slider; rotationMode is left as it was.
     */
    public void zoomBtn(View view) {
        setRotateTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected);
        angleValueText.setVisibility(View.GONE);
        zoomValueText.setVisibility(View.VISIBLE);
        rotateText.setVisibility(View.GONE);
        zoomSeekbar.setVisibility(View.VISIBLE);
        angleSeekbar.setVisibility(View.GONE);
    }

    /**
     * Static, so it outlives this activity instance. It is set when Crop is chosen and swapped
     * into the images by the crop's own result (260).
     */
    public static Bitmap sharedBitmap;

    //Flip image on xAxis
    public Bitmap flipBitmap(Bitmap src) {
        // A scale of -1 on x mirrors left to right; createBitmap with the matrix returns the
        // mirrored bitmap at the same size.
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    public Bitmap flipDrawable(BitmapDrawable src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap bitmap = src.getBitmap();
        // Returns null when the drawable holds no bitmap, which flipImages checks for the
        // background.
        return bitmap != null ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false) : null;
    }

    /**
     * The arguments are colour resource ids, resolved with ContextCompat.getColor; each colours
     * one icon and its label.
     */
    public void setRotateTabColors(int labelColorFlip, int labelColorRotate, int labelColorAngle, int labelColorZoom) {
        flipIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorFlip));
        flipLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorFlip));
        rotateIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorRotate));
        rotateLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorRotate));
        angleIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorAngle));
        angleToolLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorAngle));
        zoomIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorZoom));
        zoomLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorZoom));
    }

    /**
     * Colour resource ids for the five adjust buttons, in the order lightness, contrast, warmth,
     * saturation, fade.
     */
    public void setToneTabColors(int labelColorLight, int labelColorContrast, int labelColorHue, int labelColorSaturation, int labelColorSharp) {
        lightIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorLight));
        lightLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorLight));
        contrastIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorContrast));
        contrastLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorContrast));
        hueIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorHue));
        hueLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorHue));
        saturationIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorSaturation));
        saturationLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorSaturation));
        sharpIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorSharp));
        sharpLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorSharp));
    }

    /**
     * Colour resource ids for the five fit buttons: centre crop, inside, full, top/left,
     * bottom/right.
     */
    public void setFitTabColors(int labelColorOriginal, int labelColorFull, int labelColorFit, int labelColorLeft, int labelColorRight) {
        originalImageBtn.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorOriginal));
        originalLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorOriginal));
        fullImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorFull));
        fullLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorFull));
        fitIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorFit));
        fitLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorFit));
        leftImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorLeft));
        leftLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorLeft));
        rightImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), labelColorRight));
        rightLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), labelColorRight));
    }

    /**
     * Slides the panel container in and gives each tool panel its own visibility; callers pass
     * panelShown for exactly one of them.
     */
    public void showToolPanel(int fitLayoutPanel, int blurPanel, int filterPanel, int adjustPanel, int framePanel, int backgroundPanel, int rotatePanel) {
        topMenu.startAnimation(slideUpAnim);
        topMenu.setVisibility(View.VISIBLE);
        fitLayout.setVisibility(fitLayoutPanel);
        blurLayout.setVisibility(blurPanel);
        filterLayout.setVisibility(filterPanel);
        adjustLayout.setVisibility(adjustPanel);
        rotateLayout.setVisibility(rotatePanel);
        backgroundLayout.setVisibility(backgroundPanel);
        frameLayout.setVisibility(framePanel);
    }

    // 0 for portrait or square images, 1 for landscape ones
    public int getImageOrientation(String path) {
        // Only the size is read, without decoding pixels. If the file can't be read, both sizes
        // are -1, the last return applies and the result is 0. A 3000x4000 (width x height) photo
        // gives 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        if (outHeight > outWidth) {
            return 0;
        }
        if (outHeight < outWidth) {
            return 1;
        }
        return 0;
    }

    public int toHsvColor(float h, float s, float v) {
        // Builds an opaque ARGB colour from hue in degrees (0 to 360) and saturation and value
        // from 0 to 1: (0, 1, 1) gives opaque red.
        return Color.HSVToColor(255, new float[]{h, s, v});
    }

    /**
     * Removes the image from backImage so its background colour shows through.
     */
    public void setBackgroundColorOnly(int color) {
        backImage.setVisibility(View.VISIBLE);
        backImage.invalidate();
        backImage.setImageBitmap(null);
        backImage.setBackgroundColor(color);
    }

    /**
     * 0 shows the plain foreground and 1 the frame mask; any other value changes nothing.
     */
    public void setMaskVisibility(int state) {
        if (state == 0) {
            maskLayout.setVisibility(View.GONE);
            gravityLayout.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            maskLayout.setVisibility(View.VISIBLE);
            gravityLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and super is called only for them.
        if (resultCode == RESULT_OK) {
            if (requestCode == 259) {
                // The first background base is kept as the blur backup before the picked photo
                // replaces sourceBitmap.
                if (blurBackupBitmap == null) {
                    blurBackupBitmap = sourceBitmap;
                }
                Bitmap bitmapGallery = null;
                try {
                    Compressor compressor = new Compressor(activity);
                    compressor.setQuality(0);
                    bitmapGallery = compressor.compressToBitmap(new File(AppConstants.pickedImagePath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmapGallery != null) {
                    // Picking a photo turns the blur back on if it was off.
                    if (blurLabel.getText().toString().equals("Off")) {
                        blurLabel.setText("On");
                        blurSeekbar.setEnabled(true);
                        backImage.setVisibility(View.VISIBLE);
                    }
                    sourceBitmap = bitmapGallery;
                    workingBitmap = sourceBitmap;
                    blurType = 1;
                    backImage.setImageBitmap(bitmapGallery);
                    // sourceBitmap is already replaced, so if the slider held another value, the
                    // change this fires starts a BlurTask on the new photo; the timer below then
                    // blurs it again at 10 and stores the result in blurredBitmap.
                    blurSeekbar.setProgress(10);
                    CountDownTimer myTimer = new CountDownTimer(500, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            blurProgress = 10;
                            blurredBitmap = ImageSaver.blur(sourceBitmap, 1.0f, blurProgress);
                            backImage.setImageBitmap(blurredBitmap);
                        }
                    };
                    myTimer.start();
                }
            }

            if (requestCode == 260) {
                // The crop screen hands its result back through MainActivity.selectedBitmap; only
                // the foreground and its mask copy take it, and the background keeps its own
                // bitmap.
                sharedBitmap = MainActivity.selectedBitmap;
                if (sharedBitmap != null) {
                    originalBitmap = sharedBitmap;
                    originalImage.setImageBitmap(sharedBitmap);
                    maskImage.setImageBitmap(sharedBitmap);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the sticker or text panel, then an open tool panel (restoring its
        // saved state), and only then asks whether to leave the editor.
        if (stickerFullLayout.getVisibility() == View.GONE && textFullLayout.getVisibility() == View.GONE) {
            if (topMenu.getVisibility() == View.VISIBLE) {
                switch (selectedTool) {
                    case 0:
                        restoreFit();
                        break;
                    case 1:
                        restoreBlur();
                        break;
                    case 2:
                        restoreFilter();
                        break;
                    case 3:
                        restoreAdjust();
                        break;
                    case 7:
                        restoreFrame();
                        break;
                    case 8:
                        restoreBackground();
                        break;
                    case 9:
                        restoreRotate();
                        break;
                }
                topMenu.startAnimation(slideDownAnim);
                topMenu.setVisibility(View.GONE);

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.alert_save_image);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        } else if (stickerFullLayout.getVisibility() == View.VISIBLE) {
            hideStickerPanel();
        } else if (textFullLayout.getVisibility() == View.VISIBLE) {
            hideTextPanel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views first, then data and adapters, then listeners and tabs, and the
        // text panel last, since it uses stickerView and the pager set up before it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        initToolbar();
        initViews();
        initData();
        setListeners();
        initTabs();

        TextView watermarkText = (TextView) findViewById(R.id.watermark);
        Typeface watermarkFont = Typeface.createFromAsset(getAssets(), AppConfig.FONT_ASSET_PATH);
        watermarkText.setTypeface(watermarkFont);

        // The flag is static, so each new editor screen clears it, and the first use of the text
        // tool starts with a reset input.
        StickerView.textStickerAdded = false;
        initTextSticker();

        // Fill the sticker list
        new LoadStickersTask().execute();

        topLayer = (LinearLayout) findViewById(R.id.topLayer);
        // Runs once, after the first layout, when topLayer has a measured size.
        topLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Sizes are turned into dp, the smaller one becomes the side of a square and is
                // turned back into px; a 1080x1500 px layer at density 3 is 360x500 dp, giving a
                // 360 dp (1080 px) square.
                int imageWidth = (int) (topLayer.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density);
                int imageHeight = (int) (topLayer.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density);
                // Make the capture area a square that fits the available space
                float imageMax = imageHeight < imageWidth ? imageHeight : imageWidth;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                        ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageMax, activity.getResources().getDisplayMetrics())
                                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageMax, activity.getResources().getDisplayMetrics()));
                captureLayout.setLayoutParams(lp);
            }
        });

        // The listener forwards close events to the activity's own onAdClosed.
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                EditorActivity.this.onAdClosed();
            }
        });
        // The interstitial starts loading here, so it may already be loaded when showInterstitialAd
        // checks it.
        loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow acts like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden when the screen pauses with the text panel on its keyboard page,
        // and onResume shows it again in the same case.
        if (textFullLayout.getVisibility() == View.VISIBLE && textViewPager.getCurrentItem() == 0) {
            KeyboardUtils.hideKeyboard(inputMethodManager, textInput);
        }
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        switch (seekBar.getId()) {
            case R.id.blurSeekbar:
                // Every change starts a new BlurTask from sourceBitmap; tasks started with
                // execute() run one after another, so the last one started sets the final image.
                blurProgress = i;
                applyBlur(i, sourceBitmap);
                break;
            case R.id.fitSeekbar:
                fitProgress = i;
                applyFitScale(i);
                break;
            case R.id.frameSeekbar:
                frameProgress = i;
                applyFrameScale(i);
                break;
            case R.id.angleSeekbar:
                // The angle slider writes angleBase, which saveRotate copies into angleProgress.
                angleBase = i;
                applyAngle(i);
                break;
            case R.id.zoomSeekbar:
                zoomProgress = i;
                applyZoom(i);
                break;
            // All five adjust sliders write the one adjustValue, so saveAdjust keeps only the
            // value of the slider moved or picked last.
            case R.id.lightnessSeekbar:
                adjustValue = i;
                applyLightnessToImages(i);
                break;
            case R.id.contrastSeekbar:
                adjustValue = i;
                applyContrastToImages(i);
                break;
            case R.id.warmthSeekbar:
                adjustValue = i;
                applyWarmthToImages(i);
                break;
            case R.id.saturationSeekbar:
                adjustValue = i;
                applySaturationToImages(i);
                break;
            case R.id.fadeSeekbar:
                adjustValue = i;
                applyFadeToImages(i);
                break;
        }
    }

    @Override
    protected void onResume() {
        if (textFullLayout.getVisibility() == View.VISIBLE && textViewPager.getCurrentItem() == 0) {
            KeyboardUtils.showKeyboard(inputMethodManager, textInput);
        }
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * An inner class so it can read and write the activity's frame fields and call showFrame and
     * showFrameLabels directly.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        ArrayList<FrameItem> items;
        Context context;

        public FrameAdapter(Context context, ArrayList<FrameItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.adapter_mask_frame, parent, false);
            return new FrameViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final FrameViewHolder holder, final int position) {

            // An empty index means no item is highlighted; otherwise only the item at that
            // position gets the selected colour.
            if (selectedFrameIndex.equals("")) {
                try {
                    holder.imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), AppConstants.colorNormal));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                int intSelectedFrameIndex = Integer.parseInt(selectedFrameIndex);
                try {
                    if (position == intSelectedFrameIndex) {
                        holder.imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), AppConstants.colorSelected));
                    } else {
                        holder.imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), AppConstants.colorNormal));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The holder is never recycled, so the size change for item 0 below can't carry over
            // to another row.
            holder.setIsRecyclable(false);
            // Set The Default Image First Item
            if (position == 0) {
                try {
                    ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                    layoutParams.height = 50;
                    layoutParams.width = 50;
                    holder.imageView.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            holder.imageView.setImageResource(items.get(position).getThumbResId());
            holder.border.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set Selected Index
                    selectedFrameIndex = String.valueOf(position);

                    // Reset Adapter
                    notifyDataSetChanged();

                    // Position 0 removes the frame; any other position shows its mask.
                    if (position == 0) {
                        frameMode = 1;
                        showFrameLabels();
                    } else {
                        frameMode = 2;
                        // If no frame mask has been saved yet, the first one picked also becomes
                        // the saved mask.
                        if (savedFrameColor == 0) {
                            savedFrameColor = items.get(position).getMaskResId();
                        }
                        frameColor = items.get(position).getMaskResId();
                        showFrame(items.get(position).getMaskResId());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            LinearLayout border;

            public FrameViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                border = (LinearLayout) view.findViewById(R.id.border);
            }
        }
    }

    /**
     * Rebuilds the static AppConstants.stickerItems with every entry unselected.
     */
    public class LoadStickersTask extends AsyncTask<String, Void, Void> {
        // Filled on the worker thread; onPostExecute hands it to the shared list on the main
        // thread, where the panel reads it.
        ArrayList<StickerItem> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The shared list is cleared before the rebuild starts, so until onPostExecute runs
            // the sticker panel finds it empty.
            AppConstants.stickerItems.clear();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Sticker drawables are named s0 ... s391
            int i = 0;
            // StickerFragment.LAST is included, so the loop adds LAST + 1 entries, all unselected.
            while (i <= StickerFragment.LAST) {
                try {
                    items.add(new StickerItem("s" + i, false));
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list is cleared again before the copy, so repeated loads never leave duplicate
            // entries.
            AppConstants.stickerItems.clear();
            AppConstants.stickerItems.addAll(items);
        }
    }

    /**
     * Blurs on a worker thread, then applies the current filter and shows the result on the main
     * thread while the progress dialog blocks the screen.
     */
    public class BlurTask extends AsyncTask<String, Void, Void> {
        int progressState;
        Bitmap blurBitmap;
        Bitmap result;

        public BlurTask(int progressState, Bitmap blurBitmap) {
            this.progressState = progressState;
            this.blurBitmap = blurBitmap;
        }

        @Override
        protected Void doInBackground(String... params) {
            result = ImageSaver.blur(blurBitmap, 1.0f, progressState);
            // blurredBitmap is written from the worker thread, before the result is shown.
            blurredBitmap = result;
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog only if it is not already up, so queued tasks don't open it twice.
            if (!progressDialog.isShowing()) progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The shared GPUImage filter is applied to the blur, so the background keeps the
            // filter chosen in the filter panel.
            backImage.setImageBitmap(gpuImageFilter.getBitmapWithFilterApplied(this.result));
            backImage.invalidate();
            AppConstants.dismissDialog(progressDialog);
        }
    }
}
