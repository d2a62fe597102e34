/*
 * Shows one thumbnail per MirrorItem and reports the tapped position; it keeps no selection and
 * marks nothing. The context is cast to OnMirrorItemSelectedListener only when a thumbnail is
 * tapped. A context that lacks the interface therefore fails at that point with
 * ClassCastException, not when the adapter is built.
 */
package com.lanvalor.blendmephotomixer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.model.MirrorItem;

import java.util.ArrayList;

/**
 * Lists the flat mirror styles. A tap passes the item's position to the context, which
 * implements OnMirrorItemSelectedListener.
 */
public class MirrorShapeAdapter extends RecyclerView.Adapter<MirrorShapeAdapter.ItemViewHolder> {

    public interface OnMirrorItemSelectedListener {
        void onMirrorItemSelected(int styleIndex);
    }

    ArrayList<MirrorItem> items;
    Context context;

    public MirrorShapeAdapter(Context context, ArrayList<MirrorItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        // The thumbnail is a drawable resource id taken from the item.
        holder.thumbnail.setImageResource(items.get(position).getThumbnail());
        // Only the image takes the tap, not the whole row. The listener is set anew on each bind,
        // so the position matches the bound item.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnMirrorItemSelectedListener) context).onMirrorItemSelected(position);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_mirror, parent, false));
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
        }
    }
}
