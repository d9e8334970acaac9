/*
 * Shows the help menu as a vertical list of cards built from seven NavigationItem entries, each
 * pairing a title, a summary text, an icon and the activity class the card opens. The list goes to
 * HelpCardAdapter, whose click callback hands back that activity class, and the listener starts it
 * with an explicit intent.
 */
package com.bellarex.droidjoy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bellarex.droidjoy.device.NavigationItem;
import com.bellarex.droidjoy.gui.HelpCardAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Help menu: one card per guide, the FAQ, troubleshooting and about. A tap on a card starts its
 * target screen.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Installs the layout's toolbar as this activity's app bar, so titles and menu items
        // appear in it.
        setSupportActionBar(toolbar);

        // The order of the adds is the order of the cards on screen. A new entry needs an Activity
        // class declared in the manifest, since starting an undeclared class throws
        // ActivityNotFoundException on the tap.
        List<NavigationItem> items = new ArrayList<>();
        items.add(new NavigationItem(getString(R.string.helpIntroductionGuide), getString(R.string.helpIntroductionGuideText), R.drawable.help_icon_introduction, IntroductionGuideActivity.class));
        items.add(new NavigationItem(getString(R.string.helpInstallationGuide), getString(R.string.helpInstallationGuideText), R.drawable.help_icon_installation, InstallationGuideActivity.class));
        items.add(new NavigationItem(getString(R.string.helpConnectionGuide), getString(R.string.helpConnectionGuideText), R.drawable.help_icon_connection, ConnectionGuideActivity.class));
        items.add(new NavigationItem(getString(R.string.helpCustomizeGuide), getString(R.string.helpCustomizeGuideText), R.drawable.help_icon_customize, CustomizeGuideActivity.class));
        items.add(new NavigationItem(getString(R.string.helpTroubleshooting), getString(R.string.helpTroubleshootingText), R.drawable.help_icon_troubleshooting, TroubleshootingActivity.class));
        items.add(new NavigationItem(getString(R.string.helpFaq), getString(R.string.helpFaqText), R.drawable.help_icon_faq, FaqActivity.class));
        items.add(new NavigationItem(getString(R.string.helpAbout), getString(R.string.helpAboutText), R.drawable.help_icon_about, AboutActivity.class));

        HelpCardAdapter adapter = new HelpCardAdapter(items);
        adapter.setOnItemClickListener(new HelpCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Class<? extends Activity> activityClass) {
                // HelpActivity.this is the context here because a plain this would be the
                // anonymous listener, which is not a Context.
                startActivity(new Intent(HelpActivity.this, activityClass));
            }
        });

        RecyclerView cards = findViewById(R.id.helpRecyclerView);
        // A RecyclerView with no layout manager lays out no children, so without this line no card
        // would show.
        cards.setLayoutManager(new LinearLayoutManager(this));
        cards.setAdapter(adapter);
    }
}
