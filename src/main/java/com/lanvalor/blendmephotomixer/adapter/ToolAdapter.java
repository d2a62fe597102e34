/*
 * Shows each tool's icon and name and marks the last tapped one. A tap stores its position,
 * rebinds all rows so only that row stays marked, then reports the position to the screen. The
 * screen is the context, cast in the constructor, so it must implement OnToolSelectedListener or
 * construction throws ClassCastException.
 */
package com.lanvalor.blendmephotomixer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.model.ToolItem;

import java.util.ArrayList;

/**
 * The editor's tool bar: icon and name per tool, the last tapped one marked. A tap tells the
 * screen, which must implement OnToolSelectedListener.
 */
public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ViewHolder> {

    public interface OnToolSelectedListener {
        void onToolSelected(int position);
    }

    private Context context;
    private ArrayList<ToolItem> items;
    private OnToolSelectedListener listener;
    /**
     * Supplied by the caller so the bar can open with a tool already marked. A value outside
     * 0..size-1, such as -1, marks none.
     */
    private int selectedPosition;

    public ToolAdapter(Context context, ArrayList<ToolItem> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        this.selectedPosition = selectedPosition;
        this.listener = (OnToolSelectedListener) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Icon and name come from the same item, so the list order sets the bar's order.
        holder.icon.setImageResource(items.get(position).getIconResId());
        holder.name.setText(items.get(position).getName());
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tool that is already marked still rebinds the list and reports it
                // again; repeat taps are not filtered.
                selectedPosition = position;
                notifyDataSetChanged();
                listener.onToolSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.toolIcon);
            name = view.findViewById(R.id.toolName);
        }
    }
}
