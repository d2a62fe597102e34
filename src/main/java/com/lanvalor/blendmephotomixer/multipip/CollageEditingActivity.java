/*
 * Builds the collage grid in code from two statics set elsewhere, the photo count and the picked
 * Uris. A single cell is reloaded when its photo comes back edited. Editing is coordinated through
 * shared statics rather than intent extras. A tap stores the photo's Uri and clears imageEdited,
 * ImageEditActivity updates both, and onActivityResult reads them back for the remembered view.
 */
package com.lanvalor.blendmephotomixer.multipip;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.multipip.multiselect.ImagePickerActivity;

/**
 * Lays the picked photos out in the chosen layout: SelectCollageActivity.photoCount photos in
 * rows of ceil(sqrt(photoCount)), the last row sharing its width among the photos left. A tap on
 * a photo opens it in ImageEditActivity; a photo saved there takes its place.
 */
public class CollageEditingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The photo being edited, a plain file path parsed as a Uri. ImageEditActivity reads it and,
     * on Done, points it at the file it saved.
     */
    public static Uri imageUri;
    /**
     * Set by ImageEditActivity's Done once imageUri points at the saved file.
     */
    public static boolean imageEdited;

    /**
     * The cell tapped last; it is the one refreshed when its edit returns.
     */
    private ImageView editedPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_editing);
        LinearLayout collage = findViewById(R.id.collage);
        // Five photos give ceil(2.24) = 3 columns: a row of three, then a row of two, each half as
        // wide. With no photos the loop never runs, so a zero column count is never used as a
        // divisor.
        int columns = (int) Math.ceil(Math.sqrt(SelectCollageActivity.photoCount));
        LinearLayout row = null;
        for (int i = 0; i < SelectCollageActivity.photoCount; i++) {
            // A new row starts at index 0, so row is never null when a photo is added.
            if (i % columns == 0) {
                row = new LinearLayout(this);
                // Height 0 with weight 1 shares the collage height equally among the rows.
                collage.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            ImageView photo = new ImageView(this);
            photo.setPadding(2, 2, 2, 2);
            photo.setOnClickListener(this);
            row.addView(photo, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // The pick list must hold at least photoCount entries, and each entry must be a Uri.
            showPhoto(photo, (Uri) ImagePickerActivity.selectedImageUris.get(i));
        }
    }

    /**
     * Glide keeps its request in the view's plain tag, so the photo's Uri goes under a key.
     */
    private void showPhoto(ImageView photo, Uri uri) {
        photo.setTag(R.id.collage, uri);
        Glide.with(this).load(uri.toString()).centerCrop().into(photo);
    }

    @Override
    public void onClick(View view) {
        editedPhoto = (ImageView) view;
        imageUri = (Uri) view.getTag(R.id.collage);
        // Cleared before launch so a cancelled edit leaves the photo as it was.
        imageEdited = false;
        startActivityForResult(new Intent(this, ImageEditActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code alone does not show that a file was saved, so the flag must be true as
        // well.
        if (resultCode == RESULT_OK && imageEdited) {
            // showPhoto also stores the new Uri in the tag, so a later tap edits the saved file.
            showPhoto(editedPhoto, imageUri);
        }
    }
}
