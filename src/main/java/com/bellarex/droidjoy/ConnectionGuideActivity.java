/*
 * Shows a swipeable connection guide of seven fixed pages in a ViewPager under a toolbar. onCreate
 * inflates the shared help-guide layout and installs the toolbar as the action bar, then
 * setupPages builds the page fragments and hands them to a FragmentListAdapter bound to the pager.
 */
package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment1;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment2;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment3;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment4;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment5;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment6;
import com.bellarex.droidjoy.fragments.connectionguide.ConnectionGuideFragment7;
import com.bellarex.droidjoy.gui.FragmentListAdapter;

import java.util.List;
import java.util.Vector;

public class ConnectionGuideActivity extends AppCompatActivity {

    /**
     * Kept as a field after setup; it wraps the fragment list built in setupPages together with
     * the support fragment manager.
     */
    private PagerAdapter pagerAdapter;

    /**
     * Fragment.instantiate creates each page by class name, and the list passes the pages to the
     * adapter in order from guide step 1 to step 7.
     */
    private void setupPages() {
        List<Fragment> fragments = new Vector<>();
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment1.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment2.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment3.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment4.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment5.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment6.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionGuideFragment7.class.getName()));

        pagerAdapter = new FragmentListAdapter(super.getSupportFragmentManager(), fragments);
        // The view is found in the layout set in onCreate, so this must run after setContentView
        // or the lookup returns null and setAdapter fails.
        ViewPager pager = super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help_guide_template);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupPages();
    }
}
