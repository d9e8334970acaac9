package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy.guide.InstallGuidePage1;
import com.bellarex.droidjoy.guide.InstallGuidePage2;
import com.bellarex.droidjoy.guide.InstallGuidePage3;
import com.bellarex.droidjoy.guide.InstallGuidePage4;
import com.bellarex.droidjoy.guide.InstallGuidePage5;
import com.bellarex.droidjoy.guide.InstallGuidePage6;
import com.bellarex.droidjoy.gui.HelpPagerAdapter;

import java.util.List;
import java.util.Vector;

/**
 * Six-page install guide on the shared guide template, built the same way as the other pager
 * guides.
 */
public class GuideHowToInstallActivity extends FragmentActivity {
    private PagerAdapter pagerAdapter;
    /**
     * The order of the list sets the page order in the pager.
     */
    private void setupPages(){
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, InstallGuidePage1.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallGuidePage2.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallGuidePage3.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallGuidePage4.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallGuidePage5.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallGuidePage6.class.getName()));

        pagerAdapter = new HelpPagerAdapter(super.getSupportFragmentManager(), fragments);

        // Only valid after setContentView in onCreate, because before that the view lookup returns
        // null.
        ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help_guide_template);
        this.setupPages();
    }
}
