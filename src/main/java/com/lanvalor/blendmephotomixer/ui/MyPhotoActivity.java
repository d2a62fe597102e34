/*
 * Shows a grid of the photo paths passed in by the album screen, each cell with a thumbnail, a
 * share button and a delete button. initViews copies the paths from the intent into the static
 * photoPaths field, and the adapter wraps that same list, so a delete removes the path from both.
 * Tapping a thumbnail stores its position in the static selectedIndex, starts
 * MyPhotoGalleryActivity and closes this screen. The toolbar, menu, banner and interstitial are
 * set up as on the album screen, with one interstitial requested in onCreate.
 */
package com.lanvalor.blendmephotomixer.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.lanvalor.blendmephotomixer.AppConfig;
import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyPhotoActivity extends AppCompatActivity {
    GridView gridView;
    private AdView adView;
    PhotoAdapter adapter;
    /**
     * Static, so it outlives this instance; initViews replaces it on every launch with the list
     * from the intent.
     */
    public static ArrayList<String> photoPaths = new ArrayList<>();
    TextView emptyView;
    int mode;
    /**
     * Position of the last tapped thumbnail, set just before MyPhotoGalleryActivity starts. It is
     * static, so it keeps its value after this screen finishes.
     */
    public static int selectedIndex = 0;
    private InterstitialAd interstitialAd;

    /**
     * Returns early while a request is in flight or an ad is waiting. Only onCreate calls it, so
     * at most one interstitial is requested per instance.
     */
    private void loadAd() {
        if (interstitialAd.isLoading() || interstitialAd.isLoaded()) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void noOp() {
    }

    /**
     * Needs setContentView first to find its views. It expects the EXTRA_FILE_PATHS string list
     * that the album screen puts into its intent. The adapter gets the same list object, not a
     * copy.
     */
    private void initViews() {
        gridView = findViewById(R.id.gridView);
        emptyView = findViewById(R.id.no_data);
        Bundle bundle = getIntent().getExtras();
        photoPaths = bundle.getStringArrayList(AppConstants.EXTRA_FILE_PATHS);
        adapter = new PhotoAdapter(this, photoPaths);
        gridView.setAdapter(adapter);
        gridView.setEmptyView(emptyView);
    }

    /**
     * Shows the interstitial only when one has finished loading; otherwise it does nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            noOp();
        } else {
            interstitialAd.show();

        }
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation is applied after finish() so it plays as this screen closes.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_photo);
        // Runs right after setContentView, so the grid and its adapter exist before the toolbar
        // and ads are set up.
        initViews();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setTypeface(Typeface.createFromAsset(getAssets(), AppConfig.FONT_ASSET_PATH));
        setSupportActionBar(toolbar);
        // After setSupportActionBar the bar's built-in title is cleared, and the toolbar_title
        // view is given the asset font.
        getSupportActionBar().setTitle((CharSequence) null);
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(25.0f);
        }
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only after an ad arrives. On failure its visibility
                // stays as the layout set it.
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Created and given its unit id before loadAd, which reads its loading state.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                noOp();
            }
        });
        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent share;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            try {
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (item.getItemId() == R.id.share_app) {
            String shareText = AppConfig.SHARE_PREFIX + AppConfig.APP_LINK;
            share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(share);
        } else if (item.getItemId() == R.id.moreapp) {
            Uri uri = Uri.parse(AppConfig.MORE_APPS_URL);
            share = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(share);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(),
                        " unable to find market app", Toast.LENGTH_LONG)
                        .show();
            }
        } else if (item.getItemId() == R.id.rate_us) {
            Uri uri = Uri.parse(AppConfig.APP_LINK);
            share = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(share);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(),
                        " unable to find market app", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Grid adapter over photoPaths; each position indexes straight into that list.
     */
    public class PhotoAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<String> photoPaths;
        LayoutInflater inflater;

        public PhotoAdapter(Activity act, ArrayList<String> photos) {
            this.activity = act;
            this.photoPaths = photos;
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            return photoPaths.size();
        }

        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * A new cell is inflated on every call and the recycled view is ignored. Glide loads the
         * thumbnail from the file path, showing no_image until it arrives.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            view = inflater.inflate(R.layout.adapter_myphoto, null, false);
            PhotoViewHolder holder = new PhotoViewHolder();
            holder.thumbnail = view.findViewById(R.id.imageView);
            holder.deleteButton = view.findViewById(R.id.imgDelete);
            holder.shareButton = view.findViewById(R.id.imgShare);
            DrawableTypeRequest<String> requestBuilder = Glide.with(this.activity)
                    .load(photoPaths.get(position));
            requestBuilder.placeholder(R.drawable.no_image);
            requestBuilder.into(holder.thumbnail);

            // The handler captures this cell's position. finish() removes this grid from the back
            // stack, so leaving the gallery does not return here. The interstitial, if loaded, is
            // shown last.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;
                    activity.startActivity(new Intent(activity, MyPhotoGalleryActivity.class));
                    overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    finish();
                    mode = 2;
                    showInterstitialAd();

                }
            });
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        share.setData(Uri.parse(""));
                        share.putExtra(Intent.EXTRA_TEXT,
                                AppConstants.SHARE_TEXT);
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(new File(photoPaths.get(position))));
                        activity.startActivity(share);

                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                }
            });
            // The listener keeps this position. After a delete, notifyDataSetChanged redraws the
            // cells, so each cell gets a fresh listener with its new position.
            holder.deleteButton.setOnClickListener(new DeletePhotoClickListener(this, position));
            return view;
        }

        /**
         * Same MediaStore and file removal as in AlbumAdapter. The canonical path is tried first,
         * and the absolute path is the fallback when the paths differ and the first delete matched
         * no row.
         */
        public void deleteMediaFile(ContentResolver contentResolver,
                                    File file) {
            String path;
            try {
                path = file.getCanonicalPath();
            } catch (IOException unused) {
                path = file.getAbsolutePath();
            }
            Uri contentUri = MediaStore.Files.getContentUri("external");
            if (contentResolver.delete(contentUri, "_data=?", new String[]{path}) == 0
                    && !file.getAbsolutePath().equals(path)) {
                contentResolver.delete(contentUri, "_data=?",
                        new String[]{file.getAbsolutePath()});
            }
            // A file the media store doesn't list has no row whose removal deletes it.
            file.delete();
        }

        /**
         * Delete button handler for one cell. It only asks for confirmation; the deletion itself
         * runs in ConfirmDeletePhotoListener.
         */
        class DeletePhotoClickListener implements View.OnClickListener {

            final PhotoAdapter adapter;
            final int position;

            DeletePhotoClickListener(PhotoAdapter adapter, int position) {
                this.adapter = adapter;
                this.position = position;
            }

            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
                builder.setMessage("Are you sure want to delete this photo?");
                builder.setPositiveButton("Yes", new ConfirmDeletePhotoListener(this));
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int i) {
                        dialog.dismiss();
                    }
                });

                // Not cancelable, so the dialog closes only through Yes or No.
                builder.setCancelable(false);
                builder.show();
            }

            class ConfirmDeletePhotoListener implements DialogInterface.OnClickListener {

                final DeletePhotoClickListener listener;

                ConfirmDeletePhotoListener(DeletePhotoClickListener listener) {
                    this.listener = listener;
                }

                /**
                 * The file and its media row are deleted only if the file still exists. The path
                 * is removed from the list either way, so a photo already gone from disk still
                 * leaves the grid.
                 */
                public void onClick(DialogInterface dialog,
                                    int i) {

                    File file = new File(listener.adapter.photoPaths.get(listener.position));
                    if (file.exists()) {
                        try {
                            listener.adapter.deleteMediaFile(listener.adapter.activity.getContentResolver(), file);
                        } catch (Exception ej) {
                            ej.printStackTrace();
                        }

                    }

                    // This list is the static photoPaths, so the removal also shows through that
                    // field.
                    listener.adapter.photoPaths.remove(listener.position);
                    listener.adapter.notifyDataSetChanged();
                    // Shows the placeholder once the last photo is gone. Any exception from it is
                    // printed rather than interrupting the snackbar that follows.
                    if (listener.adapter.photoPaths.size() == 0) {
                        try {
                            emptyView.setVisibility(View.VISIBLE);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }

                    }
                    // The snackbar is anchored to the activity's content root.
                    final View coordinatorLayoutView = findViewById(android.R.id.content);
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayoutView, listener.adapter.activity.getString(R.string.photo_delete), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        }

        /**
         * Holds the three views of one cell.
         */
        public class PhotoViewHolder {

            ImageView deleteButton;
            ImageView shareButton;

            ImageView thumbnail;
        }
    }
}
