/*
 * Shows a nine-page swipeable customization guide. onCreate inflates the shared guide template
 * layout. setupPages then creates nine guide fragments by class name, wraps them in a
 * FragmentListAdapter bound to the support fragment manager, and attaches that adapter to the
 * layout's ViewPager.
 */
package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag1;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag2;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag3;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag4;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag5;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag6;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag7;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag8;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag9;
import com.bellarex.droidjoy.gui.FragmentListAdapter;

import java.util.List;
import java.util.Vector;

public class GuideCustomizeGamepadActivity extends FragmentActivity {
    /**
     * Only assigned in setupPages; kept as a field so the adapter stays referenced while the
     * activity lives.
     */
    private PagerAdapter pagerAdapter;

    private void setupPages() {

        // Fragments go to the adapter in the order they are added below, so adding or removing a
        // page means adding or removing an instantiate call here.
        List<Fragment> fragments = new Vector<Fragment>();
        // Fragment.instantiate creates each page by reflection from its class name, so every guide
        // fragment class needs a public no-argument constructor.
        fragments.add(Fragment.instantiate(this, CustomizeGuideFrag1.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuideFrag2.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuideFrag3.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuideFrag4.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuideFrag5.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuideFrag6.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuideFrag7.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuideFrag8.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuideFrag9.class.getName()));

        // Uses the support fragment manager because these are support-library Fragments hosted by
        // a FragmentActivity.
        pagerAdapter = new FragmentListAdapter(super.getSupportFragmentManager(), fragments);

        // Returns null unless setContentView has already inflated a layout containing
        // R.id.viewpager.
        ViewPager pager = super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help_guide_template);
        // Must follow setContentView, otherwise findViewById returns null and setAdapter throws a
        // NullPointerException.
        this.setupPages();
    }
}
