/*
 * Shows a six-page installation guide that the user swipes through under a toolbar. onCreate
 * inflates the shared guide template and makes its toolbar the action bar. initPages then creates
 * one fragment for each page class, in list order. It attaches them to the template's ViewPager
 * through a FragmentListAdapter.
 */
package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag1;
import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag2;
import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag3;
import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag4;
import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag5;
import com.bellarex.droidjoy.fragments.installguide.InstallationGuideFrag6;
import com.bellarex.droidjoy.gui.FragmentListAdapter;

import java.util.List;
import java.util.Vector;

public class InstallationGuideActivity extends AppCompatActivity
{
  private PagerAdapter pagerAdapter;

  private void initPages()
  {
    // Each page is built from its class name by Fragment.instantiate, which needs a public
    // no-argument constructor. The list order is the swipe order, so InstallationGuideFrag1 is
    // shown first.
    List<Fragment> pages = new Vector();
    pages.add(Fragment.instantiate(this, InstallationGuideFrag1.class.getName()));
    pages.add(Fragment.instantiate(this, InstallationGuideFrag2.class.getName()));
    pages.add(Fragment.instantiate(this, InstallationGuideFrag3.class.getName()));
    pages.add(Fragment.instantiate(this, InstallationGuideFrag4.class.getName()));
    pages.add(Fragment.instantiate(this, InstallationGuideFrag5.class.getName()));
    pages.add(Fragment.instantiate(this, InstallationGuideFrag6.class.getName()));
    pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), pages);

    ViewPager pager = super.findViewById(R.id.viewpager);
    pager.setAdapter(pagerAdapter);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_help_guide_template);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Runs after setContentView because it looks up R.id.viewpager in the inflated template.
    initPages();
  }
}
