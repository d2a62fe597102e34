/*
 * Lets the user build a mirrored picture from one photo, given by path in the "selectedImg" extra,
 * and then decorate it and export it. The mirror tab fills a two-view pane or a four-view grid
 * with plain and flipped copies. The 3D tab fills up to four shape views under a shape overlay.
 * The filter tab runs a GPU filter, and the sticker and text panels add drawable and text stickers
 * to a StickerView. "Next" captures captureLayout, saves it and opens ShareActivity. Working state
 * is shared through fields: currentBitmap is the image that the apply methods read and sometimes
 * swap for a flipped copy, filteredBitmap holds the last filter result, and shapeStyle and
 * selectedShape tell the touch listeners how to keep copies aligned. onCreate must find the views
 * in initViews before setupClickListeners attaches listeners to them.
 */
package com.lanvalor.blendmephotomixer.ui.mirror;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.lanvalor.blendmephotomixer.adapter.FilterAdapter;
import com.lanvalor.blendmephotomixer.adapter.MirrorShapeAdapter;
import com.lanvalor.blendmephotomixer.fragment.KeyboardUtils;
import com.lanvalor.blendmephotomixer.fragment.StickerFragment;
import com.lanvalor.blendmephotomixer.model.FilterItem;
import com.lanvalor.blendmephotomixer.model.Mirror3DItem;
import com.lanvalor.blendmephotomixer.model.MirrorItem;
import com.lanvalor.blendmephotomixer.model.StickerItem;
import com.lanvalor.blendmephotomixer.multipip.TouchImageView;
import com.lanvalor.blendmephotomixer.stickerview.DrawableSticker;
import com.lanvalor.blendmephotomixer.stickerview.Sticker;
import com.lanvalor.blendmephotomixer.stickerview.StickerView;
import com.lanvalor.blendmephotomixer.stickerview.TextSticker;
import com.lanvalor.blendmephotomixer.ui.ShareActivity;
import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.lanvalor.blendmephotomixer.util.BitmapLoader;
import com.lanvalor.blendmephotomixer.util.CustomViewPager;
import com.lanvalor.blendmephotomixer.util.DataProvider;
import com.lanvalor.blendmephotomixer.util.ImageSaver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MirrorActivity extends AppCompatActivity implements MirrorShapeAdapter.OnMirrorItemSelectedListener, FilterAdapter.OnFilterSelectedListener {

    /**
     * Static mode flag. The mirror, sticker and filter tabs set it to 1, 3 and 5.
     */
    public static int editMode;
    Activity activity = this;
    Toolbar toolbar;
    TextView toolbarTitle, filterLabel, stickerTabLabel, txt3DLabel, mirrorLabel, textTabLabel, stickerCountText;
    ImageView iconMirror, icon3DMirror, iconText, iconSticker, iconFilter,shapeImage;
    LinearLayout captureLayout,btnFilter, filterLayout, btnSticker, btn3DMirror, btnText, btnMirror, mirror3DLayout,shapeLayout;
    LinearLayout mirrorLayout, mainFrame, mainLayoutAlt, topLayer,stickerCross,stickerCheck;
    TextView nextButton;
    /**
     * Becomes 1 once any 3D shape thumbnail has been tapped. After that, opening the 3D tab also
     * hides mainFrame so the two-view mirror pane does not show under the shapes.
     */
    int usingShapeMode = 0;
    /**
     * 0 while the mirror tab is active and 1 after the 3D tab is opened. The filter tab leaves it
     * unchanged, so the delayed filter callback redraws the mirror views only when the last of
     * these two tabs used was the mirror tab.
     */
    int toolTab = 0;
    /**
     * Mirror mode last passed to applyMirrorStyle, or 0 for a single unmirrored view. The two-view
     * move listeners skip syncing when it is 0, and the grid listeners pass it to syncGridWith.
     */
    int shapeStyle = 0;
    /**
     * 0 when the two-view pane mainFrame is in use, 1 when the four-view grid mainLayoutAlt is in
     * use. btnMirror uses it to restore the right pane when returning from the 3D tab.
     */
    int layoutMode = 0;
    /**
     * Index into mirrorItems of the last chosen mirror style. onFilterSelected re-applies it so
     * the mirror views pick up the filtered image.
     */
    int selectedIndex = 0;
    ArrayList<FilterItem> filterItems = new ArrayList<>();
    RecyclerView mirrorRecycler, filterRecycler,mirror3DRecycler;
    MirrorShapeAdapter mirrorAdapter;
    LinearLayout.LayoutParams photoLayoutParams;
    GPUImageView gpuImageView;
    String selectedImagePath, savedImagePath;
    /**
     * Null until a filter has been rendered once. While it is non-null, onMirrorItemSelected
     * starts from it instead of the image reloaded from disk.
     */
    Bitmap filteredBitmap;
    /**
     * True until the first successful opening of the 3D tab. That opening applies filter 0 once so
     * that filteredBitmap exists.
     */
    boolean initialTabPending = true;
    ViewPager viewPager;
    SmartTabLayout viewPagerTab;
    /**
     * Working image for the apply methods. Several mirror modes replace it with a flipped copy, so
     * code reading it later sees that flipped version until onMirrorItemSelected or a 3D thumbnail
     * tap reloads it.
     */
    Bitmap currentBitmap;
    Mirror3DAdapter shapeAdapter;
    /**
     * Filled once by the global layout listener in onCreate. The first two are the top layer size
     * in dp, and the last two are the square capture size in dp.
     */
    int widthDp, heightDp, squareWidthDp, squareHeightDp;
    LinearLayout mainLayout;
    RelativeLayout stickerFullLayout;
    StickerView stickerView;
    /**
     * selectedSticker is the text sticker that the next addTextSticker call edits. When it is
     * null, that call creates and adds a new sticker instead.
     */
    TextSticker newTextSticker, selectedSticker = null;
    EditText textInput;
    LinearLayout textFullLayout;
    InputMethodManager inputMethodManager;
    CustomViewPager textViewPager;
    TouchImageView shapeView1, shapeView2, photoView1, photoView2;
    private TouchImageView shapeView3, shapeView4;
    /**
     * Grid views for the four-view mirror layout, filled from photoViewIds in the same order.
     * Index i is passed to syncGridWith as i + 3.
     */
    TouchImageView[] photoViews = new TouchImageView[4];
    ArrayList<MirrorItem> mirrorItems = new ArrayList<>();
    int[] photoViewIds = new int[]{R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6};
    ArrayList<Mirror3DItem> shapeItems = new ArrayList<>();
    /**
     * Adapter position of the chosen 3D item as a string, or "" when none is chosen.
     * Mirror3DAdapter parses it to decide which row shows its border.
     */
    String selectedPosition = "";
    /**
     * 0 for two-view 3D shapes, otherwise the mirror mode of the four-view shape. The shapeView1
     * and shapeView2 listeners sync all the other views only when it is non-zero.
     */
    int selectedShape = 0;
    private InterstitialAd interstitialAd;

    /**
     * Installs the layout's toolbar as the action bar with an up arrow and an empty built-in
     * title, and puts the screen name in the toolbar's own title view. The up arrow reaches
     * onOptionsItemSelected, which routes it through onBackPressed.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_btn_selector);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Mirror Photo");
    }

    private void setupClickListeners() {
        // Export handler. It captures captureLayout at its on-screen pixel size, resizes the
        // capture, saves it, and starts ShareActivity with the saved path under
        // AppConstants.keySavedPath.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sticker view is locked for the capture. It is unlocked again at the end of
                // the handler if it is still locked then.
                if (!stickerView.isLocked()) {
                    stickerView.setLocked(true);
                }
                captureLayout.setDrawingCacheEnabled(true);
                Bitmap bitmap = captureLayout.getDrawingCache();
                // Worked examples of the sizing: 1200x1500 is kept as is. 600x900 has a ratio of
                // 0.667, giving 667x1000. 800x600 has a ratio of 1.333, so the width stays 1000
                // and the height is round(750) = 750.
                float ratioBitmap = (float) bitmap.getWidth() / bitmap.getHeight();
                // Captures narrower than 1000 px are scaled so that their longer side is 1000 px
                int finalWidth = 1000;
                int finalHeight;
                if (bitmap.getWidth() >= 1000) {
                    finalWidth = bitmap.getWidth();
                    finalHeight = bitmap.getHeight();
                } else if (bitmap.getWidth() < bitmap.getHeight()) {
                    finalWidth = Math.round(ratioBitmap * 1000.0f);
                    finalHeight = 1000;
                } else {
                    finalHeight = Math.round(1000.0f / ratioBitmap);
                }
                Matrix matrix = new Matrix();
                // The scale factors map the capture onto the chosen size, for example 1.25 and
                // 1.25 for 800x600 to 1000x750. They are 1 and 1 when the width is already at
                // least 1000.
                matrix.postScale((float) finalWidth / bitmap.getWidth(), (float) finalHeight / bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
                // saveImage returns the path of the written file, which becomes the extra for
                // ShareActivity.
                savedImagePath = ImageSaver.saveImage(activity,
                        bitmap,getResources().getString(R.string.save_image_name2));
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra(AppConstants.keySavedPath, savedImagePath);
                startActivity(intent);
                // Called after ShareActivity is started, so a loaded interstitial is shown right
                // after the share screen is launched. When no ad is loaded, nothing more happens.
                showAdOrContinue();
                overridePendingTransition(R.anim.anim_slide_in_left,
                        R.anim.anim_slide_out_left);
                if (stickerView.isLocked()) {
                    stickerView.setLocked(false);
                }
            }

        });

        // Adds one DrawableSticker for each StickerItem marked selected. The drawable is looked up
        // by the item's name among the app's drawables. A lookup or add that throws is printed and
        // skipped, and the remaining items are still processed.
        stickerCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < AppConstants.stickerItems.size(); i++) {
                    if (AppConstants.stickerItems.get(i).isSelected()) {
                        try {
                            stickerView.addSticker(new DrawableSticker
                                    (ContextCompat.getDrawable(getApplicationContext(), getResources().getIdentifier
                                            (AppConstants.stickerItems.get(i).getName(), "drawable", getPackageName())
                                    )));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Closing the panel also resets the count and starts LoadStickersTask, which
                // rebuilds the list with every item unselected, so selections do not carry over.
                hideStickerPanel();
            }
        });

        // Closes the sticker panel without adding anything. hideStickerPanel still clears the
        // selections by rebuilding the list.
        stickerCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideStickerPanel();
            }
        });

        // Returns to the mirror tab. It hides the 3D overlay and shape views and brings back
        // whichever mirror pane layoutMode names.
        btnMirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = 1;
                // Clearing this flag makes the next press on the text tab reset the input and
                // start a new text sticker.
                StickerView.textStickerAdded = false;
                toolTab = 0;
                setTabColors(AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal,
                        AppConstants.colorNormal, AppConstants.colorNormal);
                setLayoutVisibility(AppConstants.panelShown, AppConstants.panelHidden, AppConstants.panelHidden);
                shapeImage.setVisibility(View.GONE);
                shapeLayout.setVisibility(View.GONE);
                try {
                    if (layoutMode==0){
                        mainFrame.setVisibility(View.VISIBLE);
                        mainLayoutAlt.setVisibility(View.GONE);
                    }else if (layoutMode==1){
                        mainFrame.setVisibility(View.GONE);
                        mainLayoutAlt.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Opens the 3D tab and shows the shape overlay and shape views. It rebuilds shapeItems and
        // a new adapter on each press. selectedPosition lives on the activity, so the border of a
        // chosen shape stays after the rebuild.
        btn3DMirror.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                StickerView.textStickerAdded = false;
                toolTab = 1;
                setTabColors(AppConstants.colorNormal, AppConstants.colorSelected, AppConstants.colorNormal,
                        AppConstants.colorNormal, AppConstants.colorNormal);
                setLayoutVisibility(AppConstants.panelHidden, AppConstants.panelShown, AppConstants.panelHidden);
                if (usingShapeMode==1){
                    mainFrame.setVisibility(View.GONE);
                }
                shapeImage.setVisibility(View.VISIBLE);
                shapeLayout.setVisibility(View.VISIBLE);
                setupShapeItems();
                // On the first opening, filter 0 is applied. Its delayed callback sets
                // filteredBitmap and currentBitmap, and because toolTab is now 1 it does not
                // redraw the mirror views. The flag is cleared only if the call returns without
                // throwing.
                if (initialTabPending) {
                    try {
                        onFilterSelected(0);
                        initialTabPending = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Shows the filter panel. toolTab is left alone, so the filter result redraws the mirror
        // views only if the mirror tab was the last one of mirror and 3D to be opened.
        btnFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                editMode = 5;
                setTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorSelected,
                        AppConstants.colorNormal, AppConstants.colorNormal);
                setLayoutVisibility(AppConstants.panelHidden, AppConstants.panelHidden, AppConstants.panelShown);
            }
        });

        // Highlights the sticker tab and opens the full-screen sticker panel. The main layout is
        // hidden while the panel is open.
        btnSticker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                editMode = 3;
                StickerView.textStickerAdded = false;
                setTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal,
                        AppConstants.colorNormal, AppConstants.colorSelected);
                showStickerPanel();
            }
        });

        // Opens the text panel. While textStickerAdded is false, the input is reset and
        // selectedSticker is cleared, so the next confirm creates a new sticker. While it is true,
        // the selection is kept, so the next confirm edits the last sticker.
        btnText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                textFullLayout.setVisibility(View.VISIBLE);
                setTabColors(AppConstants.colorNormal, AppConstants.colorNormal, AppConstants.colorNormal,
                        AppConstants.colorSelected, AppConstants.colorNormal);
                if (StickerView.textStickerAdded) {
                } else {
                    try {
                        KeyboardUtils.resetTextInput(textInput, activity);
                        selectedSticker = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Moving shapeView1 in a four-view shape syncs views 2, 3 and 4 to it, passing the source
        // and target numbers, and the return skips the two-view step. For a two-view shape, or
        // when one of the listed throwables is caught, it falls through and positions shapeView2
        // from shapeView1 instead.
        shapeView1.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                if (selectedShape!=0) {
                    try {
                        shapeView2.syncShapeWith(shapeView1, 1, 2);
                        shapeView3.syncShapeWith(shapeView1, 1, 3);
                        shapeView4.syncShapeWith(shapeView1, 1, 4);
                        return;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                shapeView2.setShapeImagePosition(shapeView1);
            }
        });

        // Mirror image of the shapeView1 listener, with shapeView2 as the source of the sync or of
        // the two-view positioning.
        shapeView2.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                if (selectedShape!=0) {
                    try {
                        shapeView1.syncShapeWith(shapeView2, 2, 1);
                        shapeView3.syncShapeWith(shapeView2, 2, 3);
                        shapeView4.syncShapeWith(shapeView2, 2, 4);
                        return;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                shapeView1.setShapeImagePosition(shapeView2);
            }
        });

        // These two views are shown only for four-view shapes, because applyShape hides them for
        // two-view ones. Their listeners therefore sync all three other views without checking
        // selectedShape.
        shapeView3.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                shapeView1.syncShapeWith(shapeView3, 3, 1);
                shapeView2.syncShapeWith(shapeView3, 3, 2);
                shapeView4.syncShapeWith(shapeView3, 3, 4);
            }
        });

        shapeView4.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                shapeView1.syncShapeWith(shapeView4, 4, 1);
                shapeView2.syncShapeWith(shapeView4, 4, 2);
                shapeView3.syncShapeWith(shapeView4, 4, 3);
            }
        });

        // In the two-view mirror pane, moving either photo view drives the other through
        // syncMirrorWith with the current mode. Nothing is synced when shapeStyle is 0, where only
        // photoView1 is shown.
        photoView1.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                if (shapeStyle != 0) try {
                    photoView2.syncMirrorWith(photoView1, shapeStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        photoView2.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                if (shapeStyle != 0) try {
                    photoView1.syncMirrorWith(photoView2, shapeStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Each grid view drives the other three. The numbers passed are 3 to 6, matching the
        // suffixes of the ids in photoViewIds.
        for (int i = 0; i < photoViews.length; i++) {
            // The loop index is copied into a final local so each anonymous listener keeps its own
            // position.
            final int position = i;
            photoViews[i].setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
                @Override
                public void onMove() {
                    for (int j = 0; j < photoViews.length; j++) {
                        if (position != j) photoViews[j].syncGridWith(photoViews[position], shapeStyle, position + 3, j + 3);
                    }
                }
            });
        }
    }

    /**
     * Adapter for the 3D shape list. It is an inner class, so a tap writes the activity's
     * selectedPosition, currentBitmap, usingShapeMode and selectedShape and drives the shape views
     * directly.
     */
    public class Mirror3DAdapter extends RecyclerView.Adapter<Mirror3DAdapter.ItemViewHolder> {

        ArrayList<Mirror3DItem> items = null;
        Context context;

        public Mirror3DAdapter(Context context, ArrayList<Mirror3DItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            holder.thumbnail.setImageDrawable(items.get(position).getThumbnail());
            holder.titleText.setText(items.get(position).getTitle());
            // With no selection every border is hidden. Otherwise only the row whose position
            // equals the parsed selectedPosition shows its border.
            if (selectedPosition.equals("")) {
                try {
                    holder.borderView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (position == Integer.parseInt(selectedPosition)) {
                    try {
                        holder.borderView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.borderView.setVisibility(View.GONE);
                }
            }

            // A tap records the position and rebinds all rows to move the border. It then reloads
            // the photo from its path, so shapes start from the unfiltered file, hides both mirror
            // panes, sets the overlay and fills the shape views.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time, not read from the holder when
                    // clicked.
                    selectedPosition = String.valueOf(position);
                    notifyDataSetChanged();
                    currentBitmap = BitmapLoader.loadBitmap(selectedImagePath);
                    usingShapeMode=1;
                    mainFrame.setVisibility(View.GONE);
                    mainLayoutAlt.setVisibility(View.GONE);
                    // The overlay drawable is "shape" followed by the item's shape number. The
                    // third and fourth items, for example, both resolve to "shape2" as built in
                    // setupShapeItems.
                    shapeImage.setImageResource(getResources().getIdentifier("shape" + items.get(position).getShapeNumber(), "drawable", getPackageName()));
                    applyShape(items.get(position).getMirrorMode(), items.get(position).getViewCount());

                }
            });
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_mirrorc, parent, false);
            return new ItemViewHolder(itemView);
        }

        /**
         * mode decides which view gets the unflipped image. Odd modes put the original first and
         * the horizontal flip second. Even modes swap the two. A viewCount of 2 uses two views with
         * a weight sum of 2, and any other value uses four with a weight sum of 4.
         */
        private void applyShape(int mode, int viewCount) {
            if (viewCount==2) {
                try {
                    // Zero makes the shapeView1 and shapeView2 listeners use setShapeImagePosition
                    // instead of the four-way sync.
                    selectedShape = 0;
                    shapeLayout.setWeightSum(2f);
                    shapeView3.setVisibility(View.GONE);
                    shapeView4.setVisibility(View.GONE);
                    if (!(mode % 2 == 0)) {
                        shapeView1.setImageBitmap(currentBitmap);
                        shapeView2.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    } else {
                        try {
                            shapeView1.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                            shapeView2.setImageBitmap(currentBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    shapeView1.invalidate();
                    shapeView2.invalidate();
                    // A normal two-view pass returns here. If one of the listed throwables is
                    // caught, execution falls through to the four-view setup below with the same
                    // mode.
                    return;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // Four views in two alternating pairs. For odd modes, views 1 and 3 get the original
            // and views 2 and 4 get the horizontal flip. For even modes, the other way round.
            selectedShape = mode;
            shapeLayout.setWeightSum(4f);
            shapeView3.setVisibility(View.VISIBLE);
            shapeView4.setVisibility(View.VISIBLE);
            try {
                if (!(mode % 2 == 0)) {
                    shapeView1.setImageBitmap(currentBitmap);
                    shapeView2.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    shapeView3.setImageBitmap(currentBitmap);
                    shapeView4.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                } else {
                    shapeView1.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    shapeView2.setImageBitmap(currentBitmap);
                    shapeView3.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    shapeView4.setImageBitmap(currentBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            shapeView1.invalidate();
            shapeView2.invalidate();
            shapeView3.invalidate();
            shapeView4.invalidate();

        }

        /**
         * Holds the thumbnail, title and selection border of one 3D row.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail, borderView;
            TextView titleText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
                titleText = (TextView) itemView.findViewById(R.id.title);
                borderView = (ImageView) itemView.findViewById(R.id.border);
            }
        }

    }

    /**
     * Builds the 20 3D items. Items 1 to 16 have a third argument of 2, and items 17 to 20 have 4,
     * matching the two-view and four-view branches of applyShape.
     */
    private void setupShapeItems() {
        shapeItems.clear();
        int index = 0;
        // Every two items share one shape drawable
        int shapeNumber = 1;
        for (int i = 1; i <= 16; i++) {
            Drawable d = getResources().getDrawable(getResources().getIdentifier("three_d_" + i, "drawable", getPackageName()));
            String title = "3D-" + i;

            // index counts items within a pair, so shapeNumber advances every second item: items 1
            // and 2 get 1, 3 and 4 get 2, and so on up to 15 and 16, which get 8.
            if (index == 2) {
                shapeNumber++;
                index = 0;
            }
            shapeItems.add(new Mirror3DItem(title, i, 2, shapeNumber, d));
            index++;
        }
        // The four-view items are listed by hand. 17 and 18 share shape 9, and 19 and 20 share
        // shape 10.
        shapeItems.add(new Mirror3DItem("3D-17", 17, 4, 9, getResources().getDrawable(R.drawable.three_d_17)));
        shapeItems.add(new Mirror3DItem("3D-18", 18, 4, 9, getResources().getDrawable(R.drawable.three_d_18)));
        shapeItems.add(new Mirror3DItem("3D-19", 19, 4, 10, getResources().getDrawable(R.drawable.three_d_19)));
        shapeItems.add(new Mirror3DItem("3D-20", 20, 4, 10, getResources().getDrawable(R.drawable.three_d_20)));
        // A new adapter is created on every call. Its rows still read the activity's
        // selectedPosition, so the highlight survives.
        shapeAdapter = new Mirror3DAdapter(getApplicationContext(), shapeItems);
        mirror3DRecycler.setAdapter(shapeAdapter);
    }
    /**
     * Inflates the sticker tab strip into the R.id.tab container before looking up the pager and
     * tab layout inside it. It gives each of the ten tab positions its own icon.
     */
    private void setupStickerTabs() {
        ViewGroup root = (ViewGroup) findViewById(R.id.tab);
        root.addView(LayoutInflater.from(MirrorActivity.this).inflate(R.layout.demo_custom_tab_icons, root, false));

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {

            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

                // Each tab is a single ImageView inflated from custom_tab_iconc. Positions 0 to 9
                // match the ten StickerFragment pages added in showStickerPanel.
                ImageView icon = (ImageView) inflater.inflate(R.layout.custom_tab_iconc, container, false);
                switch (position) {
                    case 0:
                        icon.setImageDrawable(MirrorActivity.this.getResources().getDrawable(R.drawable.sticker_icon_a));
                        break;
                    case 1:
                        icon.setImageDrawable(MirrorActivity.this.getResources().getDrawable(R.drawable.sticker_icon_b));
                        break;
                    case 2:
                        icon.setImageDrawable(MirrorActivity.this.getResources().getDrawable(R.drawable.sticker_icon_c));
                        break;
                    case 3:
                        icon.setImageDrawable(MirrorActivity.this.getResources().getDrawable(R.drawable.sticker_icon_d));
                        break;
                    case 4:
                        icon.setImageDrawable(MirrorActivity.this.getResources().getDrawable(R.drawable.sticker_icon_e));
                        break;
                    case 5:
                        icon.setImageDrawable(MirrorActivity.this.getResources().getDrawable(R.drawable.sticker_icon_f));
                        break;
                    case 6:
                        icon.setImageDrawable(MirrorActivity.this.getResources().getDrawable(R.drawable.sticker_icon_g));
                        break;
                    case 7:
                        icon.setImageDrawable(MirrorActivity.this.getResources().getDrawable(R.drawable.sticker_icon_h));
                        break;
                    case 8:
                        icon.setImageDrawable(MirrorActivity.this.getResources().getDrawable(R.drawable.sticker_icon_i));
                        break;
                    case 9:
                        icon.setImageDrawable(MirrorActivity.this.getResources().getDrawable(R.drawable.sticker_icon_j));
                        break;
                    // Any page beyond the tenth throws here, so adding a sticker page needs a new
                    // case as well.
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return icon;

            }
        });

    }

    /**
     * Shows the interstitial only if one has finished loading. Otherwise it goes straight to
     * continueAfterAd, the same step the ad listener runs when an ad is closed.
     */
    private void showAdOrContinue() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            continueAfterAd();
        }
    }

    private void continueAfterAd() {
        // Nothing to do once the interstitial is done.
    }

    /**
     * Flip axis for mirrorBitmap. VERTICAL flips top to bottom and HORIZONTAL flips left to right.
     */
    public static enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /**
     * Each argument is a color resource id, resolved through ContextCompat.getColor. It is applied
     * to both the icon tint and the label of its tab, in the order mirror, 3D, filter, text,
     * sticker.
     */
    public void setTabColors(int mirrorColor, int threeDColor, int filterColor, int textColor, int stickerColor) {
        iconMirror.setColorFilter(ContextCompat.getColor(getApplicationContext(), mirrorColor));
        mirrorLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), mirrorColor));
        icon3DMirror.setColorFilter(ContextCompat.getColor(getApplicationContext(), threeDColor));
        txt3DLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), threeDColor));
        iconFilter.setColorFilter(ContextCompat.getColor(getApplicationContext(), filterColor));
        filterLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), filterColor));
        iconText.setColorFilter(ContextCompat.getColor(getApplicationContext(), textColor));
        textTabLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), textColor));
        iconSticker.setColorFilter(ContextCompat.getColor(getApplicationContext(), stickerColor));
        stickerTabLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), stickerColor));
    }

    /**
     * The arguments go straight to setVisibility, so the AppConstants panel values must be View
     * visibility constants.
     */
    private void setLayoutVisibility(int mirror, int mirror3D, int filter) {
        mirrorLayout.setVisibility(mirror);
        mirror3DLayout.setVisibility(mirror3D);
        filterLayout.setVisibility(filter);
    }

    // Returns the bitmap flipped vertically or horizontally.
    public static Bitmap mirrorBitmap(Bitmap b, Orientation d) {
        Matrix matrix = new Matrix();
        if (d == Orientation.VERTICAL) {
            try {
                matrix.preScale(1.0f, -1.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (d == Orientation.HORIZONTAL) {
            try {
                matrix.preScale(-1.0f, 1.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return b;
        }
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

    }

    /**
     * mode selects how the copies are flipped and is stored in shapeStyle for the move listeners.
     * A viewCount of 2 fills photoView1 and photoView2. Any other count fills the four grid views.
     */
    public void applyMirrorStyle(int mode, int viewCount) {
        // Stored before drawing so the move listeners use the new mode even if drawing fails
        // below.
        shapeStyle = mode;
        if (viewCount == 2) {
            try {
                try {
                    // Modes 1 and 2 pair the original with its horizontal flip, in either order.
                    // Modes 3 and 4 pair it with its vertical flip. Mode 4 keeps the flipped copy
                    // in currentBitmap.
                    if (mode == 1) {
                        photoView1.setImageBitmap(currentBitmap);
                        photoView2.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    } else if (mode == 2) {
                        photoView1.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                        photoView2.setImageBitmap(currentBitmap);
                    } else if (mode == 3) {
                        photoView1.setImageBitmap(currentBitmap);
                        photoView2.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.VERTICAL));
                    } else if (mode == 4) {
                        photoView2.setImageBitmap(currentBitmap);
                        currentBitmap = mirrorBitmap(currentBitmap, Orientation.VERTICAL);
                        photoView1.setImageBitmap(currentBitmap);
                    } else if (mode == 9 || mode == 10) {
                        photoView1.setImageBitmap(currentBitmap);
                        photoView2.setImageBitmap(currentBitmap);
                    } else if (mode == 11) {
                        photoView1.setImageBitmap(currentBitmap);
                        currentBitmap = mirrorBitmap(currentBitmap, Orientation.HORIZONTAL);
                        photoView2.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.VERTICAL));
                    } else if (mode == 12) {
                        photoView1.setImageBitmap(currentBitmap);
                        currentBitmap = mirrorBitmap(currentBitmap, Orientation.VERTICAL);
                        photoView2.setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                photoView1.invalidate();
                photoView2.invalidate();
                // A normal two-view pass returns here. A caught throwable from the listed types
                // falls through to the grid code below with the same mode.
                return;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Mode 7 puts the original at index 2 and its horizontal flip at 3. Indexes 0 and 1 get
        // the vertical flip and that flip mirrored horizontally, and currentBitmap keeps the
        // vertical flip.
        if (mode == 7) {
            photoViews[2].setImageBitmap(currentBitmap);
            photoViews[3].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
            currentBitmap = mirrorBitmap(currentBitmap, Orientation.VERTICAL);
            photoViews[0].setImageBitmap(currentBitmap);
            photoViews[1].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
        } else {
            try {
                // Grid modes place four variants: o for original, h, v and hv for both flips. Mode
                // 5 gives o,h,v,hv at indexes 0 to 3, mode 6 gives h,o,hv,v, and mode 8 gives
                // hv,v,h,o. Each of these leaves a single-axis flip in currentBitmap.
                if (mode == 5) {
                    photoViews[0].setImageBitmap(currentBitmap);
                    photoViews[1].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    currentBitmap = mirrorBitmap(currentBitmap, Orientation.VERTICAL);
                    photoViews[2].setImageBitmap(currentBitmap);
                    photoViews[3].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                } else if (mode == 6) {
                    photoViews[1].setImageBitmap(currentBitmap);
                    photoViews[3].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.VERTICAL));
                    currentBitmap = mirrorBitmap(currentBitmap, Orientation.HORIZONTAL);
                    photoViews[0].setImageBitmap(currentBitmap);
                    photoViews[2].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.VERTICAL));
                } else if (mode == 8) {
                    photoViews[3].setImageBitmap(currentBitmap);
                    photoViews[1].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.VERTICAL));
                    currentBitmap = mirrorBitmap(currentBitmap, Orientation.HORIZONTAL);
                    photoViews[2].setImageBitmap(currentBitmap);
                    photoViews[0].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.VERTICAL));
                } else if (mode == 13) {
                    photoViews[3].setImageBitmap(currentBitmap);
                    photoViews[1].setImageBitmap(currentBitmap);
                    photoViews[2].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    photoViews[0].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                } else if (mode == 14) {
                    photoViews[0].setImageBitmap(currentBitmap);
                    photoViews[3].setImageBitmap(currentBitmap);
                    photoViews[1].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    photoViews[2].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                } else if (mode == 15) {
                    photoViews[1].setImageBitmap(currentBitmap);
                    photoViews[2].setImageBitmap(currentBitmap);
                    photoViews[0].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    photoViews[3].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                } else if (mode == 16) {
                    photoViews[0].setImageBitmap(currentBitmap);
                    photoViews[1].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                    photoViews[2].setImageBitmap(currentBitmap);
                    photoViews[3].setImageBitmap(mirrorBitmap(currentBitmap, Orientation.HORIZONTAL));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        photoViews[0].invalidate();
        photoViews[1].invalidate();
        photoViews[2].invalidate();
        photoViews[3].invalidate();
    }

    @Override
    public void onMirrorItemSelected(int styleIndex) {
        selectedIndex = styleIndex;
        currentBitmap = BitmapLoader.loadBitmap(selectedImagePath);
        if (filteredBitmap != null) {
            currentBitmap = filteredBitmap;
        }
        int mirrorMode = mirrorItems.get(styleIndex).getMirrorMode();

        try {
            // Mode 0 is the single-image style: photoView2 is hidden and photoView1 shows the
            // image as is. The applyMirrorStyle call at the end then matches no two-view branch
            // and leaves it so.
            if (mirrorMode != 0) {
                photoView2.setVisibility(View.VISIBLE);
            } else {
                photoView2.setVisibility(View.GONE);
                shapeStyle = 0;
                photoView1.setImageBitmap(currentBitmap);
                photoView1.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A four-view item switches to the grid pane. A two-view item switches to mainFrame and
        // takes the item's orientation for the pair. layoutMode records which one is showing for
        // btnMirror.
        if (mirrorItems.get(styleIndex).getViewCount()==4){
            try {
                mainFrame.setVisibility(View.GONE);
                mainLayoutAlt.setVisibility(View.VISIBLE);
                layoutMode=1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(mirrorItems.get(styleIndex).getViewCount()==2) {
            try {
                mainFrame.setVisibility(View.VISIBLE);
                mainLayoutAlt.setVisibility(View.GONE);
                layoutMode=0;
                mainFrame.setOrientation(mirrorItems.get(styleIndex).getOrientation());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        applyMirrorStyle(mirrorItems.get(styleIndex).getMirrorMode(),mirrorItems.get(styleIndex).getViewCount());
    }

    /**
     * Confirms the text panel. It edits selectedSticker if one is set, otherwise it creates a new
     * TextSticker, and then closes the panel. The View argument only gives it the shape of a click
     * handler.
     */
    public void addTextSticker(View view) {
        View textBG = findViewById(R.id.viewBG);
        String newText = textInput.getText().toString();
        int width = textInput.getMeasuredWidth();
        int height = textInput.getMeasuredHeight();

        // viewBG is sized to the input's measured size so the texture background below can be
        // drawn at the size of the text box. It is set back to wrap content after the sticker is
        // updated.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textBG.getLayoutParams();
        lp.height = height;
        lp.width = width;
        textBG.setLayoutParams(lp);
        textBG.requestLayout();

        Drawable background;

        // Empty text adds or changes nothing, but the panel is still closed by the block at the
        // end.
        if (!textInput.getText().toString().equals("")) {
            try {
                if (selectedSticker != null) {
                    selectedSticker.setText(newText);
                    selectedSticker.setTypeface(textInput.getTypeface());
                    selectedSticker.setTextColor(textInput.getCurrentTextColor());
                    // Starts from a transparent background, which stays in place when backgrounds
                    // are off or when building the chosen one throws.
                    background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);

                    if (KeyboardUtils.backgroundEnabled) {
                        // Background type 0 is the stroke_rect drawable, tinted with
                        // backgroundColorOrTexture and scaled to the input size. Any other type treats
                        // backgroundColorOrTexture as a drawable resource id and tiles it across the view.
                        if (KeyboardUtils.backgroundType == 0) {
                            try {
                                Drawable rectDrawable = activity.getResources().getDrawable(R.drawable.stroke_rect);
                                // The same color is used as multiplier and as additive term of the
                                // lighting filter.
                                rectDrawable.setColorFilter(new LightingColorFilter(KeyboardUtils.backgroundColorOrTexture, KeyboardUtils.backgroundColorOrTexture));
                                int strokeWidth = rectDrawable.getIntrinsicWidth();
                                // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables
                                // without a fixed size, so both are clamped to at least 1 to keep
                                // createBitmap valid.
                                strokeWidth = strokeWidth > 0 ? strokeWidth : 1;
                                int strokeHeight = rectDrawable.getIntrinsicHeight();
                                strokeHeight = strokeHeight > 0 ? strokeHeight : 1;
                                Bitmap strokeBitmap = Bitmap.createBitmap(strokeWidth, strokeHeight, Bitmap.Config.ARGB_8888);
                                Canvas strokeCanvas = new Canvas(strokeBitmap);
                                rectDrawable.setBounds(0, 0, strokeCanvas.getWidth(), strokeCanvas.getHeight());
                                rectDrawable.draw(strokeCanvas);
                                // The stroke image is stretched to the input's size. A width or
                                // height of 0 makes createScaledBitmap throw
                                // IllegalArgumentException, which is caught and leaves the
                                // transparent background.
                                background = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(strokeBitmap, width, height, true));
                                // Opacity is a percentage turned into an 8-bit alpha, for example
                                // 40 gives round(0.4 * 255) = 102.
                                background.setAlpha(Math.round(((float) KeyboardUtils.backgroundOpacity / 100) * 255));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (StackOverflowError e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // backgroundColorOrTexture is decoded as a drawable resource id
                                // and tiled across viewBG. viewBG is then drawn into a bitmap of
                                // the input's size, which becomes the background.
                                BitmapDrawable patternDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), KeyboardUtils.backgroundColorOrTexture));
                                patternDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                textBG.setBackgroundDrawable(patternDrawable);
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                // The view is laid out at its current bounds before it is drawn
                                // onto the canvas.
                                textBG.layout(textBG.getLeft(), textBG.getTop(), textBG.getRight(), textBG.getBottom());
                                textBG.draw(canvas);
                                background = new BitmapDrawable(getResources(), bitmap);
                                background.setAlpha(Math.round(((float) KeyboardUtils.backgroundOpacity / 100) * 255));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (StackOverflowError e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    selectedSticker.setDrawable(background);
                    selectedSticker.setShadowLayer(KeyboardUtils.shadowRadius, KeyboardUtils.shadowDx, KeyboardUtils.shadowDy, KeyboardUtils.shadowColor);
                    // When editing, the text alpha is copied from the input's paint.
                    // onStickerDoubleTapped filled that paint from the sticker, so an unchanged
                    // value round-trips.
                    selectedSticker.setAlpha(textInput.getPaint().getAlpha());

                    selectedSticker.resizeText();
                } else {
                    // Same two background kinds as the edit branch, with the type test reversed: a
                    // non-zero type uses the tiled texture and type 0 uses the tinted stroke
                    // rectangle.
                    background = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_background);

                    if (KeyboardUtils.backgroundEnabled) {
                        if (KeyboardUtils.backgroundType != 0) {
                            try {
                                BitmapDrawable patternDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), KeyboardUtils.backgroundColorOrTexture));
                                patternDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                                textBG.setBackgroundDrawable(patternDrawable);
                                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                textBG.layout(textBG.getLeft(), textBG.getTop(), textBG.getRight(), textBG.getBottom());
                                textBG.draw(canvas);
                                background = new BitmapDrawable(getResources(), bitmap);
                                background.setAlpha(Math.round(((float) KeyboardUtils.backgroundOpacity / 100) * 255));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (StackOverflowError e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                Drawable rectDrawable = activity.getResources().getDrawable(R.drawable.stroke_rect);
                                rectDrawable.setColorFilter(new LightingColorFilter(KeyboardUtils.backgroundColorOrTexture, KeyboardUtils.backgroundColorOrTexture));
                                int strokeWidth = rectDrawable.getIntrinsicWidth();
                                strokeWidth = strokeWidth > 0 ? strokeWidth : 1;
                                int strokeHeight = rectDrawable.getIntrinsicHeight();
                                strokeHeight = strokeHeight > 0 ? strokeHeight : 1;
                                Bitmap strokeBitmap = Bitmap.createBitmap(strokeWidth, strokeHeight, Bitmap.Config.ARGB_8888);
                                Canvas strokeCanvas = new Canvas(strokeBitmap);
                                rectDrawable.setBounds(0, 0, strokeCanvas.getWidth(), strokeCanvas.getHeight());
                                rectDrawable.draw(strokeCanvas);
                                background = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(strokeBitmap, width, height, true));
                                background.setAlpha(Math.round(((float) KeyboardUtils.backgroundOpacity / 100) * 255));
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (StackOverflowError e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The new sticker is added first and then becomes selectedSticker, so a later
                    // confirm edits it until the text tab resets the selection.
                    newTextSticker = new TextSticker(getApplicationContext());
                    newTextSticker.setDrawable(background);
                    newTextSticker.setText(newText);
                    newTextSticker.resizeText();
                    stickerView.addSticker(newTextSticker);
                    selectedSticker = newTextSticker;
                    // Typeface is applied only when one was chosen, and the color only when
                    // textColorType is 0. The alpha comes from textOpacity in percent, for example
                    // 100 gives 255.
                    if (KeyboardUtils.textTypeface != null) selectedSticker.setTypeface(KeyboardUtils.textTypeface);
                    selectedSticker.setShadowLayer(KeyboardUtils.shadowRadius, KeyboardUtils.shadowDx, KeyboardUtils.shadowDy, KeyboardUtils.shadowColor);
                    if (KeyboardUtils.textColorType == 0) newTextSticker.setTextColor(KeyboardUtils.textColor);
                    selectedSticker.setAlpha(Math.round((KeyboardUtils.textOpacity / 100f) * 255));
                }
                stickerView.invalidate();
                // Setting this flag makes the next press on the text tab keep the selection
                // instead of resetting the input.
                StickerView.textStickerAdded = true;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textBG.setLayoutParams(layoutParams);
                textBG.requestLayout();

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
        // Closes the text panel. The keyboard is hidden only if the keyboard page is showing, and
        // the pager goes back to page 1, its starting page.
        if (textFullLayout.getVisibility() == View.VISIBLE) try {
            textFullLayout.setVisibility(View.GONE);
            if (textViewPager.getCurrentItem() == 0) {
                KeyboardUtils.hideKeyboard(inputMethodManager, textInput);
            }
            textViewPager.setCurrentItem(1);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (StackOverflowError e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFilterSelected(int filterType) {
        //Applying filters
        gpuImageView.setFilter(DataProvider.createFilter(this.activity, filterType));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The rendered bitmap becomes both filteredBitmap and currentBitmap. On the mirror
                // tab the last chosen style is re-applied, and onMirrorItemSelected then starts
                // from filteredBitmap.
                filteredBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                currentBitmap = filteredBitmap;
                if (toolTab == 0) {
                    onMirrorItemSelected(selectedIndex);
                }
            }
        }, 100);

    }

    /**
     * Shows the given text as the selected-sticker count in the sticker panel header.
     */
    public void setStickerCount(String text) {
        stickerCountText.setText(text);
    }


    /**
     * Finds every view, loads the mirror and filter lists from DataProvider, and loads the photo.
     * getExtras must not be null, so the launching intent has to carry the "selectedImg" path.
     */
    private void initViews() {
        nextButton = (TextView) findViewById(R.id.txtNext);
        mirrorItems.clear();
        shapeItems.clear();
        filterItems.clear();
        // The lists are replaced by new ones from DataProvider, so the clear calls above only
        // empty the old lists.
        mirrorItems = DataProvider.getMirrorItems();
        filterItems = DataProvider.getFilters();
        btnSticker = (LinearLayout) findViewById(R.id.btnSticker);
        btnText = (LinearLayout) findViewById(R.id.btnText);
        btnFilter = (LinearLayout) findViewById(R.id.btnFilter);
        btnMirror = (LinearLayout) findViewById(R.id.btnMirror);
        btn3DMirror = (LinearLayout) findViewById(R.id.btn3Dmirror);
        iconSticker = (ImageView) findViewById(R.id.imgSticker);
        iconText = (ImageView) findViewById(R.id.imgText);
        iconFilter = (ImageView) findViewById(R.id.imgFilter);
        iconMirror = (ImageView) findViewById(R.id.imgMirror);
        icon3DMirror = (ImageView) findViewById(R.id.img3Dmirror);
        stickerTabLabel = (TextView) findViewById(R.id.txtSticker);
        textTabLabel = (TextView) findViewById(R.id.txtText);
        filterLabel = (TextView) findViewById(R.id.txtFilter);
        mirrorLabel = (TextView) findViewById(R.id.txtMirror);
        txt3DLabel = (TextView) findViewById(R.id.txt3Dmirror);
        mainFrame = (LinearLayout) findViewById(R.id.mainFrameLayout);
        topLayer = (LinearLayout) findViewById(R.id.topLayer);
        captureLayout = (LinearLayout) findViewById(R.id.captureLayout);
        mainLayoutAlt = (LinearLayout) findViewById(R.id.mainLayout1);
        RelativeLayout borderLayout = (RelativeLayout) findViewById(R.id.borderRelative);
        shapeLayout = (LinearLayout) findViewById(R.id.shapeLayout);
        shapeImage =(ImageView)findViewById(R.id.shapeImageView);
        shapeView1 = (TouchImageView) findViewById(R.id.shapeImageView1);
        shapeView2 = (TouchImageView) findViewById(R.id.shapeImageView2);
        shapeView3 = (TouchImageView) findViewById(R.id.shapeImageView3);
        shapeView4 = (TouchImageView) findViewById(R.id.shapeImageView4);
        photoView1 = (TouchImageView) findViewById(R.id.imageView1);
        photoView2 = (TouchImageView) findViewById(R.id.imageView2);
        for (int i = 0; i < photoViewIds.length; i++) {
            photoViews[i] = (TouchImageView) findViewById(photoViewIds[i]);
        }
        mirrorLayout = (LinearLayout) findViewById(R.id.layout_mirror);
        mirror3DLayout = (LinearLayout) findViewById(R.id.layout_mirror_3d);
        filterLayout = (LinearLayout) findViewById(R.id.layout_mirror_filter);

        mirrorRecycler = (RecyclerView) findViewById(R.id.recyclerViewMirror);
        mirror3DRecycler = (RecyclerView) findViewById(R.id.recyclerViewMirror3D);
        filterRecycler = (RecyclerView) findViewById(R.id.recyclerViewMirrorFilter);

        // Each RecyclerView needs its own LayoutManager, because one manager cannot be attached to
        // two RecyclerViews.
        LinearLayoutManager horizontalLayoutManger = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager horizontalLayoutManger2 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager horizontalLayoutManger3 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        mirrorRecycler.setLayoutManager(horizontalLayoutManger);
        mirror3DRecycler.setLayoutManager(horizontalLayoutManger2);
        filterRecycler.setLayoutManager(horizontalLayoutManger3);
        mirrorAdapter = new MirrorShapeAdapter(activity, mirrorItems);
        mirrorRecycler.setAdapter(mirrorAdapter);

        filterRecycler.setAdapter(new FilterAdapter(activity, filterItems));

        layoutMode = 0;
        mainFrame.setVisibility(View.VISIBLE);
        mainLayoutAlt.setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        this.selectedImagePath = extras.getString("selectedImg");
        // The screen starts in single-image mode: photoView1 shows the full loaded bitmap and
        // photoView2 is hidden.
        currentBitmap = BitmapLoader.loadBitmap(selectedImagePath);

        photoView2.setVisibility(View.GONE);
        photoView1.setImageBitmap(currentBitmap);
        gpuImageView = (GPUImageView) findViewById(R.id.gpuImageView);
        // The GPU view gets its own resized decode of the file, so filter results come from that
        // resized image rather than from currentBitmap.
        gpuImageView.setImage(BitmapLoader.resizeBitmap(BitmapFactory.decodeFile(selectedImagePath)));

        stickerCross = (LinearLayout) findViewById(R.id.stickerCross);
        stickerCheck = (LinearLayout)findViewById(R.id.stickerCheck);
        stickerCountText = (TextView) findViewById(R.id.stickerCount);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setVisibility(View.VISIBLE);
        stickerFullLayout = (RelativeLayout) findViewById(R.id.stickerFullLayout);
        stickerFullLayout.setVisibility(View.GONE);
        stickerView = (StickerView) findViewById(R.id.sticker_view);
        // White background, unlocked and constrained. Next locks the sticker view only around its
        // capture.
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // The mirror panel is the one shown at start, matching the mirror tab colors set in
        // onCreate.
        setLayoutVisibility(AppConstants.panelShown, AppConstants.panelHidden, AppConstants.panelHidden);
    }

    /**
     * Builds the text panel. It inflates the pager layout into its container, sets up four
     * KeyboardUtils pages with swiping off, and starts on page 1. It also installs the sticker
     * listener that opens text stickers for editing.
     */
    private void setupTextStickerTabs() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        textInput = (EditText) findViewById(R.id.addTxtEditText);
        textFullLayout = (LinearLayout) findViewById(R.id.textFullLayout);

        ViewGroup root = (ViewGroup) findViewById(R.id.tabTextSticker);
        root.addView(LayoutInflater.from(MirrorActivity.this).inflate(R.layout.viewpager_text_sticker, root, false));

        textViewPager = (CustomViewPager) findViewById(R.id.viewPagerTextSticker);
        SmartTabLayout textTabLayout = findViewById(R.id.viewpagertextsticker);
        // With swiping off, pages change only through the tabs or setCurrentItem calls.
        textViewPager.setPagingEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(textTabLayout.getContext());
        textTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {

            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

                View icon = inflater.inflate(R.layout.custom_tab_text_sticker_layout, container, false);

                ImageView img = (ImageView) icon.findViewById(R.id.imgIcon);
                int drawable = 0;
                switch (position) {
                    case 0:
                        drawable = R.drawable.btn_keyboard;
                        break;
                    case 1:
                        drawable = R.drawable.btn_font_style;
                        break;
                    case 2:
                        drawable = R.drawable.btn_font_color;
                        break;
                    case 3:
                        drawable = R.drawable.btn_font_adjust;
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                img.setImageResource(drawable);
                return icon;
            }
        });

        // All four pages use the same KeyboardUtils fragment class. Their tab icons for keyboard,
        // font style, color and adjust come from the provider above.
        FragmentPagerItems textPages = new FragmentPagerItems(activity);
        textPages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        textPages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        textPages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));
        textPages.add(FragmentPagerItem.of("Fragment_Text", KeyboardUtils.class));

        FragmentPagerItemAdapter textAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), textPages);
        textViewPager.setAdapter(textAdapter);

        textTabLayout.setViewPager(textViewPager);
        // Page 1 is the page the panel starts on. Close paths return to it, so reopening the panel
        // does not pop up the keyboard.
        textViewPager.setCurrentItem(1, true);

        textViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The first tab is the keyboard tab
                if (position == 0)
                    KeyboardUtils.showKeyboard(inputMethodManager, textInput);
                else
                    KeyboardUtils.hideKeyboard(inputMethodManager, textInput);
            }
        });

        // Links sticker events to the text panel. Added text stickers are updated and redrawn,
        // double taps and edits load a text sticker into the input, and deletions clear
        // selectedSticker.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {

            @Override
            public void onStickerAdded(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    try {
                        stickerView.updateSticker(sticker);
                        stickerView.invalidate();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                if (sticker instanceof TextSticker) {
                    try {
                        // Loads the tapped sticker's text, typeface, color and alpha into the
                        // input and opens the panel on page 1. The next confirm then writes back
                        // to this sticker.
                        selectedSticker = (TextSticker) sticker;
                        textFullLayout.setVisibility(View.VISIBLE);
                        textInput.setText(selectedSticker.getText().toString());
                        textInput.setTypeface(selectedSticker.getTypeface());
                        textInput.setTextColor(selectedSticker.getTextColor());
                        textInput.getPaint().setAlpha(selectedSticker.getAlpha());

                        textViewPager.setCurrentItem(1, true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onStickerEdit(Sticker sticker) {
                onStickerDoubleTapped(sticker);
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                // Clearing the selection makes the next confirm create a new sticker rather than
                // write to the deleted one.
                if (sticker instanceof TextSticker) {
                    try {
                        selectedSticker = null;
                        stickerView.invalidate();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }


        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Cancelled results return without reaching super.
        if (resultCode == RESULT_CANCELED) {
            return;
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (stickerFullLayout.getVisibility() == View.GONE && textFullLayout.getVisibility() == View.GONE) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    this);
            alertDialog.setMessage("Are you sure you want to exit without save changes?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    MirrorActivity.this.finish();
                    overridePendingTransition(R.anim.anim_slide_in_right,
                            R.anim.anim_slide_out_right);
                }
            });
            alertDialog.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else if (stickerFullLayout.getVisibility() == View.VISIBLE) {
            hideStickerPanel();
        } else if (textFullLayout.getVisibility() == View.VISIBLE) {
            hideTextPanel();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mirror);
        setupToolbar();
        initViews();
        setupClickListeners();

        // Fills the sticker list in the background so it is ready when the sticker panel opens.
        new LoadStickersTask().execute();
        TextView watermarkUnSaved = (TextView) findViewById(R.id.watermark);
        Typeface typeface = Typeface.createFromAsset(getAssets(), AppConfig.FONT_ASSET_PATH);
        watermarkUnSaved.setTypeface(typeface);

        setTabColors(AppConstants.colorSelected, AppConstants.colorNormal, AppConstants.colorNormal,
                AppConstants.colorNormal, AppConstants.colorNormal);
        topLayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so it sizes the capture area only once, after
                // the first layout pass.
                topLayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Worked example at density 2.625 with a 1080x1400 px top layer: 411x533 dp,
                // giving a 411 dp square, which applyDimension turns back into (int) 1078.875 =
                // 1078 px per side. The int truncation can lose a pixel.
                widthDp = (int) (topLayer.getMeasuredWidth() / Resources.getSystem().getDisplayMetrics().density);
                heightDp = (int) (topLayer.getMeasuredHeight() / Resources.getSystem().getDisplayMetrics().density);

                // The capture area is a square as big as the smaller side of the top layer
                if (widthDp < heightDp) {
                    squareWidthDp = widthDp;
                    squareHeightDp = widthDp;
                } else {
                    squareWidthDp = heightDp;
                    squareHeightDp = heightDp;
                }

                int squareWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, squareWidthDp, activity.getResources().getDisplayMetrics());
                int squareHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, squareHeightDp, activity.getResources().getDisplayMetrics());
                photoLayoutParams = new LinearLayout.LayoutParams(squareWidth, squareHeight);
                captureLayout.setLayoutParams(photoLayoutParams);
            }
        });

        setupStickerTabs();
        StickerView.textStickerAdded = false;
        setupTextStickerTabs();

        // The interstitial is set up here and loaded once. When it is closed, continueAfterAd
        // runs.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                continueAfterAd();
            }
        });


        loadInterstitialAd();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the same path as the back key, including the exit
        // dialog.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden on pause and brought back on resume, but only while the text
        // panel is open on its keyboard page.
        if (textFullLayout.getVisibility() == View.VISIBLE && textViewPager.getCurrentItem() == 0)
            KeyboardUtils.hideKeyboard(inputMethodManager, textInput);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (textFullLayout.getVisibility() == View.VISIBLE && textViewPager.getCurrentItem() == 0)
            KeyboardUtils.showKeyboard(inputMethodManager, textInput);
        super.onResume();
    }

    /**
     * Rebuilds AppConstants.stickerItems as "s0" to "s391", 392 entries in all, each unselected.
     * The entries are made on the worker thread and handed to the list on the UI thread, where
     * the panel reads it.
     */
    public class LoadStickersTask extends AsyncTask<String, Void, Void> {
        /**
         * Each task run builds its own list, which is handed to AppConstants.stickerItems only
         * when it finishes.
         */
        ArrayList<StickerItem> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The shared list is emptied first, so the panel sees no items until onPostExecute
            // fills it.
            AppConstants.stickerItems.clear();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            int i = 0;
            while (i <= StickerFragment.LAST) {
                // i moves on only after a successful add, so each name from 0 to
                // StickerFragment.LAST is added once.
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
            AppConstants.stickerItems.clear();
            AppConstants.stickerItems.addAll(items);
        }

    }

    /**
     * Shows the sticker panel over the main layout. Each call builds a new ten-page adapter and
     * binds the tab strip to it, which recreates the tab icons.
     */
    public void showStickerPanel() {
        stickerFullLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        FragmentPagerItems creator = new FragmentPagerItems(activity);
        creator.add(FragmentPagerItem.of("Fragment_Sticker1", StickerFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Sticker2", StickerFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Sticker3", StickerFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Sticker4", StickerFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Sticker5", StickerFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Sticker6", StickerFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Sticker7", StickerFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Sticker8", StickerFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Sticker9", StickerFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Sticker10", StickerFragment.class));
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator);
        viewPager.setAdapter(adapter);

        viewPagerTab.setViewPager(viewPager);

    }

    /**
     * Closes the sticker panel and resets the shown count and AppConstants.selectedStickerCount to
     * zero. It then reloads the sticker list so every item starts unselected.
     */
    public void hideStickerPanel() {
        stickerFullLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        stickerCountText.setText("0");
        AppConstants.selectedStickerCount = 0;

        new LoadStickersTask().execute();
    }

    /**
     * Hides the keyboard if the keyboard page is open, closes the text panel, and returns the
     * pager to page 1.
     */
    public void hideTextPanel() {
        if (textViewPager.getCurrentItem() == 0)
            KeyboardUtils.hideKeyboard(inputMethodManager, textInput);
        textFullLayout.setVisibility(View.GONE);
        textViewPager.setCurrentItem(1, true);
    }

    /**
     * Starts a load only when no ad is loading and none is waiting to be shown, so repeated calls
     * do not stack requests.
     */
    private void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()

                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

}
