/*
 * Supplies the picker's ViewPager pages and tab labels from the tab_titles string array, one page
 * per entry, with a new GalleryFragment as the first page.
 */
package com.lanvalor.blendmephotomixer.multipip.multiselect;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvalor.blendmephotomixer.R;

/**
 * A simple pager adapter whose first page is the gallery fragment
 */

public class PickerPagerAdapter extends FragmentPagerAdapter {

    String[] tabTitles;

    public PickerPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The length of this array sets the page count, and its entries label the tabs.
        tabTitles = context.getResources().getStringArray(R.array.tab_titles);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment stored for the position, so
        // a GalleryFragment is not rebuilt on every swipe.
        switch (position) {
            case 0:
                return new GalleryFragment();

            case 1:
            default:
                return null;
        }
    }
}
