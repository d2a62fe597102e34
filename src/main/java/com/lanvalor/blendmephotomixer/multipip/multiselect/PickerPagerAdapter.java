package com.lanvalor.blendmephotomixer.multipip.multiselect;

import android.content.Context;

import b.k.a.h;
import b.k.a.l;

import com.lanvalor.blendmephotomixer.R;

/**
 * A simple pager adapter whose first page is the gallery fragment
 */

public class PickerPagerAdapter extends l {

    /**
     * The page count follows the tab_titles array resource.
     */
    String[] tabTitles;

    public PickerPagerAdapter(Context context, h fm) {
        super(fm);
        tabTitles = context.getResources().getStringArray(R.array.tab_titles);
    }

    @Override
    public int a() {
        return tabTitles.length;
    }

    @Override
    public CharSequence a(int position) {
        return tabTitles[position];
    }

    /**
     * Only position 0 gives a page, the gallery. Any other position returns null.
     */
    @Override
    public b.k.a.c_2 c(int position) {
        switch (position) {
            case 0:
                return new GalleryFragment();

            case 1:
            default:
                return null;
        }
    }
}
