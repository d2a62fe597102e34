/*
 * Shows the chosen images as a scrolling strip of thumbnails, each with a remove button. A tap
 * hands that image's URI to ImagePickerActivity.removeImage, which updates the shared list and
 * rebinds this adapter through setItems.
 */
package com.lanvalor.blendmephotomixer.multipip.multiselect;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.multipip.multiselect.util.SelectionAdapter;

/**
 * RecyclerView adapter for displaying the images selected
 */
public class SelectedPhotosAdapter extends SelectionAdapter<Uri, SelectedPhotosAdapter.SelectedPhotoViewHolder> {

    ImagePickerActivity activity;

    public SelectedPhotosAdapter(ImagePickerActivity activity, int option) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(SelectedPhotoViewHolder holder, int position) {
        // Loads the thumbnail through Glide, center-cropped with a cross-fade.
        Uri uri = getItem(position);
        DrawableTypeRequest<String> request = Glide.with(activity).load(uri.toString());
        request.centerCrop();
        request.crossFade();
        request.into(holder.thumbnail);

        // The tag carries the URI bound at this position, so the one listener made per holder
        // removes whichever image the recycled view now shows.
        holder.removeButton.setTag(uri);
    }

    @Override
    public SelectedPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectedPhotoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.picker_list_item_selected_thumbnail, parent, false));
    }

    class SelectedPhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView removeButton;

        public SelectedPhotoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.selected_photo);
            removeButton = itemView.findViewById(R.id.iv_close);

            // Attached once when the holder is created, not on every bind. It reads its target
            // from the tag that onBindViewHolder sets.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.removeImage((Uri) view.getTag());
                }
            });
        }
    }
}
