/*
 * Shows a guide of eight fixed pages that the user swipes through under a toolbar. onCreate
 * inflates the shared guide template and makes its toolbar the action bar. Then initPages creates
 * one fragment for each page class and hands the list to a FragmentListAdapter. That adapter is
 * attached to the template's ViewPager, and the order of the list is the order of the pages on
 * screen.
 */
package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag1;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag2;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag3;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag4;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag5;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag6;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag7;
import com.bellarex.droidjoy.fragments.customizeguide.CustomizeGuideFrag8;
import com.bellarex.droidjoy.gui.FragmentListAdapter;

import java.util.List;
import java.util.Vector;

public class CustomizeGuideActivity extends AppCompatActivity
{
  private PagerAdapter pagerAdapter;

  private void initPages()
  {
    // Each Fragment.instantiate call builds a page from its class name, so every page class needs
    // a public no-argument constructor. Adding, removing or reordering a page only means editing
    // this list.
    List<Fragment> pages = new Vector();
    pages.add(Fragment.instantiate(this, CustomizeGuideFrag1.class.getName()));
    pages.add(Fragment.instantiate(this, CustomizeGuideFrag2.class.getName()));
    pages.add(Fragment.instantiate(this, CustomizeGuideFrag3.class.getName()));
    pages.add(Fragment.instantiate(this, CustomizeGuideFrag4.class.getName()));
    pages.add(Fragment.instantiate(this, CustomizeGuideFrag5.class.getName()));
    pages.add(Fragment.instantiate(this, CustomizeGuideFrag6.class.getName()));
    pages.add(Fragment.instantiate(this, CustomizeGuideFrag7.class.getName()));
    pages.add(Fragment.instantiate(this, CustomizeGuideFrag8.class.getName()));
    // The adapter gets this activity's support fragment manager together with the page list.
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
    // initPages must run after setContentView, because it looks up R.id.viewpager in the inflated
    // template and would find nothing before it.
    initPages();
  }
}
