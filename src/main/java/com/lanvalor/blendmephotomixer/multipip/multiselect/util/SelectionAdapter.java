/*
 * Gives RecyclerView adapters a shared item list and its count; subclasses create and bind the
 * view holders and read items through getItem.
 */
package com.lanvalor.blendmephotomixer.multipip.multiselect.util;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list it shares with its caller: setItems keeps the list itself,
 * not a copy, and redraws.
 */
public abstract class SelectionAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context context;
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private List<T> items = new ArrayList<>();

    public SelectionAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        // Because the list itself is kept, later changes made by the caller show only after
        // another notify call.
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return items.get(position);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
