/*
 * Builds one page of the sticker panel as a five-column grid over the shared
 * AppConstants.stickerItems list, offset by the page's position. Ticks live on those shared
 * StickerItem objects, and the running total lives in AppConstants.selectedStickerCount. Both
 * therefore survive page rebuilds and are shared by every page. Each tap changes both values,
 * pushes the count to the host editor and rebinds the tapped cell.
 */
package com.lanvalor.blendmephotomixer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.model.StickerItem;
import com.lanvalor.blendmephotomixer.ui.blend.BlendActivity;
import com.lanvalor.blendmephotomixer.ui.editor.EditorActivity;
import com.lanvalor.blendmephotomixer.ui.mirror.MirrorActivity;
import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

/**
 * One page of the sticker panel: a grid of the stickers s(40 * page) .. s(40 * page + 39), at
 * most s391. A tap ticks or unticks one (outlined when ticked) and shows the new count on the
 * editor that hosts the panel.
 */
public class StickerFragment extends Fragment {
    static final int PER_PAGE = 40;
    public static final int LAST = 391;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Page 2, for example, starts at item 80.
        final int first = FragmentPagerItem.getPosition(getArguments()) * PER_PAGE;
        // The last page is cut short: page 9 starts at 360 and gets min(40, 392 - 360) = 32 items,
        // s360 to s391.
        final int count = Math.min(PER_PAGE, LAST + 1 - first);
        RecyclerView grid = new RecyclerView(inflater.getContext());
        // With five columns, a full page of 40 stickers fills eight rows.
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 5));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return count;
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.stickerstyle, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
                // The shared list must hold at least LAST + 1 items, in sticker order.
                final StickerItem item = AppConstants.stickerItems.get(first + position);
                ImageView image = holder.itemView.findViewById(R.id.myimgSticker);
                // The drawable is looked up by the item's name in this app's package each time the
                // cell is bound.
                image.setImageResource(getResources().getIdentifier(item.getName(), "drawable",
                        getActivity().getPackageName()));
                // Set on every bind so a recycled cell does not keep another sticker's outline.
                holder.itemView.setBackgroundResource(item.isSelected() ? R.drawable.stroke_visible : R.drawable.stroke_invisible);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setSelected(!item.isSelected());
                        // After the flip, a selected item has just been ticked and the count rises
                        // by one; otherwise it falls by one.
                        AppConstants.selectedStickerCount += item.isSelected() ? 1 : -1;
                        showCount(getActivity(), String.valueOf(AppConstants.selectedStickerCount));
                        // Rebinds only this cell, which redraws its outline.
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
            }
        });
        return grid;
    }

    /** Shows the ticked count on the hosting editor. */
    static void showCount(Activity host, String count) {
        // Separate checks rather than a chain; a host of any other class gets no update.
        if (host instanceof EditorActivity) {
            ((EditorActivity) host).setStickerCount(count);
        }
        if (host instanceof BlendActivity) {
            ((BlendActivity) host).setStickerCount(count);
        }
        if (host instanceof MirrorActivity) {
            ((MirrorActivity) host).setStickerCount(count);
        }
    }
}
