package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy.guide.CustomizeGuidePage1;
import com.bellarex.droidjoy.guide.CustomizeGuidePage2;
import com.bellarex.droidjoy.guide.CustomizeGuidePage3;
import com.bellarex.droidjoy.guide.CustomizeGuidePage4;
import com.bellarex.droidjoy.guide.CustomizeGuidePage5;
import com.bellarex.droidjoy.guide.CustomizeGuidePage6;
import com.bellarex.droidjoy.guide.CustomizeGuidePage7;
import com.bellarex.droidjoy.guide.CustomizeGuidePage8;
import com.bellarex.droidjoy.guide.CustomizeGuidePage9;
import com.bellarex.droidjoy.gui.HelpPagerAdapter;

import java.util.List;
import java.util.Vector;

/**
 * Hosts the nine customize guide pages in a swipeable pager, using the shared guide template
 * layout.
 */
public class GuideCustomizeGamepadActivity extends FragmentActivity {
    private PagerAdapter pagerAdapter;

    /**
     * The order of the list is the page order. The pages are instantiated anew every time the
     * activity is created.
     */
    private void setupPages() {

        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, CustomizeGuidePage1.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuidePage2.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuidePage3.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuidePage4.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuidePage5.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuidePage6.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuidePage7.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuidePage8.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizeGuidePage9.class.getName()));

        pagerAdapter = new HelpPagerAdapter(super.getSupportFragmentManager(), fragments);

        // Needs the template layout to be set already. Otherwise this lookup returns null and
        // setAdapter throws.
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
