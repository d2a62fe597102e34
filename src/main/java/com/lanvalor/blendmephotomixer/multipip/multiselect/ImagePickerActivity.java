/*
 * Hosts the multi-image picker: a tabbed pager whose gallery page toggles images, a horizontal
 * strip of the chosen images, a running count, and controls to clear the list or go on to the
 * collage editor. The selection is a static list that GalleryFragment and SelectedPhotosAdapter
 * change through addImage, removeImage and isSelected. onCreate must restore or create that list
 * before setupSelectedList binds it, and initViews must run before the setup methods that use the
 * views it finds. An interstitial ad is requested at start and shown from the done button.
 */
package com.lanvalor.blendmephotomixer.multipip.multiselect;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.multipip.CollageEditingActivity;
import com.lanvalor.blendmephotomixer.multipip.SelectCollageActivity;
import com.lanvalor.blendmephotomixer.multipip.multiselect.util.SpacingItemDecoration;
import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Image Picker activity
 */
public class ImagePickerActivity extends AppCompatActivity {
    /**
     * Shared by all instances. setConfig replaces it, and the default-built instance is used
     * otherwise. It is read in initViews, setupSelectedList and addImage.
     */
    private static PickerConfig config = new PickerConfig();

    /**
     * Raw list of Uri values, written to and read from the saved bundle under "image_uris". The
     * adapter strip and the gallery grid both render from this one object.
     */
    public static ArrayList selectedImageUris;
    /**
     * Set to selectedImageUris.size() after each change and shown as text in tvTotalImg.
     */
    public static int selectedCount = 0;

    private TextView tvTotalImg;
    ViewPager viewPager;
    PickerPagerAdapter pagerAdapter;

    TabLayout tabLayout;
    TextView nextButton;
    ImageView backButton;
    ImageView deleteAllButton;

    RecyclerView selectedRecycler;
    SelectedPhotosAdapter selectedAdapter;
    View selectedPhotosContainer;

    TextView selectedTitle;
    TextView emptyText;

    private InterstitialAd interstitialAd;
    private ImageView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setupSelectedList, which binds this list and reads its size.
        restoreState(savedInstanceState);

        setContentView(R.layout.picker_activity_main_pp);
        initViews();
        setTitle(config.getTitle());

        setupPager();
        setupSelectedList();

        // Found here rather than in initViews. The clear action and removeImage use this field to
        // hide the button.
        doneButton = findViewById(R.id.done);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                proceedToCollage();

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showAdIfReady runs whether or not proceedToCollage went on. nextButton takes the
                // same path without the ad.
                proceedToCollage();
                showAdIfReady();
            }
        });

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the list in place, so the strip adapter and the grid keep working on the
                // same object. The grid is then redrawn to drop every checkmark, which needs the
                // gallery page to have created its view.
                selectedImageUris.clear();
                selectedAdapter.setItems(selectedImageUris);
                GalleryFragment.galleryAdapter.notifyDataSetChanged();
                selectedCount = selectedImageUris.size();
                tvTotalImg.setText(selectedCount + "");
                // Puts the screen in the same empty state that removeImage reaches when the count
                // falls to zero.
                if (selectedImageUris.size() == 0) {
                    deleteAllButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    doneButton.setVisibility(View.INVISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Requested once at start. When the ad closes, the listener routes to onAdDismissed, the
        // same handler showAdIfReady calls when no ad is loaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                onAdDismissed();
            }
        });

        loadAd();
    }

    /**
     * Needs at least SelectCollageActivity.photoCount images. Finishing takes the picker off the
     * back stack, while the selection stays in the static list.
     */
    private void proceedToCollage() {
        // For example, with photoCount 4 and three images chosen, this shows the toast and the
        // picker stays open.
        if (selectedImageUris.size() < SelectCollageActivity.photoCount) {
            Toast.makeText(this, "You must have to select " + SelectCollageActivity.photoCount + " pic", Toast.LENGTH_LONG).show();
            return;
        }

        startActivity(new Intent(this, CollageEditingActivity.class));
        finish();
    }

    /**
     * Saved state takes priority over the launch intent's "image_uris" extra. When neither
     * supplies a list, an empty one is made, so selectedImageUris is set afterwards.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                selectedImageUris = savedInstanceState.getParcelableArrayList("image_uris");
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            } catch (Resources.NotFoundException ex) {
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (StackOverflowError ex) {
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                selectedImageUris = getIntent().getParcelableArrayListExtra("image_uris");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (selectedImageUris == null) {
            try {
                selectedImageUris = new ArrayList<>();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the {@link PickerConfig} to use for this Image picker activity.
     *
     * @param config The config to use.
     */
    public static void setConfig(PickerConfig config) {
        // Rejects null, so config always holds an instance.
        if (config == null) {
            throw new NullPointerException("Config cannot be passed null. Not setting config will use default values.");
        }

        ImagePickerActivity.config = config;
    }

    private void loadAd() {
        // Sends no new request while one is still loading or a loaded ad has not yet been shown.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void onAdDismissed() {
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        nextButton = findViewById(R.id.tv_next);
        selectedTitle = findViewById(R.id.tv_selected_title);
        // The title shows only the limit, for example "/4 Selected". tvTotalImg beside it holds
        // the current count.
        selectedTitle.setText("/" + SelectCollageActivity.photoCount + " Selected");
        tvTotalImg = findViewById(R.id.tv_total_img);

        deleteAllButton = findViewById(R.id.img_delete_all_selected);

        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);

        selectedRecycler = findViewById(R.id.rc_selected_photos);
        emptyText = findViewById(R.id.selected_photos_empty);

        selectedPhotosContainer = findViewById(R.id.view_selected_photos_container);
        // Runs once, just before the first draw. It removes itself first, sets the container
        // height from the configured dimension resource, and returns true so that draw goes ahead.
        selectedPhotosContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                selectedPhotosContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                int height = (int) getResources().getDimension(config.getSelectedContainerHeightRes());
                ViewGroup.LayoutParams params = selectedPhotosContainer.getLayoutParams();
                params.height = height;
                selectedPhotosContainer.setLayoutParams(params);
                return true;
            }
        });

        // An id of 0 or less means no colour was configured, so the layout's own colours stay.
        if (config.getColorResId() > 0) {
            selectedTitle.setBackgroundColor(ContextCompat.getColor(this, config.getColorResId()));
            emptyText.setTextColor(ContextCompat.getColor(this, config.getColorResId()));
        }
    }

    private void setupSelectedList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(layoutManager);
        // Adds 5dp of spacing between thumbnails, converted to pixels for this display.
        selectedRecycler.addItemDecoration(new SpacingItemDecoration(AppConstants.dpToPx(this, 5), 0));
        selectedRecycler.setHasFixedSize(true);
        selectedAdapter = new SelectedPhotosAdapter(this, config.getSelectedItemOption());
        selectedAdapter.setItems(selectedImageUris);
        selectedRecycler.setAdapter(selectedAdapter);
        // A list that already holds items, restored or passed in, hides the empty hint and shows
        // its count and the clear, next and done controls, as addImage does.
        selectedCount = selectedImageUris.size();
        tvTotalImg.setText(selectedCount + "");
        if (selectedImageUris.size() >= 1) {
            try {
                deleteAllButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                findViewById(R.id.done).setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupPager() {
        // Page count and tab labels come from the tab_titles array.
        pagerAdapter = new PickerPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // The tabs take their labels from the adapter's getPageTitle and follow page swipes.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showAdIfReady() {
        // With no loaded ad, onAdDismissed is called directly, so both paths end in the same
        // handler.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            onAdDismissed();
        }
    }

    /**
     * SelectCollageActivity.photoCount is checked first and has its own message. The config max
     * count is checked only below that limit.
     */
    public void addImage(Uri uri) {
        // The photoCount limit is tested first. For example, with photoCount 4 and maxCount 3,
        // three selected images pass this test, equal maxCount, and get the max_count_msg toast.
        // With maxCount above photoCount, the second test always passes.
        if (selectedImageUris.size() >= SelectCollageActivity.photoCount) {
            Toast.makeText(this, "Sorry...You can't select more than " + SelectCollageActivity.photoCount + " Photos", Toast.LENGTH_LONG).show();
        } else if (selectedImageUris.size() != config.getMaxCount()) {
            // Nothing here checks for duplicates. GalleryFragment calls addImage only when
            // isSelected returned false.
            selectedImageUris.add(uri);
            selectedAdapter.setItems(selectedImageUris);

            if (selectedImageUris.size() >= 1) {
                deleteAllButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
            // Scrolls the strip to its last item, the image just added.
            selectedRecycler.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);

            // With SelectCollageActivity.photoCount at 4 and two images picked, the counter reads
            // "2" next to the "/4 Selected" title set in initViews.
            selectedCount = selectedImageUris.size();
            tvTotalImg.setText(selectedCount + "");


        } else {
            Toast.makeText(this, String.format(getResources().getString(R.string.max_count_msg), config.getMaxCount()), Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isSelected(Uri uri) {
        // Matches with Uri.equals, so the same path parsed twice still counts as selected.
        return selectedImageUris.contains(uri);
    }

    public void removeImage(Uri uri) {
        // Removes the first equal URI and leaves the list unchanged if it is absent. The strip is
        // then re-set from the list.
        selectedImageUris.remove(uri);
        selectedAdapter.setItems(selectedImageUris);

        if (selectedImageUris.size() == 0) {
            deleteAllButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
        // Redraws the grid so the removed image loses its checkmark. This needs GalleryFragment to
        // have set its static adapter.
        GalleryFragment.galleryAdapter.notifyDataSetChanged();

        selectedCount = selectedImageUris.size();
        tvTotalImg.setText(selectedCount + "");
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the picker, just as the back button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that restoreState reads on re-creation.
        if (selectedImageUris != null) {
            outState.putParcelableArrayList("image_uris", selectedImageUris);
        }
    }
}
