package com.bellarex.droidjoy.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Adapter for view pager
 */
public class FragmentListAdapter extends FragmentPagerAdapter {
    /**
     * The list is kept by reference, so the page count follows the list's current size.
     */
    private List<Fragment> fragments;

    /**
     * Create an adapter based on the given list
     *
     * @param fm Fragment manager passed to the base adapter
     * @param fragmentList List of fragments (which are the pages)
     */
    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
