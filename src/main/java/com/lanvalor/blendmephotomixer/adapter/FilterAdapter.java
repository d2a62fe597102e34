/*
 * Shows filter names and keeps one position marked. A tap first moves the mark, which rebinds all
 * rows, then reports the position to the hosting screen. The listener is the context itself, cast
 * in the constructor, so building the adapter with a context that does not implement
 * OnFilterSelectedListener throws ClassCastException at once.
 */
package com.lanvalor.blendmephotomixer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.model.FilterItem;

import java.util.ArrayList;

/**
 * The filter bar: one name per filter, the selected one marked. A tap tells the screen, which
 * must implement OnFilterSelectedListener.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }

    private Context context;
    private ArrayList<FilterItem> items;
    private OnFilterSelectedListener listener;
    /**
     * Starts at 0, so the first filter is marked before any tap.
     */
    private int selectedPosition = 0;

    public FilterAdapter(Context context, ArrayList<FilterItem> items) {
        this.context = context;
        this.items = items;
        this.listener = (OnFilterSelectedListener) context;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.name.setText(items.get(position).getName());
        holder.itemView.setSelected(position == selectedPosition);
        // Replaced on every bind, so the captured position always belongs to the item the row
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking comes before notifying, so the bar is already updated when the screen
                // reacts.
                setSelectedPosition(position);
                listener.onFilterSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.filterName);
        }
    }
}
