package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy.guide.GuideFifthPageFragment;
import com.bellarex.droidjoy.guide.GuideFirstPageFragment;
import com.bellarex.droidjoy.guide.GuideFourthPageFragment;
import com.bellarex.droidjoy.guide.GuideSecondPageFragment;
import com.bellarex.droidjoy.guide.GuideSeventhPageFragment;
import com.bellarex.droidjoy.guide.GuideSixthPageFragment;
import com.bellarex.droidjoy.guide.GuideThirdPageFragment;
import com.bellarex.droidjoy.gui.HelpPagerAdapter;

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
        // The layout must contain R.id.viewpager, which setupPager looks up.
        super.setContentView(R.layout.activity_help_guide_template);
        // Must follow setContentView, since it looks up the pager view.
        setupPager();
    }

    /**
     * Sets up the pager for the guide views.
     */
    private void setupPager(){
        // Pages appear in the order they are added here, first page to seventh.
        List<Fragment> fragments = new Vector<>();
        fragments.add(Fragment.instantiate(this, GuideFirstPageFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideSecondPageFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideThirdPageFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideFourthPageFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideFifthPageFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideSixthPageFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideSeventhPageFragment.class.getName()));
        // The adapter takes the page count and order from this list.
        pagerAdapter = new HelpPagerAdapter(super.getSupportFragmentManager(), fragments);
        ViewPager pager = (ViewPager)super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }
}
