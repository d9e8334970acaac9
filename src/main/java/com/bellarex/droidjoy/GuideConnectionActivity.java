/*
 * Shows a seven-page swipeable connection guide. setupPager creates the ConnectionGuideFragment1
 * through ConnectionGuideFragment7 fragments in that order. It then hands them to a
 * FragmentListAdapter, which it sets on the layout's ViewPager.
 */
package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment5;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment1;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment4;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment2;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment7;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment6;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment3;
import com.bellarex.droidjoy.gui.FragmentListAdapter;

import java.util.List;
import java.util.Vector;

/**
 * Shows a guide tutorial how to enable the connection if the server is not found.
 */
public class GuideConnectionActivity extends FragmentActivity {
    private PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupPager must run after setContentView, because it looks up the viewpager view in this
        // layout.
        super.setContentView(R.layout.activity_help_guide_template);
        setupPager();
    }

    /**
     * Sets up the pager for the guide views.
     */
    private void setupPager(){
        // The list order is the order in which the fragments are handed to the adapter.
        List<Fragment> fragments = new Vector<>();
        // Each fragment is created from its class name with no arguments Bundle.
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment1.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment2.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment3.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment4.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment5.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment6.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment7.class.getName()));
        // The support fragment manager matches the support Fragment types in the list and this
        // FragmentActivity.
        pagerAdapter = new FragmentListAdapter(super.getSupportFragmentManager(), fragments);
        ViewPager pager = super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }
}
