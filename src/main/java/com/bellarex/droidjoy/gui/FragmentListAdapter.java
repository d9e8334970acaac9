package com.bellarex.droidjoy.gui;

import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v4.a.q;

import java.util.List;

/**
 * Adapter for view pager
 */
public class FragmentListAdapter extends q {
    /**
     * The list is kept by reference, so the page count follows the list's current size.
     */
    private List<h> fragments;

    /**
     * Create an adapter based on the given list
     *
     * @param fm Fragment manager passed to the base adapter
     * @param fragmentList List of fragments (which are the pages)
     */
    public FragmentListAdapter(m fm, List<h> fragmentList) {
        super(fm);
        fragments = fragmentList;
    }

    @Override
    public h a(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
