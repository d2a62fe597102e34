package com.lanvalor.blendmephotomixer.util;

import android.content.Context;
import android.widget.LinearLayout;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.model.FilterItem;
import com.lanvalor.blendmephotomixer.model.FrameItem;
import com.lanvalor.blendmephotomixer.model.MirrorItem;
import com.lanvalor.blendmephotomixer.model.ToolItem;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The fixed lists the editors' bars show, and the filter behind each filter position.
 */
public class DataProvider {
    private static final String[] FILTER_NAMES = {"Normal", "Sepia", "Grey", "Invert", "Warm", "Cool", "Vivid", "Fade"};

    public static ArrayList<ToolItem> getTools() {
        ArrayList<ToolItem> tools = new ArrayList<>();
        tools.add(new ToolItem("Fit", R.drawable.tool_fit));
        tools.add(new ToolItem("Blur BG", R.drawable.tool_blur));
        tools.add(new ToolItem("Filter", R.drawable.tool_filter));
        tools.add(new ToolItem("Adjust", R.drawable.tool_adjust));
        tools.add(new ToolItem("Frame", R.drawable.tool_frame));
        tools.add(new ToolItem("Background", R.drawable.tool_background));
        tools.add(new ToolItem("Rotate", R.drawable.tool_rotate));
        tools.add(new ToolItem("Crop", R.drawable.tool_crop));
        tools.add(new ToolItem("Sticker", R.drawable.tool_sticker));
        tools.add(new ToolItem("Text", R.drawable.tool_text));
        return tools;
    }

    public static ArrayList<FilterItem> getFilters() {
        ArrayList<FilterItem> filters = new ArrayList<>();
        for (String name : FILTER_NAMES) {
            filters.add(new FilterItem(name));
        }
        return filters;
    }

    /**
     * The filter at a position of getFilters(); 0 (Normal) leaves the colours as they are.
     */
    public static GPUImageFilter createFilter(Context context, int position) {
        switch (position) {
            case 1:
                return matrix(0.3588f, 0.7044f, 0.1368f, 0.2990f, 0.5870f, 0.1140f, 0.2392f, 0.4696f, 0.0912f);
            case 2:
                return matrix(0.299f, 0.587f, 0.114f, 0.299f, 0.587f, 0.114f, 0.299f, 0.587f, 0.114f);
            case 3:
                return new GPUImageColorMatrixFilter(1f, new float[]{-1, 0, 0, 1, 0, -1, 0, 1, 0, 0, -1, 1, 0, 0, 0, 1});
            case 4:
                return matrix(1.2f, 0, 0, 0, 1.05f, 0, 0, 0, 0.8f);
            case 5:
                return matrix(0.8f, 0, 0, 0, 1f, 0, 0, 0, 1.2f);
            case 6:
                return matrix(1.4f, -0.2f, -0.2f, -0.2f, 1.4f, -0.2f, -0.2f, -0.2f, 1.4f);
            case 7:
                return new GPUImageColorMatrixFilter(1f, new float[]{0.7f, 0, 0, 0.25f, 0, 0.7f, 0, 0.25f, 0, 0, 0.7f, 0.25f, 0, 0, 0, 1});
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * A colour matrix filter whose rows give red, green and blue from (r, g, b).
     */
    private static GPUImageFilter matrix(float rr, float rg, float rb, float gr, float gg, float gb, float br, float bg, float bb) {
        return new GPUImageColorMatrixFilter(1f, new float[]{rr, rg, rb, 0, gr, gg, gb, 0, br, bg, bb, 0, 0, 0, 0, 1});
    }

    public static ArrayList<FrameItem> getFrames() {
        ArrayList<FrameItem> frames = new ArrayList<>();
        frames.add(new FrameItem(R.drawable.frame_none, 0));
        frames.add(new FrameItem(R.drawable.frame_oval, R.drawable.mask_oval));
        frames.add(new FrameItem(R.drawable.frame_round, R.drawable.mask_round));
        return frames;
    }

    /**
     * The flat mirror styles; position N is applyMirrorStyle mode N. Mode 0 shows one view, modes
     * 5 to 8 and 13 to 16 the four-view grid, the rest two views side by side or stacked.
     */
    public static ArrayList<MirrorItem> getMirrorItems() {
        ArrayList<MirrorItem> items = new ArrayList<>();
        int[] viewCounts = {2, 2, 2, 2, 2, 4, 4, 4, 4, 2, 2, 2, 2, 4, 4, 4, 4};
        int[] thumbnails = {R.drawable.mirror_0, R.drawable.mirror_1, R.drawable.mirror_2, R.drawable.mirror_3,
                R.drawable.mirror_4, R.drawable.mirror_5, R.drawable.mirror_6, R.drawable.mirror_7, R.drawable.mirror_8,
                R.drawable.mirror_9, R.drawable.mirror_10, R.drawable.mirror_11, R.drawable.mirror_12,
                R.drawable.mirror_13, R.drawable.mirror_14, R.drawable.mirror_15, R.drawable.mirror_16};
        for (int mode = 0; mode <= 16; mode++) {
            // Vertical flips (3, 4) stack the two views; 10 and 12 stack as well.
            boolean stacked = mode == 3 || mode == 4 || mode == 10 || mode == 12;
            items.add(new MirrorItem(thumbnails[mode], mode, viewCounts[mode],
                    stacked ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL));
        }
        return items;
    }
}
