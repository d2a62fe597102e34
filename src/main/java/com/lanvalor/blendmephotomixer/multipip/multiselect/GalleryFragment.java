/*
 * Lists the device's images, newest first, in a grid, and lets each tap toggle an image in the
 * picker activity's selection. onCreateView stores the hosting activity and the grid adapter in
 * static fields, which ImagePickerActivity reads to redraw the grid after removals or clearing.
 * Each tap asks the activity whether the URI is selected, adds or removes it, then redraws the
 * grid. The adapter sets each cell's checkmark overlay by asking the activity at bind time, so the
 * selection list itself lives only in the activity.
 */
package com.lanvalor.blendmephotomixer.multipip.multiselect;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.multipip.multiselect.view.CustomSquareFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery fragment that shows all the images available on the user's media database
 */
public class GalleryFragment extends Fragment {
    /**
     * Set in onCreateView. The grid adapter and the click listener both read it, so neither can
     * work before this fragment has created its view.
     */
    public static ImagePickerActivity pickerActivity;
    /**
     * Static so ImagePickerActivity can call notifyDataSetChanged on it from its remove and clear
     * actions. It is replaced each time the view is created.
     */
    public static GalleryAdapter galleryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_fragment_gallery, container, false);
        GridView grid = view.findViewById(R.id.gallery_grid);
        pickerActivity = (ImagePickerActivity) getActivity();

        // Queries the media store on the calling thread once per view creation. A failed query
        // leaves the grid empty.
        galleryAdapter = new GalleryAdapter(getActivity(), queryGalleryImages(getActivity()));
        grid.setAdapter(galleryAdapter);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Uri uri = galleryAdapter.getItem(position);
                if (pickerActivity.isSelected(uri)) {
                    pickerActivity.removeImage(uri);
                } else {
                    pickerActivity.addImage(uri);
                }
                // Redraws the visible cells so each checkmark matches the new selection. The
                // adapter reads selection state from the activity, not from its own data.
                galleryAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Collects the DATA path of every external image, ordered by date added with the newest first.
     * Any exception stops reading, and the URIs gathered so far are returned, possibly none.
     */
    public List<Uri> queryGalleryImages(Context context) {
        List<Uri> images = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION,};
        Cursor cursor = null;
        try {
            cursor = context.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");

            while (cursor.moveToNext()) {
                // The DATA column holds a file path, so each URI wraps that path rather than a
                // content URI. Glide later loads it through its string form.
                Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                images.add(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor on every path, including after an exception, but only if the query
            // produced one that is still open.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return images;
    }

    /**
     * Backed by the list from queryGalleryImages. Whether a cell is selected comes from
     * pickerActivity, not from this adapter.
     */
    public class GalleryAdapter extends ArrayAdapter<Uri> {
        Context context;

        public GalleryAdapter(Context context, List<Uri> images) {
            super(context, 0, images);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GalleryViewHolder holder;
            // A new cell is inflated only when no recycled view is offered. Its views are cached
            // in a holder stored as the tag, so reuse skips the findViewById lookups.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.picker_grid_item_gallery_thumbnail, null);
                convertView.setTag(holder = new GalleryViewHolder(convertView));
            } else {
                holder = (GalleryViewHolder) convertView.getTag();
            }

            Uri uri = getItem(position);
            boolean isSelected = pickerActivity.isSelected(uri);
            // Selected cells get the checkmark drawable as their foreground. Unselected cells get
            // null, so a recycled cell drops any stale mark.
            if (holder.rootLayout instanceof FrameLayout)
                holder.rootLayout.setForeground(isSelected ? ResourcesCompat.getDrawable(GalleryFragment.this.getResources(), R.drawable.right, null) : null);

            // Skips a new Glide request when the recycled cell already shows this URI, so toggling
            // a selection does not reload thumbnails. On a cell's first bind imageUri is null, so
            // the image always loads.
            if (holder.imageUri == null || !holder.imageUri.equals(uri)) {
                DrawableTypeRequest<String> request = Glide.with(context).load(uri.toString());
                // A copy at one tenth of full size is shown first, while the full thumbnail loads.
                request.thumbnail(0.1f);
                request.centerCrop();
                request.crossFade();
                request.placeholder(R.drawable.gallery_btn);
                request.error(R.drawable.no_image);
                request.into(holder.thumbnail);

                // Recorded so the check above can recognise this URI on the cell's next bind.
                holder.imageUri = uri;
            }
            return convertView;
        }
    }

    /**
     * Caches one grid cell's views together with the URI it last loaded.
     */
    class GalleryViewHolder {
        CustomSquareFrameLayout rootLayout;
        ImageView thumbnail;
        Uri imageUri;

        public GalleryViewHolder(View itemView) {
            rootLayout = itemView.findViewById(R.id.root);
            thumbnail = itemView.findViewById(R.id.thumbnail_image);
        }
    }
}
