/*
 * Lists the app's saved photos as albums and lets the user open or delete one. Each onResume runs
 * loadAlbums, which scans a folder named after the app on external storage, reads a folder id from
 * each file name, and groups the files into one AlbumItem per id from 1 to the configured folder
 * count. Tapping a row collects every path with that folder id and starts MyPhotoActivity with
 * them. A row's delete button, after confirmation, removes every file of that folder from the
 * media store and from disk. onCreate loads a banner ad and requests one interstitial, and the
 * toolbar menu offers share, more-apps and rate links.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lanvalor.blendmephotomixer.model.AlbumItem;
import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MyAlbumActivity extends AppCompatActivity {
    ListView listView;
    private AdView adView;
    AlbumAdapter albumAdapter;
    /**
     * One entry per non-empty folder, in folder id order. The adapter holds this same list object,
     * so a removal through the adapter also removes the entry here.
     */
    ArrayList<AlbumItem> albumItems = new ArrayList<>();
    File albumDir;
    /**
     * Highest folder id scanned, read from the total_folder string resource on each load. Files
     * whose id is above it are parsed into allItems but never appear as an album.
     */
    int folderCount;
    LinearLayout emptyView;
    /**
     * Absolute path of every entry in the album directory, including names that fail to parse.
     */
    String[] filePaths;
    private InterstitialAd interstitialAd;

    /**
     * Returns early while a request is in flight or an ad is waiting, so calls never stack
     * requests. Only onCreate calls it, so once that ad is shown no other one is requested in this
     * activity.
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

    private void initViews() {
        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.no_data);
    }

    /**
     * Must run after initViews, because it attaches the listener to listView.
     */
    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list is reused across taps, so it is emptied first; otherwise paths from a
                // previously tapped album would be passed along too.
                selectedPaths.clear();
                // Matches by folder id because albumItems keeps only one photo per folder.
                // Example: tapping the folder 3 row collects every allItems entry with id 3, in
                // directory listing order.
                for (int i = 0; i < allItems.size(); i++) {
                    if (albumItems.get(position).getFolderId() == allItems.get(i).getFolderId()) {
                        selectedPaths.add(allItems.get(i).getPath());
                    }
                }
                Intent intent = new Intent(getApplicationContext(), MyPhotoActivity.class);
                intent.putStringArrayListExtra(AppConstants.EXTRA_FILE_PATHS,selectedPaths);
                startActivity(intent);
                // Called after the photo screen is started; if no interstitial has finished
                // loading, nothing is shown.
                showInterstitialAd();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
    }

    /**
     * Paths of the tapped album's photos, rebuilt on every row tap.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Every file in the album directory whose name parsed, in listing order. Rebuilt by
     * loadAlbums; deletions on this screen leave it unchanged until the next load.
     */
    ArrayList<AlbumItem> allItems = new ArrayList<>();
    /**
     * Scratch list holding one folder id's photos at a time during grouping.
     */
    ArrayList<AlbumItem> tempItems = new ArrayList<>();

    /**
     * Rebuilds allItems and albumItems from disk. Because onResume calls it, photos deleted on the
     * photo screen are gone from the counts on return. Any exception, such as a non-numeric folder
     * count, propagates to onResume's catch.
     */
    private void loadAlbums() {
        // In any state but mounted a dialog is shown whose only button finishes the activity.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // All three lists are cleared first because this runs on every resume and would
            // otherwise duplicate entries.
            allItems.clear();
            tempItems.clear();
            albumItems.clear();
            albumDir = new File(Environment.getExternalStorageDirectory()
                    .getPath()
                    + "/" + getResources().getString(R.string.app_name));
            // If the directory does not exist, allItems stays empty and no album is listed.
            if (albumDir.isDirectory()) {
                File[] listFiles = albumDir.listFiles();
                filePaths = new String[listFiles.length];
                for (int i = 0; i < listFiles.length; i++) {
                    filePaths[i] = listFiles[i].getAbsolutePath();
                    // file names start with "<title>_<folderId>"
                    String[] split = filePaths[i].substring(filePaths[i].lastIndexOf("/")+1, filePaths[i].length()).split("_");
                    // Example: "Blend_3_0042.jpg" splits into ["Blend", "3", "0042.jpg"], giving
                    // title "Blend" and folder id 3. A name with no "_", or with a non-numeric
                    // second part, is skipped. A title containing "_" would put part of the title
                    // where the folder id is read.
                    try {
                        allItems.add(new AlbumItem(split[0],filePaths[i],Integer.parseInt(split[1]),0));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyAlbumActivity.this);
            builder.setMessage(getResources().getString(R.string.sdcard_error));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
        // This read sits after the storage check, so it runs even when storage is not mounted. A
        // non-numeric resource value throws NumberFormatException.
        folderCount = Integer.parseInt(getResources().getString(R.string.total_folder));
        // one album entry per folder, showing its last photo and the photo count
        for(int i=1;i<=folderCount;i++){
            if(allItems.size() != 0){
                // Example: with a folder count of 3 and files listed as Blend_1_a, Blend_2_b and
                // Blend_1_c, folder 1 gathers a then c and yields c's path with count 2. Folder 2
                // yields b with count 1, and folder 3 has no files and adds nothing.
                for(int j=0;j<allItems.size();j++){
                    if(allItems.get(j).getFolderId() == i){
                        tempItems.add(new AlbumItem(allItems.get(j).getTitle(),allItems.get(j).getPath(),allItems.get(j).getFolderId(),0));
                    }
                }
                if(tempItems.size() != 0){
                    albumItems.add(new AlbumItem(tempItems.get(tempItems.size()-1).getTitle(),tempItems.get(tempItems.size()-1).getPath(), tempItems.get(tempItems.size()-1).getFolderId(),tempItems.size()));
                    tempItems.clear();
                }
            }
        }

        // An adapter is set only when at least one album exists. emptyView is registered in both
        // cases.
        if(albumItems.size()>0){
            albumAdapter = new AlbumAdapter(this, albumItems);
            listView.setAdapter(albumAdapter);
        }
        listView.setEmptyView(emptyView);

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

    /**
     * The slide-out animation is applied after finish() so it plays as this screen closes.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        super.onBackPressed();
    }

    /**
     * Albums are not loaded here; onResume, which follows onCreate, does that. The interstitial is
     * created before loadAd because loadAd reads its loading state.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_my_album);
        initViews();
        setupItemClick();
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
            // Elevation is set only on API 21 and above.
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

    /**
     * Home acts as back. Share, more-apps and rate-us start their intents and then still return
     * the superclass result, while unknown items go straight to super. More-apps and rate-us show
     * a toast when no app can open the link.
     */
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

    /**
     * Reloads the albums on each return to this screen. An exception from loading is printed
     * rather than ending the activity.
     */
    @Override
    protected void onResume() {
        try {
            loadAlbums();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * List adapter over albumItems. Each row shows the album's chosen photo, its title, the photo
     * count and a delete button.
     */
    public class AlbumAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<AlbumItem> albums;
        LayoutInflater inflater;

        public AlbumAdapter(Activity act, ArrayList<AlbumItem> albums) {
            this.activity = act;
            this.albums = albums;
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            return albums.size();
        }

        /**
         * Returns the position itself, not the AlbumItem.
         */
        public Object getItem(int i) {
            return i;
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * A new row is inflated on every call and the recycled view is ignored; the holder only
         * groups this call's lookups. Glide loads the photo from its file path, showing no_image
         * until it arrives. A count of 2 is shown as "(2 photos)".
         */
        public View getView(final int position, View view, ViewGroup parent) {
            view = inflater.inflate(R.layout.adapter_myalbum, null, false);
            AlbumViewHolder holder = new AlbumViewHolder();
            holder.thumbnail = view.findViewById(R.id.imageView);
            holder.deleteButton = view.findViewById(R.id.imgDelete);
            holder.title = view.findViewById(R.id.albumTitle);
            holder.countText = view.findViewById(R.id.totalImage);
            DrawableTypeRequest<String> requestBuilder = Glide.with(activity)
                    .load(albums.get(position).getPath());
            requestBuilder.placeholder(R.drawable.no_image);
            requestBuilder.into(holder.thumbnail);
            holder.title.setText(albums.get(position).getTitle());
            holder.countText.setText("(" + String.valueOf(albums.get(position).getCount()) + " photos" + ")");
            // The listener keeps this position. After a delete, notifyDataSetChanged redraws the
            // rows, so each row gets a fresh listener with its new position.
            holder.deleteButton.setOnClickListener(new DeleteAlbumClickListener(this, position));
            return view;
        }

        /**
         * Removes the MediaStore row whose _data column equals the file's path, then the file. The
         * canonical path is tried first. The absolute path is used instead when the canonical path
         * cannot be resolved, or when the first delete matched no row and the two paths differ,
         * since the stored path may use either form.
         */
        public void deleteMediaFile(ContentResolver contentResolver,
                                    File file) {
            String path;
            try {
                path = file.getCanonicalPath();
            } catch (IOException unused) {
                path = file.getAbsolutePath();
            }
            // Example: if the file is reached through a symbolic link, its canonical and absolute
            // paths differ, and a miss on the canonical form is retried with the linked form.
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
         * Delete button handler for one album row. It only asks for confirmation; the deletion
         * itself runs in ConfirmDeleteAlbumListener.
         */
        class DeleteAlbumClickListener implements View.OnClickListener {

            final AlbumAdapter adapter;
            final int position;

            DeleteAlbumClickListener(AlbumAdapter adapter, int position) {
                this.adapter = adapter;
                this.position = position;
            }

            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
                builder.setMessage("Are you sure want to delete this album?");
                builder.setPositiveButton("Yes", new ConfirmDeleteAlbumListener(this));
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

            /**
             * Runs when Yes is pressed and deletes the whole folder's photos.
             */
            class ConfirmDeleteAlbumListener implements DialogInterface.OnClickListener {

                final DeleteAlbumClickListener listener;

                ConfirmDeleteAlbumListener(DeleteAlbumClickListener listener) {
                    this.listener = listener;
                }

                public void onClick(DialogInterface dialog,
                                    int i) {

                    // Walks allItems rather than the row, because the row holds one photo while
                    // the folder id selects all of them. Each file is handled in its own try, so
                    // one failed delete does not stop the rest.
                    for (int j = 0; j < allItems.size(); j++) {
                        try {
                            if (allItems.get(j).getFolderId() == listener.adapter.albums.get(listener.position).getFolderId()) {
                                try {
                                    File file = new File(allItems.get(j).getPath());
                                    if (file.exists()) {
                                        listener.adapter.deleteMediaFile(listener.adapter.activity.getContentResolver(), file);
                                    }
                                } catch (Exception ej) {
                                    ej.printStackTrace();
                                }

                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }

                    // albums is the activity's albumItems list, so the album entry is removed
                    // there as well.
                    listener.adapter.albums.remove(listener.position);
                    listener.adapter.notifyDataSetChanged();
                    if (listener.adapter.albums.size() == 0) {
                        // Shows the placeholder once the last album is gone.
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // The snackbar is anchored to the activity's content root.
                    final View coordinatorLayoutView = findViewById(android.R.id.content);
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayoutView, listener.adapter.activity.getString(R.string.album_delete), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        }

        /**
         * Holds the four views of one row.
         */
        public class AlbumViewHolder {

            ImageView deleteButton;

            ImageView thumbnail;
            TextView title;
            TextView countText;
        }
    }
}
