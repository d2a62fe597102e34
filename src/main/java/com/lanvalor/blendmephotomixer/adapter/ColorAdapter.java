/*
 * Binds a list of colour ints to swatch cells and marks at most one of them. The mark is only ever
 * moved from outside through setSelectedPosition, and every move rebinds the whole list so the old
 * mark clears.
 */
package com.lanvalor.blendmephotomixer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalor.blendmephotomixer.R;

import java.util.ArrayList;

/**
 * A palette: one swatch per colour, the selected one framed. Taps are caught on the list by a
 * RecyclerItemClickListener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Integer> colors;
    /**
     * -1 matches no position, so nothing is framed until setSelectedPosition is called. A value
     * past the end of the list behaves the same way.
     */
    private int selectedPosition = -1;

    /**
     * The list is held as given, so changes made to it later show only after a notify call.
     */
    public ColorAdapter(Context context, ArrayList<Integer> colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.swatch.setBackgroundColor(colors.get(position));
        // Reset on every bind because recycled rows keep the selected state from the item they
        // showed before.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        View swatch;

        ViewHolder(View view) {
            super(view);
            swatch = view.findViewById(R.id.colorSwatch);
        }
    }
}
