/*
 * Builds a photo-blending editor screen: a picked photo is scaled, its edges are softened, and it
 * is laid over a background frame, where overlays, drawable stickers and text stickers can be
 * added before the composed view is captured, saved and passed to a share screen. onCreate wires
 * the toolbar, views, bottom-tab handlers, sticker tabs and text panel in a fixed order, because
 * later steps use views found by earlier ones. The bottom tabs switch which tool strip is visible
 * and recolor the six tab icons through setTabColors. Static fields hold the newest blended layer
 * so onProgressChanged can re-blend it, and picker and crop results come back through
 * onActivityResult, with cropped bitmaps read from MainActivity.selectedBitmap. Sticker choices
 * travel through the shared AppConstants.stickerItems list, which LoadStickersTask refills.
 */
package com.lanvalor.blendmephotomixer.ui.blend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lanvalor.blendmephotomixer.fragment.KeyboardUtils;
import com.lanvalor.blendmephotomixer.fragment.StickerFragment;
import com.lanvalor.blendmephotomixer.model.StickerItem;
import com.lanvalor.blendmephotomixer.multipip.OverlayItem;
import com.lanvalor.blendmephotomixer.stickerview.DrawableSticker;
import com.lanvalor.blendmephotomixer.stickerview.Sticker;
import com.lanvalor.blendmephotomixer.stickerview.StickerView;
import com.lanvalor.blendmephotomixer.stickerview.TextSticker;
import com.lanvalor.blendmephotomixer.ui.MainActivity;
import com.lanvalor.blendmephotomixer.ui.PhotoPickerActivity;
import com.lanvalor.blendmephotomixer.ui.ShareActivity;
import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.lanvalor.blendmephotomixer.util.BitmapLoader;
import com.lanvalor.blendmephotomixer.util.CustomViewPager;
import com.lanvalor.blendmephotomixer.util.ImageSaver;
import com.lanvalor.blendmephotomixer.util.ImageTouchListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the change listener for the border and opacity bars registered in initViews; the
 * overlay bar gets its own listener, and the alpha bar's listener is cleared in setupBlendImage.
 */
public class BlendActivity extends AppCompatActivity implements OnSeekBarChangeListener {
    /**
     * Range is set per layer in setupBlendImage to a third of the bitmap's shorter side, with
     * progress at half of that; a 1080x720 bitmap gives max 240 and progress 120.
     */
    public static SeekBar alphaSeekBar;
    public static SeekBar borderSeekBar;
    /**
     * Scaled bitmap of the newest layer, re-blended by the opacity bar; it stays null until
     * setupBlendImage runs, and the opacity handler checks for that case before blending.
     */
    public static Bitmap sourceBitmap;
    public static SeekBar opacitySeekBar;
    /**
     * Edge-blended view of the newest layer; the border bar changes its image alpha and the
     * opacity bar replaces its bitmap.
     */
    public static ImageView blendImageView;
    ImageView frameImage;
    /**
     * Full-size backgrounds, indexed by the same positions as backgroundThumbs; BackgroundAdapter
     * shows backgroundThumbs[p] and loads backgrounds[p], so both arrays must keep the same length
     * and order (34 entries each). Position 0 opens the gallery instead of being loaded.
     */
    int[] backgrounds = {R.drawable.gallerymainbg, R.drawable.a1, R.drawable.a2, R.drawable.a3,
            R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4,
            R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10, R.drawable.bg11, R.drawable.bg12, R.drawable.bg13, R.drawable.bg14,
            R.drawable.bg15, R.drawable.bg16, R.drawable.bg17, R.drawable.bg18, R.drawable.bg19, R.drawable.bg20, R.drawable.bg21, R.drawable.bg22, R.drawable.bg23, R.drawable.bg24};

    /**
     * Thumbnails shown in the background strip; the length of this array sets the adapter's item
     * count.
     */
    int[] backgroundThumbs = {R.drawable.gallerymainbg, R.drawable.aa1, R.drawable.aa2, R.drawable.aa3,
            R.drawable.aa4, R.drawable.aa5, R.drawable.aa6, R.drawable.aa7, R.drawable.aa8, R.drawable.aa9, R.drawable.sbg1, R.drawable.sbg2, R.drawable.sbg3, R.drawable.sbg4, R.drawable.sbg5, R.drawable.sbg6, R.drawable.sbg7, R.drawable.sbg8, R.drawable.sbg9, R.drawable.sbg10, R.drawable.sbg11, R.drawable.sbg12, R.drawable.sbg13, R.drawable.sbg14, R.drawable.sbg15, R.drawable.sbg16,
            R.drawable.sbg17, R.drawable.sbg18, R.drawable.sbg19, R.drawable.sbg20, R.drawable.sbg21, R.drawable.sbg22,
            R.drawable.sbg23, R.drawable.sbg24};

    LinearLayout photoLayout;
    LinearLayout overlayButton;
    LinearLayout backgroundLayout;
    private ImageView overlayImage;
    RecyclerView backgroundRecycler;
    LinearLayoutManager layoutManager;
    private RecyclerView overlayRecycler;
    Toolbar toolbar;
    RelativeLayout saveLayout;
    LinearLayout backgroundDisplay;
    LinearLayout blendLayout;
    /**
     * Screen size in pixels, read in initViews before any layer is built, because setupBlendImage
     * scales each bitmap to these values.
     */
    int screenWidth;
    LinearLayout stickerButton;
    int screenHeight;
    /**
     * Edge-blend amount of the newest layer; it starts at half the alpha bar's max and is updated
     * by the opacity bar.
     */
    int blendAmount;
    /**
     * Set to 1, 2 or 3 when the background, overlay or text tab is tapped.
     */
    int selectedTool;
    /**
     * Position of the highlighted background thumbnail, stored as a string and parsed in
     * onBindViewHolder; it starts at "1" to match backgrounds[1], which initViews loads into the
     * frame.
     */
    String selectedBackground = "1";
    LinearLayout seekbarDisplay;
    LinearLayout overlayLayout;
    BackgroundAdapter backgroundAdapter;
    private InterstitialAd interstitialAd;
    TextView toolbarTitle;
    /**
     * Alpha of the overlay image on a 0 to 255 scale; it stays -1 until setupOverlaySeekbar reads
     * it from the bar.
     */
    private int overlayAlpha = -1;
    LinearLayout captureLayout;
    /**
     * Written both when an overlay thumbnail is bound and when it is tapped, so after scrolling it
     * holds the last bound item until the next tap.
     */
    private OverlayItem currentOverlay;
    private OverlayAdapter overlayAdapter;
    private String savedImagePath;
    private SeekBar overlaySeekBar;
    private RelativeLayout stickerFullLayout;
    LinearLayout textButton;
    private TextView stickerCount;
    private LinearLayout mainLayout;
    /**
     * Alias of this activity, used as the context inside anonymous classes and for the pager item
     * lists.
     */
    Activity activity = this;
    private StickerView stickerView;
    /**
     * Most recent text sticker created by addTextSticker.
     */
    TextSticker newTextSticker = null;
    private LinearLayout stickerCheck;
    private TextView watermark;
    private LinearLayout textFullLayout;
    private EditText addTextEditText;
    private CustomViewPager textViewPager;
    private InputMethodManager inputMethodManager;
    ViewPager stickerViewPager;
    private SmartTabLayout stickerTabLayout;
    ImageView tabIcon1;
    ImageView tabIcon2;
    ImageView tabIcon3;
    ImageView tabIcon4;
    ImageView tabIcon5;
    ImageView tabIcon6;
    TextView tabText1;
    TextView tabText2;
    TextView tabText3;
    TextView tabText4;
    TextView tabText5;
    TextView tabText6;
    /**
     * Text sticker that addTextSticker updates; null means the next confirmation creates a new
     * sticker. onStickerEdit sets it, while the text tab and the deletion of any text sticker
     * clear it.
     */
    TextSticker currentTextSticker = null;

    /**
     * Looks up the views and puts the screen into its starting state: background strip shown,
     * background tab highlighted, and the frame showing backgrounds[1]. It must run after
     * setContentView and before setupClickListeners, which attaches listeners to the fields set
     * here.
     */
    private void initViews() {
        this.watermark = findViewById(R.id.watermark);
        Typeface watermarkFont = Typeface.createFromAsset(getAssets(), AppConfig.FONT_ASSET_PATH);
        this.watermark.setTypeface(watermarkFont);

        // The static bars are re-bound on every onCreate, so they always point at the views of the
        // newest instance of this screen.
        borderSeekBar = findViewById(R.id.borderSeekbar);
        opacitySeekBar = findViewById(R.id.opacitySeekbar);
        alphaSeekBar = findViewById(R.id.alphaSeekbar);
        // Only the border and opacity bars are routed to onProgressChanged here; the alpha bar
        // gets no listener.
        borderSeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        this.frameImage = findViewById(R.id.frameImage);
        this.saveLayout = findViewById(R.id.relSave);
        this.photoLayout = findViewById(R.id.photoLayout);
        this.backgroundLayout = findViewById(R.id.backgroundLayout);
        this.blendLayout = findViewById(R.id.blendLayout);
        this.seekbarDisplay = findViewById(R.id.seekbarDisplay);
        this.backgroundDisplay = findViewById(R.id.backgroundDisplay);
        this.captureLayout = findViewById(R.id.captureLayout);
        this.overlayButton = findViewById(R.id.btnOverlay);
        this.overlayImage = findViewById(R.id.imageViewOverlay);
        this.backgroundRecycler = findViewById(R.id.recyclerView);
        this.overlayRecycler = findViewById(R.id.recyclerView_overlay);
        this.overlayLayout = findViewById(R.id.overlayll);
        this.overlaySeekBar = findViewById(R.id.seekOverlay);
        // Horizontal layout manager for the background thumbnail strip.
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.textButton = findViewById(R.id.textbtn);
        this.stickerButton = findViewById(R.id.stickerbtn);
        this.backgroundRecycler.setLayoutManager(this.layoutManager);
        this.backgroundDisplay.setVisibility(View.VISIBLE);
        this.seekbarDisplay.setVisibility(View.GONE);
        this.tabIcon1 = findViewById(R.id.imageView1);
        this.tabIcon2 = findViewById(R.id.imageView2);
        this.tabIcon3 = findViewById(R.id.imageView3);
        this.tabIcon4 = findViewById(R.id.imageView4);
        this.tabIcon5 = findViewById(R.id.imageView5);
        this.tabIcon6 = findViewById(R.id.imageView6);
        this.tabText1 = findViewById(R.id.txt1);
        this.tabText2 = findViewById(R.id.txt2);
        this.tabText3 = findViewById(R.id.txt3);
        this.tabText4 = findViewById(R.id.txt4);
        this.tabText5 = findViewById(R.id.txt5);
        this.tabText6 = findViewById(R.id.txt6);
        // Highlights tab 2 to match the background strip made visible just above.
        setTabColors(AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal);
        // Screen metrics are read before setupBlendImage below, because it scales the bitmap to
        // screenWidth and screenHeight; both would still be 0 if this were done after.
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        this.screenHeight = display.heightPixels;
        this.screenWidth = display.widthPixels;
        // A bitmap already chosen on the previous screen becomes the first layer straight away;
        // with none, the screen starts with only the background.
        if (MainActivity.selectedBitmap != null) {
            setupBlendImage(MainActivity.selectedBitmap);
        }
        // The adapter gets the thumbnail array, while taps load from backgrounds through the outer
        // instance.
        this.backgroundAdapter = new BackgroundAdapter(getApplicationContext(), backgroundThumbs);
        this.backgroundRecycler.setAdapter(this.backgroundAdapter);
        // Index 1 is loaded because selectedBackground starts at "1", so the highlighted thumbnail
        // and the frame match.
        Glide.with(getApplicationContext()).load(Integer.valueOf(this.backgrounds[1])).into(this.frameImage);
        stickerFullLayout = findViewById(R.id.stickerFullLayout);
        stickerFullLayout.setVisibility(View.GONE);
        stickerCount = findViewById(R.id.stickerCount);
        mainLayout = findViewById(R.id.mainLayout);
        mainLayout.setVisibility(View.VISIBLE);
        stickerFullLayout = findViewById(R.id.stickerFullLayout);
        stickerFullLayout.setVisibility(View.GONE);
        // The sticker view starts unlocked; onOptionsItemSelected locks it only while capturing.
        stickerView = findViewById(R.id.sticker_view);
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerCheck = findViewById(R.id.stickerCheck);
        addTextEditText = findViewById(R.id.addTxtEditText);
    }

    /**
     * Builds the text-sticker panel: four pages of KeyboardUtils fragments with icon tabs, a page
     * listener that ties the keyboard to page 0, and the sticker listener that opens a tapped text
     * sticker for editing. It relies on stickerView and addTextEditText, which initViews has
     * already found.
     */
    private void setupTextPanel() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        addTextEditText = findViewById(R.id.addTxtEditText);
        textFullLayout = findViewById(R.id.textFullLayout);
        ViewGroup tabTxtLayout = findViewById(R.id.tabTextSticker);
        // The tab layout is inflated into tabTextSticker first, because the pager and tab strip
        // looked up next live inside it.
        tabTxtLayout.addView(LayoutInflater.from(this).inflate(R.layout.viewpager_text_sticker, tabTxtLayout, false));
        textViewPager = findViewById(R.id.viewPagerTextSticker);
        SmartTabLayout textTabLayout = findViewById(R.id.viewpagertextsticker);
        textViewPager.setPagingEnabled(false);
        final LayoutInflater inflater = LayoutInflater.from(textTabLayout.getContext());
        textTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tabView = inflater.inflate(R.layout.custom_tab_text_sticker_layout, container, false);
                ImageView iconView = tabView.findViewById(R.id.imgIcon);
                int icon = 0;
                // Positions 0 to 3 match the four pages added below; a fifth page would reach
                // default and throw.
                switch (position) {
                    case 0:
                        icon = R.drawable.btn_keyboard;
                        break;

                    case 1:
                        icon = R.drawable.btn_font_style;
                        break;

                    case 2:
                        icon = R.drawable.btn_font_color;
                        break;

                    case 3:
                        icon = R.drawable.btn_font_adjust;
                        break;

                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                iconView.setImageResource(icon);
                return tabView;
            }
        });
        // All four pages use the same fragment class, so the tabs are told apart only by position.
        FragmentPagerItems textPages = new FragmentPagerItems(activity);
        textPages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        textPages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        textPages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        textPages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        textViewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), textPages));
        textTabLayout.setViewPager(textViewPager);
        // The panel opens on page 1 so the keyboard stays hidden. The page listener is added after
        // this call, so this initial selection runs neither show nor hide.
        textViewPager.setCurrentItem(1, true);
        // the keyboard is only shown while the first (keyboard) tab is selected
        textViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int pos, float offset, int posOffsetPx) {
            }

            @Override
            public void onPageSelected(int pos) {
                if (pos == 0) {
                    KeyboardUtils.showKeyboard(inputMethodManager, addTextEditText);
                } else {
                    KeyboardUtils.hideKeyboard(inputMethodManager, addTextEditText);
                }
            }
        });
        // Routes text-sticker taps into the text panel, so a later addTextSticker writes the
        // changes back into that same sticker instead of making a new one.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
                // Only text stickers are updated and redrawn on add; drawable stickers need
                // nothing more here.
                if (sticker instanceof TextSticker) {
                    stickerView.updateSticker(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
            }

            @Override
            public void onStickerEdit(Sticker sticker) {
                // Loads the sticker's text, typeface, color and alpha into the edit field, because
                // addTextSticker reads the typeface, color and alpha of an edited sticker back
                // from that field.
                if (sticker instanceof TextSticker) {
                    currentTextSticker = (TextSticker) sticker;
                    textFullLayout.setVisibility(View.VISIBLE);
                    addTextEditText.setText(currentTextSticker.getText().toString());
                    addTextEditText.setTypeface(currentTextSticker.getTypeface());
                    addTextEditText.setTextColor(currentTextSticker.getTextColor());
                    addTextEditText.getPaint().setAlpha(currentTextSticker.getAlpha());
                    // Page 1 is selected so the keyboard is hidden when editing begins.
                    textViewPager.setCurrentItem(1, true);
                }
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                // Any deleted text sticker clears currentTextSticker, even if a different one was
                // being edited, so the next confirmation creates a new sticker.
                if (sticker instanceof TextSticker) {
                    currentTextSticker = null;
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
            }
        });
    }

    /**
     * setSupportActionBar must come before the getSupportActionBar calls, which would otherwise
     * return no action bar.
     */
    private void setupToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbarTitle = this.toolbar.findViewById(R.id.toolbar_title);
        this.toolbarTitle.setText("Blend Me Photo Editor");
    }

    /**
     * Attaches the six bottom-tab handlers and the sticker-confirm handler. Each tab shows at most
     * one of the background, blend and overlay strips, and passes colorSelected to setTabColors at
     * its own position: photo 1, background 2, blend 3, overlay 4, sticker 5, text 6.
     */
    private void setupClickListeners() {
        this.photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundDisplay.setVisibility(View.VISIBLE);
                seekbarDisplay.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                overlaySeekBar.setVisibility(View.GONE);
                // The picker is launched with request code 1; onActivityResult then sends the
                // result to cropping with code 3, and the cropped bitmap becomes a new layer.
                openPhotoPicker();
                setTabColors(AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal);
            }
        });
        this.backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                selectedTool = 1;
                backgroundDisplay.setVisibility(View.VISIBLE);
                seekbarDisplay.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                overlaySeekBar.setVisibility(View.GONE);
                setTabColors(AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal);
            }
        });
        this.blendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundDisplay.setVisibility(View.GONE);
                seekbarDisplay.setVisibility(View.VISIBLE);
                overlayLayout.setVisibility(View.GONE);
                overlaySeekBar.setVisibility(View.GONE);
                setTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal);
            }
        });
        // Shows the overlay strip and bar, then builds a new list of 31 overlay entries and a new
        // adapter on every tap.
        this.overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal);
                backgroundDisplay.setVisibility(View.GONE);
                seekbarDisplay.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.VISIBLE);
                overlaySeekBar.setVisibility(View.VISIBLE);
                List<OverlayItem> items = new ArrayList<>();
                items.add(new OverlayItem(R.drawable.back_1, 30));
                items.add(new OverlayItem(R.drawable.back_2, 16));
                items.add(new OverlayItem(R.drawable.back_3, 15));
                items.add(new OverlayItem(R.drawable.back_4, 15));
                items.add(new OverlayItem(R.drawable.back_5, 15));
                items.add(new OverlayItem(R.drawable.back_6, 36));
                items.add(new OverlayItem(R.drawable.back_7, 56));
                items.add(new OverlayItem(R.drawable.back_8, 124));
                items.add(new OverlayItem(R.drawable.back_9, 55));
                items.add(new OverlayItem(R.drawable.back_10, 30));
                items.add(new OverlayItem(R.drawable.back_11, 16));
                items.add(new OverlayItem(R.drawable.back_12, 15));
                items.add(new OverlayItem(R.drawable.back_13, 15));
                items.add(new OverlayItem(R.drawable.back_14, 19));
                items.add(new OverlayItem(R.drawable.back_15, 30));
                items.add(new OverlayItem(R.drawable.bokeh_1, 124));
                items.add(new OverlayItem(R.drawable.bokeh_2, 55));
                items.add(new OverlayItem(R.drawable.bokeh_3, 30));
                items.add(new OverlayItem(R.drawable.bokeh_4, 16));
                items.add(new OverlayItem(R.drawable.bokeh_5, 15));
                items.add(new OverlayItem(R.drawable.bokeh_6, 15));
                items.add(new OverlayItem(R.drawable.bokeh_7, 19));
                items.add(new OverlayItem(R.drawable.bokeh_8, 30));
                items.add(new OverlayItem(R.drawable.bokeh_9, 16));
                items.add(new OverlayItem(R.drawable.bokeh_10, 15));
                items.add(new OverlayItem(R.drawable.bokeh_11, 15));
                items.add(new OverlayItem(R.drawable.bokeh_12, 19));
                items.add(new OverlayItem(R.drawable.bokeh_13, 30));
                items.add(new OverlayItem(R.drawable.bokeh_14, 16));
                items.add(new OverlayItem(R.drawable.bokeh_15, 15));
                items.add(new OverlayItem(R.drawable.bokeh_16, 15));
                // A fresh adapter replaces the previous one each time, so the overlay strip is
                // rebound from its first item.
                overlayAdapter = new OverlayAdapter(items);
                overlayRecycler.setLayoutManager(new LinearLayoutManager(BlendActivity.this, LinearLayoutManager.HORIZONTAL, false));
                overlayRecycler.setAdapter(overlayAdapter);
                selectedTool = 2;
            }
        });
        this.stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundDisplay.setVisibility(View.GONE);
                seekbarDisplay.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                overlaySeekBar.setVisibility(View.GONE);
                setTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal);
                // The sticker panel replaces the main layout until it is confirmed or dismissed
                // with back.
                showStickerPanel();
            }
        });
        this.textButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                backgroundDisplay.setVisibility(View.GONE);
                seekbarDisplay.setVisibility(View.GONE);
                overlayLayout.setVisibility(View.GONE);
                overlaySeekBar.setVisibility(View.GONE);
                setTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected);
                // The panel opens on whichever page it was last left on; hideTextPanel and
                // addTextSticker both return it to page 1.
                textFullLayout.setVisibility(View.VISIBLE);
                // The keyboard opens on its own only before the first text sticker has been added.
                // The tab always starts a new sticker; a tap on a text sticker edits it.
                if (!StickerView.textStickerAdded) {
                    KeyboardUtils.resetTextInput(addTextEditText, activity);
                }
                currentTextSticker = null;
                selectedTool = 3;
            }
        });
        // Adds a DrawableSticker for each selected entry in the shared list, then closes the
        // panel.
        this.stickerCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Walks the whole shared sticker list. Each selected name must match a drawable
                // resource in this package.
                for (int i = 0; i < AppConstants.stickerItems.size(); i++) {
                    boolean isSelected = AppConstants.stickerItems.get(i).isSelected();
                    if (isSelected) {
                        String stickerName = AppConstants.stickerItems.get(i).getName();
                        int resId = getResources().getIdentifier(stickerName, "drawable", getPackageName());
                        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), resId);
                        stickerView.addSticker(new DrawableSticker(drawable));
                    }
                }
                // hideStickerPanel rebuilds the list with every entry unselected, so the next
                // confirmation adds only stickers picked after the panel is opened again.
                hideStickerPanel();
            }
        });
    }

    /**
     * Runs on every overlay tap. It resets the bar to 127 out of 255, about half opacity, applies
     * that alpha straight away, and replaces the bar's listener each time.
     */
    private void setupOverlaySeekbar() {
        this.overlaySeekBar.setMax(255);
        this.overlaySeekBar.setKeyProgressIncrement(1);
        this.overlaySeekBar.setProgress(127);
        overlayAlpha = overlaySeekBar.getProgress();
        overlayImage.setAlpha(overlayAlpha);
        this.overlaySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads the bar instead of the progress argument; both hold the same 0 to 255
                // value, which ImageView.setAlpha(int) takes directly.
                overlayAlpha = overlaySeekBar.getProgress();
                overlayImage.setAlpha(overlayAlpha);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Inflates the icon tab strip for the sticker panel and sets the provider for its ten icons.
     * The pager adapter is attached later, in showStickerPanel.
     */
    private void setupStickerTabs() {
        ViewGroup tab = findViewById(R.id.tab);
        tab.addView(LayoutInflater.from(this).inflate(R.layout.demo_custom_tab_icons, tab, false));
        stickerViewPager = findViewById(R.id.viewpager);
        stickerTabLayout = findViewById(R.id.viewpagertab);
        final LayoutInflater inflater = LayoutInflater.from(stickerTabLayout.getContext());
        stickerTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                ImageView itemImg = (ImageView) inflater.inflate(R.layout.custom_tab_iconc, container, false);
                // Ten cases for the ten pages that showStickerPanel adds; any other position
                // throws.
                switch (position) {
                    case 0:
                        itemImg.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_a));
                        break;

                    case 1:
                        itemImg.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_b));
                        break;

                    case 2:
                        itemImg.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_c));
                        break;

                    case 3:
                        itemImg.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_d));
                        break;

                    case 4:
                        itemImg.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_e));
                        break;

                    case 5:
                        itemImg.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_f));
                        break;

                    case 6:
                        itemImg.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_g));
                        break;

                    case 7:
                        itemImg.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_h));
                        break;

                    case 8:
                        itemImg.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_i));
                        break;

                    case 9:
                        itemImg.setImageDrawable(getResources().getDrawable(R.drawable.sticker_icon_j));
                        break;

                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return itemImg;
            }
        });
    }

    /**
     * When no ad is ready it calls onAdDismissed directly, so the same follow-up runs whether or
     * not an ad is shown. The listener set in onCreate calls the same method when a shown ad
     * closes.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            onAdDismissed();
        }
    }

    /**
     * Skips the request while one is loading or an ad is already loaded. interstitialAd must
     * already exist, which onCreate ensures by creating it first.
     */
    private void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Request code 1 is handled in onActivityResult, which sends the picked image to cropping.
     */
    private void openPhotoPicker() {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra(AppConstants.keyPickPhoto, true);
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 100 is handled at the top of onActivityResult, where the picked file is decoded
     * into the frame image.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 100);
    }

    private void onAdDismissed() {
    }

    /**
     * Each argument is a color resource id, resolved through ContextCompat and applied as both the
     * icon tint and the label color of the tab at that position. Every caller here passes
     * colorSelected at exactly one position.
     */
    public void setTabColors(int tab1, int tab2, int tab3, int tab4, int tab5, int tab6) {
        this.tabIcon1.setColorFilter(ContextCompat.getColor(getApplicationContext(), tab1));
        this.tabText1.setTextColor(ContextCompat.getColor(getApplicationContext(), tab1));
        this.tabIcon2.setColorFilter(ContextCompat.getColor(getApplicationContext(), tab2));
        this.tabText2.setTextColor(ContextCompat.getColor(getApplicationContext(), tab2));
        this.tabIcon3.setColorFilter(ContextCompat.getColor(getApplicationContext(), tab3));
        this.tabText3.setTextColor(ContextCompat.getColor(getApplicationContext(), tab3));
        this.tabIcon4.setColorFilter(ContextCompat.getColor(getApplicationContext(), tab4));
        this.tabText4.setTextColor(ContextCompat.getColor(getApplicationContext(), tab4));
        this.tabIcon5.setColorFilter(ContextCompat.getColor(getApplicationContext(), tab5));
        this.tabText5.setTextColor(ContextCompat.getColor(getApplicationContext(), tab5));
        this.tabIcon6.setColorFilter(ContextCompat.getColor(getApplicationContext(), tab6));
        this.tabText6.setTextColor(ContextCompat.getColor(getApplicationContext(), tab6));
    }

    /**
     * Adds a new layer to saveLayout and makes it the target of the seek bars. The layer is a
     * touchable RelativeLayout with an invisible copy of the scaled bitmap and an edge-blended
     * copy at alpha 125 of 255. Earlier layers stay on screen but no longer respond to the bars.
     */
    public void setupBlendImage(Bitmap bitmap) {
        // Scaled against the screen size read in initViews; the blend range below is taken from
        // the scaled size.
        bitmap = BitmapLoader.scaleBitmap(bitmap, this.screenWidth, this.screenHeight);
        RelativeLayout v = new RelativeLayout(getApplicationContext());
        final ImageView image = new ImageView(getApplicationContext());
        image.setImageBitmap(bitmap);
        // INVISIBLE, unlike GONE, still counts in layout, so the unblended image's size shapes the
        // wrapper while only the blended copy is drawn.
        image.setVisibility(View.INVISIBLE);
        v.addView(image);
        final ImageView borderImage = new ImageView(getApplicationContext());
        // The listener is removed so that the setMax and setProgress calls below fire no callback.
        alphaSeekBar.setOnSeekBarChangeListener(null);
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        try {
            // The shorter side sets the range: a 720x1080 bitmap goes to the width branch with max
            // 240, progress 120 and blendAmount 120. A square uses the width, which gives the same
            // numbers.
            if (imageHeight < imageWidth) {
                alphaSeekBar.setMax(imageHeight / 3);
                alphaSeekBar.setProgress((imageHeight / 3) / 2);
                blendAmount = (imageHeight / 3) / 2;
            } else if (imageWidth < imageHeight) {
                alphaSeekBar.setMax(imageWidth / 3);
                alphaSeekBar.setProgress((imageWidth / 3) / 2);
                blendAmount = (imageWidth / 3) / 2;
            } else {
                alphaSeekBar.setMax(imageWidth / 3);
                alphaSeekBar.setProgress((imageWidth / 3) / 2);
                blendAmount = (imageWidth / 3) / 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The starting blend amount is also stored as text in the content description, as the
        // opacity handler does on each change.
        borderImage.setImageBitmap(BitmapLoader.blendEdges(bitmap, blendAmount));
        borderImage.setContentDescription("" + blendAmount);

        // Up to API 16 the int setAlpha is used; newer versions use setImageAlpha. Both take 0 to
        // 255, so 125 is just under half.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            borderImage.setAlpha(125);
        } else {
            borderImage.setImageAlpha(125);
        }
        v.addView(borderImage);
        // Each layer gets its own touch listener instance on the wrapper, so the invisible and
        // blended images move together.
        v.setOnTouchListener(new ImageTouchListener());
        saveLayout.addView(v);
        // The static references always point at the newest layer. Any later call to this method
        // moves the seek bars' effect to the new layer.
        blendImageView = borderImage;
        sourceBitmap = bitmap;
    }

    /**
     * Confirms the text panel. With non-empty text it either updates currentTextSticker or creates
     * a new text sticker, building its background from the KeyboardUtils settings; in every case
     * it then closes the panel. Caught errors are logged, and the sticker keeps whatever was set
     * before the failure.
     */
    public void addTextSticker(View view) {
        // viewBG is sized to the edit field's measured size so the textured background drawn from
        // it fits the text area; it goes back to WRAP_CONTENT once the sticker work is done.
        final View viewBG = findViewById(R.id.viewBG);
        final String text = addTextEditText.getText().toString();
        int width = addTextEditText.getMeasuredWidth();
        int height = addTextEditText.getMeasuredHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewBG.getLayoutParams();
        params.height = height;
        params.width = width;
        viewBG.setLayoutParams(params);
        viewBG.requestLayout();
        // With empty text nothing is created or changed, but the panel below still closes.
        if (!addTextEditText.getText().toString().equals("")) {
            try {
                try {
                    // The edit branch copies typeface and color from the edit field, which
                    // onStickerEdit and the panel pages set, whereas the new-sticker branch takes
                    // them from KeyboardUtils.
                    if (currentTextSticker != null) {
                        currentTextSticker.setText(text);
                        currentTextSticker.setTypeface(addTextEditText.getTypeface());
                        currentTextSticker.setTextColor(addTextEditText.getCurrentTextColor());
                        // The transparent drawable is used when backgrounds are off, and also
                        // stays in place when building the background fails.
                        Drawable background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
                        if (KeyboardUtils.backgroundEnabled) {
                            // Type 0 treats backgroundColorOrTexture as a color: stroke_rect is tinted with
                            // it, using the same value as both multiply and add. Any other type
                            // treats backgroundColorOrTexture as a drawable resource id to tile.
                            if (KeyboardUtils.backgroundType == 0) {
                                try {
                                    Drawable strokeDrawable = activity.getResources().getDrawable(R.drawable.stroke_rect);
                                    strokeDrawable.setColorFilter(new LightingColorFilter(KeyboardUtils.backgroundColorOrTexture, KeyboardUtils.backgroundColorOrTexture));
                                    // A drawable with no intrinsic size reports -1, so each side
                                    // is raised to at least 1 to give createBitmap positive sizes;
                                    // the small bitmap is then stretched to the text area.
                                    int strokeWidth = strokeDrawable.getIntrinsicWidth();
                                    strokeWidth = strokeWidth > 0 ? strokeWidth : 1;
                                    int strokeHeight = strokeDrawable.getIntrinsicHeight();
                                    strokeHeight = strokeHeight > 0 ? strokeHeight : 1;
                                    Bitmap strokeBitmap = Bitmap.createBitmap(strokeWidth, strokeHeight, Bitmap.Config.ARGB_8888);
                                    Canvas strokeCanvas = new Canvas(strokeBitmap);
                                    strokeDrawable.setBounds(0, 0, strokeCanvas.getWidth(), strokeCanvas.getHeight());
                                    strokeDrawable.draw(strokeCanvas);
                                    // If the edit field has not been measured, width or height is
                                    // 0 and createScaledBitmap throws IllegalArgumentException;
                                    // the inner catch does not handle it, so the middle catch
                                    // skips the rest of this branch.
                                    background = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(strokeBitmap, width, height, true));
                                    // Converts percent to the 0 to 255 drawable scale; an opacity
                                    // of 40 gives round(0.4 × 255) = 102.
                                    background.setAlpha(Math.round((KeyboardUtils.backgroundOpacity / 100.0f) * 255));//100% to 255
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // For any other type, the decoded resource is tiled as
                                    // viewBG's background, and viewBG is then drawn into a width x
                                    // height bitmap, so the texture repeats across the text area
                                    // instead of stretching.
                                    BitmapDrawable srcDraw = new BitmapDrawable(this.getResources(),
                                            BitmapFactory.decodeResource(getResources(), KeyboardUtils.backgroundColorOrTexture));
                                    srcDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                    viewBG.setBackgroundDrawable(srcDraw);
                                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(bitmap);
                                    // Re-applies viewBG's current bounds so the draw into the
                                    // canvas uses the size requested above.
                                    viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                                    viewBG.draw(canvas);
                                    background = new BitmapDrawable(this.getResources(), bitmap);
                                    background.setAlpha(Math.round((KeyboardUtils.backgroundOpacity / 100.0f) * 255));//100% to 255
                                } catch (OutOfMemoryError |
                                        ArrayIndexOutOfBoundsException |
                                        ActivityNotFoundException |
                                        Resources.NotFoundException |
                                        NullPointerException |
                                        StackOverflowError |
                                        IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Set even when building failed, so the sticker falls back to the
                        // transparent drawable.
                        this.currentTextSticker.setDrawable(background);
                        this.currentTextSticker.setShadowLayer(KeyboardUtils.shadowRadius, KeyboardUtils.shadowDx, KeyboardUtils.shadowDy, KeyboardUtils.shadowColor);
                        // Alpha comes from the edit field's paint, which onStickerEdit loaded from
                        // the sticker.
                        this.currentTextSticker.setAlpha(addTextEditText.getPaint().getAlpha());
                        this.currentTextSticker.resizeText();
                        stickerView.invalidate();
                    } else {
                        Drawable background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);
                        if (KeyboardUtils.backgroundEnabled) {
                            // Both branches assign alpha before it is applied below.
                            int alpha;
                            if (KeyboardUtils.backgroundType == 0) {
                                Drawable strokeDrawable = activity.getResources().getDrawable(R.drawable.stroke_rect);
                                strokeDrawable.setColorFilter(new LightingColorFilter(KeyboardUtils.backgroundColorOrTexture, KeyboardUtils.backgroundColorOrTexture));
                                int strokeWidth = strokeDrawable.getIntrinsicWidth();
                                strokeWidth = strokeWidth > 0 ? strokeWidth : 1;
                                int strokeHeight = strokeDrawable.getIntrinsicHeight();
                                strokeHeight = strokeHeight > 0 ? strokeHeight : 1;
                                Bitmap strokeBitmap = Bitmap.createBitmap(strokeWidth, strokeHeight, Bitmap.Config.ARGB_8888);
                                Canvas strokeCanvas = new Canvas(strokeBitmap);
                                strokeDrawable.setBounds(0, 0, strokeCanvas.getWidth(), strokeCanvas.getHeight());
                                strokeDrawable.draw(strokeCanvas);
                                background = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(strokeBitmap, width, height, true));
                                alpha = Math.round((KeyboardUtils.backgroundOpacity / 100.0f) * 255);//100% to 255
                            } else {
                                BitmapDrawable srcDraw = new BitmapDrawable(this.getResources(),
                                        BitmapFactory.decodeResource(getResources(), KeyboardUtils.backgroundColorOrTexture));
                                srcDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                viewBG.setBackgroundDrawable(srcDraw);
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                viewBG.layout(viewBG.getLeft(), viewBG.getTop(), viewBG.getRight(), viewBG.getBottom());
                                viewBG.draw(canvas);
                                background = new BitmapDrawable(this.getResources(), bitmap);
                                alpha = Math.round((KeyboardUtils.backgroundOpacity / 100.0f) * 255);//100% to 255
                            }
                            background.setAlpha(alpha);
                        }
                        newTextSticker = new TextSticker(getApplicationContext());
                        newTextSticker.setDrawable(background);
                        newTextSticker.setText(text);
                        newTextSticker.resizeText();
                        // The sticker is added before its typeface, shadow, color and alpha are
                        // set; the invalidate at the end redraws it with the final values.
                        stickerView.addSticker(newTextSticker);
                        // Becoming current means further confirmations update this sticker, until
                        // the text tab or a text-sticker deletion clears it.
                        this.currentTextSticker = newTextSticker;
                        if (KeyboardUtils.textTypeface != null) {
                            try {
                                this.currentTextSticker.setTypeface(KeyboardUtils.textTypeface);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        this.currentTextSticker.setShadowLayer(KeyboardUtils.shadowRadius, KeyboardUtils.shadowDx, KeyboardUtils.shadowDy, KeyboardUtils.shadowColor);
                        // Only color type 0 applies KeyboardUtils.textColor here; other types
                        // leave the sticker's own default color.
                        if (KeyboardUtils.textColorType == 0) {
                            try {
                                this.currentTextSticker.setTextColor(KeyboardUtils.textColor);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Text opacity percent on the 0 to 255 scale: 100 gives 255 and 50 gives
                        // round(127.5) = 128.
                        this.currentTextSticker.setAlpha(Math.round((KeyboardUtils.textOpacity / 100.0f) * 255));//100% to 255
                        stickerView.invalidate();
                    }
                } catch (OutOfMemoryError |
                        ArrayIndexOutOfBoundsException |
                        ActivityNotFoundException |
                        Resources.NotFoundException |
                        NullPointerException |
                        StackOverflowError |
                        IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Placed after the inner try, so the flag is set even if creating the sticker
                // failed; from then on the text tab no longer resets the input on its own.
                StickerView.textStickerAdded = true;
                // WRAP_CONTENT undoes the sizing done at the start of this method.
                viewBG.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                viewBG.requestLayout();
            } catch (OutOfMemoryError |
                    ArrayIndexOutOfBoundsException |
                    ActivityNotFoundException |
                    Resources.NotFoundException |
                    NullPointerException |
                    StackOverflowError |
                    IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Closes the panel, hides the keyboard only if the keyboard page is showing, and returns
        // to page 1 so the panel reopens with the keyboard hidden.
        if (textFullLayout.getVisibility() == View.VISIBLE) {
            try {
                textFullLayout.setVisibility(View.GONE);
                if (textViewPager.getCurrentItem() == 0) {
                    KeyboardUtils.hideKeyboard(inputMethodManager, addTextEditText);
                }
                textViewPager.setCurrentItem(1);
            } catch (OutOfMemoryError |
                    ArrayIndexOutOfBoundsException |
                    ActivityNotFoundException |
                    Resources.NotFoundException |
                    NullPointerException |
                    StackOverflowError |
                    IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the given text in the selected-sticker counter; hideStickerPanel resets it to "0".
     */
    public void setStickerCount(String count) {
        stickerCount.setText(count);
    }

    /**
     * Two separate steps: request 100 sets a gallery image as the frame, then any RESULT_OK result
     * goes through the picker-and-crop chain. Requests 1 and 6 send the returned image to crop
     * with codes 3 and 5. Code 3 adds a blend layer and code 5 replaces the frame image, both with
     * the bitmap read from MainActivity.selectedBitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 100 && resultCode == RESULT_OK && null != intent) {
            try {
                Uri selectedImage = intent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // If the query returns no cursor, moveToFirst throws NullPointerException, and so
                // does close in finally; the multi-catch logs it and the frame keeps its image.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath;
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                // decodeFile returns null for a file it cannot decode, and setting null clears the
                // frame image.
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                this.frameImage.setImageBitmap(bitmap);
            } catch (OutOfMemoryError |
                    ArrayIndexOutOfBoundsException |
                    ActivityNotFoundException |
                    Resources.NotFoundException |
                    NullPointerException |
                    StackOverflowError |
                    IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            try {
                switch (requestCode) {
                    case 1:
                        // The picker's Uri is turned into a file path for the crop screen.
                        Intent cropAct = new Intent(BlendActivity.this, CropActivity.class);
                        cropAct.putExtra(AppConstants.keyImagePath,
                                BitmapLoader.getPath(intent.getData(), getApplicationContext()));
                        startActivityForResult(cropAct, 3);
                        break;

                    case 3:
                        if (resultCode == RESULT_OK && MainActivity.selectedBitmap != null) {
                            this.setupBlendImage(MainActivity.selectedBitmap);
                            break;
                        }
                        // without a bitmap, handled like request 5

                    case 5:
                        if (resultCode == RESULT_OK && MainActivity.selectedBitmap != null) {
                            // The background resource is cleared so only the cropped bitmap shows
                            // in the frame.
                            this.frameImage.setBackgroundResource(0);
                            this.frameImage.setImageBitmap(MainActivity.selectedBitmap);
                            // saveLayout takes the frame view's size at the time of the call, so
                            // layers are positioned within that area.
                            saveLayout.setLayoutParams(new LinearLayout.LayoutParams(this.frameImage.getWidth(), this.frameImage.getHeight()));
                            break;
                        }
                        // without a bitmap, the image is cropped again

                    case 6:
                        Intent openCropPanelIntent = new Intent(BlendActivity.this, CropActivity.class);
                        openCropPanelIntent.putExtra(AppConstants.keyImagePath,
                                BitmapLoader.getPath(intent.getData(), getApplicationContext()));
                        startActivityForResult(openCropPanelIntent, 5);
                        break;

                    default:
                        break;
                }
                // Sits inside the RESULT_OK block, so the superclass sees only successful results.
                super.onActivityResult(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back first closes whichever full-screen panel is open; only when both are hidden does it ask
     * before leaving. The dialog cannot be dismissed by tapping outside it.
     */
    @Override
    public void onBackPressed() {
        if (stickerFullLayout.getVisibility() == View.GONE && textFullLayout.getVisibility() == View.GONE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to exit without save changes?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BlendActivity.this.finish();
                    // Slide-out-right transition for leaving this screen.
                    BlendActivity.this.overridePendingTransition(R.anim.anim_slide_in_right,
                            R.anim.anim_slide_out_right);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else if (stickerFullLayout.getVisibility() == View.VISIBLE) {
            hideStickerPanel();
        } else if (textFullLayout.getVisibility() == View.VISIBLE) {
            hideTextPanel();
        }
    }

    /**
     * Order matters: views must be found before listeners and panels use them, the static text
     * flag is reset before the text panel is set up, and interstitialAd is created before
     * loadInterstitialAd uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blend);
        setupToolbar();
        initViews();
        setupClickListeners();
        setupStickerTabs();
        // The flag is static, so it is reset for each new screen; until the first text sticker is
        // added, the text tab resets the input.
        StickerView.textStickerAdded = false;
        // Fills the shared sticker list before the sticker panel can be opened.
        new LoadStickersTask().execute();
        setupTextPanel();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                onAdDismissed();
            }
        });
        loadInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home acts like back; "done" captures captureLayout, scales small captures, saves the result,
     * opens the share screen and then tries to show an ad. Other items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id != R.id.menu_done) {
            return false;
        }
        // The sticker view is locked during the capture and unlocked again afterwards.
        if (!stickerView.isLocked()) {
            stickerView.setLocked(true);
        }
        captureLayout.setDrawingCacheEnabled(true);
        Bitmap capture = captureLayout.getDrawingCache();
        // Ratio of width to height, used to keep the shape when resizing below.
        float aspectRatio = (float) capture.getWidth() / capture.getHeight();
        int finalWidth = capture.getWidth();
        int finalHeight = capture.getHeight();
        // small captures are scaled up so that the shorter side is 1000 px wide
        if (capture.getWidth() >= 1000) {
            finalWidth = capture.getWidth();
            finalHeight = capture.getHeight();
        } else if (capture.getWidth() < capture.getHeight()) {
            finalWidth = Math.round(1000 * aspectRatio);
            finalHeight = 1000;
        } else {
            finalWidth = 1000;
            finalHeight = Math.round(1000 / aspectRatio);
        }
        // Separate x and y factors; in the kept-size case both are 1.
        float scaleWidth = ((float) finalWidth) / capture.getWidth();
        float scaleHeight = ((float) finalHeight) / capture.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resized = Bitmap.createBitmap(capture, 0, 0, capture.getWidth(), capture.getHeight(), matrix, true);
        // The path returned by ImageSaver is passed to the share screen under keySavedPath.
        savedImagePath = ImageSaver.saveImage(activity, resized, getResources().getString(R.string.save_image_name1));
        Intent shareIntent = new Intent(activity, ShareActivity.class);
        shareIntent.putExtra(AppConstants.keySavedPath, savedImagePath);
        startActivity(shareIntent);
        // The ad is requested after the share screen is started; when none is loaded,
        // onAdDismissed runs at once.
        showInterstitialAd();
        if (stickerView.isLocked()) {
            stickerView.setLocked(false);
        }
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        return true;
    }

    /**
     * Hides the keyboard when leaving while the keyboard page is showing; onResume shows it again
     * in the same case.
     */
    @Override
    protected void onPause() {
        if (textFullLayout.getVisibility() == View.VISIBLE && textViewPager.getCurrentItem() == 0) {
            try {
                KeyboardUtils.hideKeyboard(inputMethodManager, addTextEditText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    /**
     * Handles the border and opacity bars. Border progress sets the image alpha of blendImageView
     * in reverse, and opacity progress is passed to BitmapLoader.blendEdges as the blend amount.
     */
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        switch (seekbar.getId()) {
            case R.id.borderSeekbar:
                // Reversed so that an empty bar gives full alpha equal to the bar's max and a full
                // bar gives 0.
                progress = borderSeekBar.getMax() - progress;
                try {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                        blendImageView.setAlpha(progress);
                    } else {
                        blendImageView.setImageAlpha(progress);
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // on failure the inverted progress goes on to the opacity handling

            case R.id.opacitySeekbar:
                try {
                    // Zero is raised to a blend amount of 1 and does not check sourceBitmap; other
                    // values blend by the progress itself, so progress 80 calls
                    // blendEdges(sourceBitmap, 80) and stores "80".
                    if (progress == 0) {
                        blendImageView.setImageBitmap(BitmapLoader.blendEdges(sourceBitmap, 1));
                        blendImageView.setContentDescription("1");
                        blendAmount = 1;
                    } else {
                        // Until a layer is added or touched, the blend bar is disabled and a toast
                        // asks for a touch on the image, so no blend is computed from a null source.
                        if (sourceBitmap != null) {
                            // Re-enabled on each change that finds a source bitmap.
                            opacitySeekBar.setEnabled(true);
                            blendImageView.setImageBitmap(BitmapLoader.blendEdges(sourceBitmap, progress));
                            blendImageView.setContentDescription("" + progress);
                            blendAmount = progress;
                        } else {
                            opacitySeekBar.setEnabled(false);
                            Toast.makeText(getApplicationContext(), "Please touch on image first.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows the keyboard again when the text panel was left open on the keyboard page, matching
     * onPause.
     */
    @Override
    protected void onResume() {
        if (textFullLayout.getVisibility() == View.VISIBLE && textViewPager.getCurrentItem() == 0) {
            try {
                KeyboardUtils.showKeyboard(inputMethodManager, addTextEditText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) { }

    /**
     * Opens the sticker panel over the main layout and attaches a new adapter with ten
     * StickerFragment pages, one per tab icon set up in setupStickerTabs.
     */
    public void showStickerPanel() {
        stickerFullLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        FragmentPagerItems stickerPages = new FragmentPagerItems(activity);
        stickerPages.add(FragmentPagerItem.of("Fragment_Sticker1", StickerFragment.class));
        stickerPages.add(FragmentPagerItem.of("Fragment_Sticker2", StickerFragment.class));
        stickerPages.add(FragmentPagerItem.of("Fragment_Sticker3", StickerFragment.class));
        stickerPages.add(FragmentPagerItem.of("Fragment_Sticker4", StickerFragment.class));
        stickerPages.add(FragmentPagerItem.of("Fragment_Sticker5", StickerFragment.class));
        stickerPages.add(FragmentPagerItem.of("Fragment_Sticker6", StickerFragment.class));
        stickerPages.add(FragmentPagerItem.of("Fragment_Sticker7", StickerFragment.class));
        stickerPages.add(FragmentPagerItem.of("Fragment_Sticker8", StickerFragment.class));
        stickerPages.add(FragmentPagerItem.of("Fragment_Sticker9", StickerFragment.class));
        stickerPages.add(FragmentPagerItem.of("Fragment_Sticker10", StickerFragment.class));
        stickerViewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), stickerPages));
        stickerTabLayout.setViewPager(stickerViewPager);
    }

    /**
     * Closes the panel, zeroes the on-screen counter and the shared count, and starts
     * LoadStickersTask again, so earlier selections are dropped.
     */
    public void hideStickerPanel() {
        stickerFullLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        stickerCount.setText("0");
        AppConstants.selectedStickerCount = 0;
        new LoadStickersTask().execute();
    }

    /**
     * Closes the text panel without touching any sticker, hiding the keyboard only when its page
     * is showing, and returns to page 1.
     */
    public void hideTextPanel() {
        if (textViewPager.getCurrentItem() == 0) {
            KeyboardUtils.hideKeyboard(inputMethodManager, addTextEditText);
        }
        textFullLayout.setVisibility(View.GONE);
        textViewPager.setCurrentItem(1, true);
    }

    /**
     * Fills the shared list with 392 unselected entries named s0 to s391. onPreExecute clears the
     * list on the main thread before the background fill starts; the entries are made on the
     * worker thread and handed to the list on the main thread, where the panel reads it.
     */
    public class LoadStickersTask extends AsyncTask<String, Void, Void> {
        /**
         * Filled on the worker thread and copied to the shared list only in onPostExecute, on the
         * main thread.
         */
        ArrayList<StickerItem> items = new ArrayList<>();

        @Override
        protected Void doInBackground(String... strings) {
            int i = 0;
            // The bound is inclusive, so StickerFragment.LAST + 1 entries are made.
            while (i <= StickerFragment.LAST) {
                try {
                    String name = "s" + i;
                    items.add(new StickerItem(name, false));
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared again so anything put in the list since onPreExecute is replaced.
            AppConstants.stickerItems.clear();
            AppConstants.stickerItems.addAll(items);
        }

        @Override
        protected void onPreExecute() {
            AppConstants.stickerItems.clear();
            super.onPreExecute();
        }
    }

    /**
     * Horizontal strip of overlay thumbnails; tapping one loads that overlay into overlayImage
     * with Glide and resets the overlay bar.
     */
    public class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {
        private List<OverlayItem> overlayEntries;

        public OverlayAdapter(List<OverlayItem> overlayEntries) {
            this.overlayEntries = overlayEntries;
        }

        @Override
        public int getItemCount() {
            // Size of the list given to the constructor; the overlay tab builds a new list and
            // adapter on each tap.
            return this.overlayEntries.size();
        }

        @Override
        public void onBindViewHolder(OverlayViewHolder holder, final int position) {
            // Binding also writes currentOverlay, which is why it tracks the last bound item until
            // a tap.
            currentOverlay = this.overlayEntries.get(position);
            Glide.with(BlendActivity.this)
                    .load(Integer.valueOf(currentOverlay.drawableId))
                    .into(holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time to pick the tapped entry.
                    currentOverlay = overlayEntries.get(position);
                    Glide.with(BlendActivity.this)
                            .load(Integer.valueOf(currentOverlay.drawableId))
                            .into(overlayImage);
                    // Resets the overlay alpha to the bar's midpoint for each newly chosen
                    // overlay.
                    setupOverlaySeekbar();
                }
            });
        }

        @Override
        public OverlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each thumbnail uses the stickerstyle item layout, reading its image from
            // myimgSticker.
            return new OverlayViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stickerstyle, parent, false));
        }

        public class OverlayViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public OverlayViewHolder(View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.myimgSticker);
            }
        }
    }

    /**
     * Strip of background thumbnails with a visible border on the selected position. Tapping
     * position 0 opens the gallery; any other position loads backgrounds[position] into
     * frameImage. Either way the selection moves and every item is rebound.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
        int[] drawableIds;
        Context context;

        public BackgroundAdapter(Context applicationContext, int[] drawableIds) {
            this.drawableIds = drawableIds;
            this.context = applicationContext;
        }

        @Override
        public int getItemCount() {
            // Length of the thumbnail array; positions also index backgrounds, so the two arrays
            // must be the same length.
            return drawableIds.length;
        }

        @Override
        public void onBindViewHolder(BackgroundViewHolder holder, final int position) {
            try {
                if (selectedBackground.equals("")) {
                    holder.border.setBackground(getResources().getDrawable(R.drawable.stroke_invisible));
                } else {
                    // Positions are stored with String.valueOf, so parseInt gets a number; only
                    // the item at that position gets the visible border.
                    int selVal = Integer.parseInt(selectedBackground);
                    if (position == selVal) {
                        holder.border.setBackground(getResources().getDrawable(R.drawable.stroke_visible));
                    } else {
                        holder.border.setBackground(getResources().getDrawable(R.drawable.stroke_invisible));
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            holder.image.setImageResource(this.drawableIds[position]);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Position 0 starts the gallery picker, and the highlight moves to 0 even
                        // before an image is picked.
                        if (position == 0) {
                            openGallery();
                        } else {
                            Glide
                                    .with(getApplicationContext())
                                    .load(Integer.valueOf(backgrounds[position]))
                                    .into(frameImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    selectedBackground = String.valueOf(position);
                    // Rebinds every item so the old highlight is removed and the new one drawn.
                    BackgroundAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates from the context passed to the constructor, which initViews gives as the
            // application context.
            return new BackgroundViewHolder(LayoutInflater.from(this.context)
                    .inflate(R.layout.adapter_background, parent, false));
        }

        public class BackgroundViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            RelativeLayout border;

            /**
             * image shows the thumbnail and border carries the selection stroke set in
             * onBindViewHolder.
             */
            public BackgroundViewHolder(View itemView) {
                super(itemView);
                this.image = itemView.findViewById(R.id.imageView);
                this.border = itemView.findViewById(R.id.border);
            }
        }
    }
}
