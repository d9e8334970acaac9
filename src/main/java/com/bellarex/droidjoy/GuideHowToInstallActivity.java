/*
 * Shows a six-page swipeable installation guide. onCreate inflates the same guide template layout
 * as the other guide screens. setupPages then builds the six fragments, hands them to a
 * FragmentListAdapter on the support fragment manager, and sets that adapter on the template's
 * ViewPager.
 */
package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag1;
import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag2;
import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag3;
import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag4;
import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag5;
import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag6;
import com.bellarex.droidjoy.gui.FragmentListAdapter;

import java.util.List;
import java.util.Vector;

public class GuideHowToInstallActivity extends FragmentActivity {
    private PagerAdapter pagerAdapter;
    private void setupPages(){
        // Six pages go to the adapter in this insertion order; each class is created by reflection
        // from its name, so it needs a public no-argument constructor.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, InstallationGuideFrag1.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationGuideFrag2.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationGuideFrag3.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationGuideFrag4.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationGuideFrag5.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationGuideFrag6.class.getName()));

        pagerAdapter = new FragmentListAdapter(super.getSupportFragmentManager(), fragments);

        ViewPager pager = super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help_guide_template);
        // Runs after setContentView because setupPages looks up R.id.viewpager, which stays null
        // until the template is inflated.
        this.setupPages();
    }
}
