/*
 * Shows the four-page introduction guide in a ViewPager. onCreate inflates the shared guide
 * template. setupPages then creates the four fragments by class name and attaches them through a
 * FragmentListAdapter on the support fragment manager.
 */
package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy.fragments.introguide.IntroductionGuideFrag1;
import com.bellarex.droidjoy.fragments.introguide.IntroductionGuideFrag2;
import com.bellarex.droidjoy.fragments.introguide.IntroductionGuideFrag3;
import com.bellarex.droidjoy.fragments.introguide.IntroductionGuideFrag4;
import com.bellarex.droidjoy.gui.FragmentListAdapter;

import java.util.List;
import java.util.Vector;

public class GuideIntroductionActivity extends FragmentActivity {

    private PagerAdapter pagerAdapter;

    private void setupPages() {

        // Page list in insertion order; the adapter receives exactly these four fragments.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, IntroductionGuideFrag1.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroductionGuideFrag2.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroductionGuideFrag3.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroductionGuideFrag4.class.getName()));

        pagerAdapter = new FragmentListAdapter(super.getSupportFragmentManager(), fragments);

        ViewPager pager = super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help_guide_template);
        // Order matters: the pager lookup inside setupPages needs the template already set as the
        // content view.
        this.setupPages();
    }
}
