/*
 * Shows the four-page introduction guide that HomeActivity opens on the first launch. It is built
 * like the other guide screens: shared template, toolbar as action bar, then a FragmentListAdapter
 * over the page fragments on the ViewPager.
 */
package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.bellarex.droidjoy.fragments.introguide.IntroductionGuideFrag1;
import com.bellarex.droidjoy.fragments.introguide.IntroductionGuideFrag2;
import com.bellarex.droidjoy.fragments.introguide.IntroductionGuideFrag3;
import com.bellarex.droidjoy.fragments.introguide.IntroductionGuideFrag4;
import com.bellarex.droidjoy.gui.FragmentListAdapter;

import java.util.List;
import java.util.Vector;

public class IntroductionGuideActivity extends AppCompatActivity
{
  private PagerAdapter pagerAdapter;

  private void initPages()
  {
    // Pages go in the order they are shown, and each one is created from its class name, so its
    // class needs a public no-argument constructor.
    List<Fragment> pages = new Vector();
    pages.add(Fragment.instantiate(this, IntroductionGuideFrag1.class.getName()));
    pages.add(Fragment.instantiate(this, IntroductionGuideFrag2.class.getName()));
    pages.add(Fragment.instantiate(this, IntroductionGuideFrag3.class.getName()));
    pages.add(Fragment.instantiate(this, IntroductionGuideFrag4.class.getName()));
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
    // Must follow setContentView, or the ViewPager lookup finds nothing.
    initPages();
  }
}
