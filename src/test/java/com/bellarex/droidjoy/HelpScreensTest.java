/*
 * Robolectric tests that open the help list and each screen it leads to, then check what those
 * screens show and start. The card test needs every card laid out, and the guide checks run
 * through assertGuide, which opens a guide and compares its pager pages with an expected list of
 * fragment classes. assertShowsText and findWebView search an activity's or dialog's view tree for
 * the text or web page under test. Each test builds its own activities with setupActivity, so no
 * state carries from one test to the next.
 */
package com.bellarex.droidjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarex.droidjoy.fragments.connectionguide.*;
import com.bellarex.droidjoy.fragments.customizeguide.*;
import com.bellarex.droidjoy.fragments.installguide.*;
import com.bellarex.droidjoy.fragments.introguide.*;
import com.bellarex.droidjoy.gui.FragmentListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tall 1600dp screen lets all seven cards be laid out at once. RecyclerView keeps holders only
 * for positions it has laid out, and findViewHolderForAdapterPosition returns null for the others.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HelpScreensTest {

    @Test
    public void helpShowsSevenCardsAndEachTapStartsItsScreen() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        RecyclerView cards = help.findViewById(R.id.helpRecyclerView);
        // The order must match the adapter positions: the card at position i is expected to start
        // targets[i].
        Class<?>[] targets = {IntroductionGuideActivity.class, InstallationGuideActivity.class,
                ConnectionGuideActivity.class, CustomizeGuideActivity.class, TroubleshootingActivity.class,
                FaqActivity.class, AboutActivity.class};
        assertEquals(7, cards.getAdapter().getItemCount());
        for (int i = 0; i < targets.length; i++) {
            // If the card at this position were not laid out, the lookup would return null and the
            // test would fail with a NullPointerException, not an assertion.
            View card = cards.findViewHolderForAdapterPosition(i).itemView;
            assertTrue(((TextView) card.findViewById(R.id.helpHeader)).getText().length() > 0);
            card.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click. A click that starts nothing returns null and fails on
            // getComponent.
            Intent started = shadowOf(help).getNextStartedActivity();
            assertEquals(targets[i].getName(), started.getComponent().getClassName());
        }
        // Besides checking that each header is non-empty, this checks the first header's exact
        // wording.
        assertEquals("Introduction guide",
                ((TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.helpHeader)).getText());
    }

    /** Opens the guide and checks that the pager holds the given pages in order, the first one shown. */
    private void assertGuide(Class<? extends Activity> guide, Class<?>... pages) {
        Activity activity = Robolectric.setupActivity(guide);
        // The pager's adapter must be a FragmentListAdapter for the casts below to work. Pages are
        // compared by exact class, so a subclass of an expected page fails.
        PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(pages.length, adapter.getCount());
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], ((FragmentListAdapter) adapter).getItem(i).getClass());
        }
        // Each guide's first page must have a TextView as its root view. isShown is true only if
        // that view and all its ancestors are visible and attached to the window.
        TextView first = (TextView) ((FragmentListAdapter) adapter).getItem(0).getView();
        assertTrue(first.isShown() && first.getText().length() > 0);
    }

    @Test
    public void guidesOpenWithTheirPages() {
        assertGuide(IntroductionGuideActivity.class, IntroductionGuideFrag1.class, IntroductionGuideFrag2.class,
                IntroductionGuideFrag3.class, IntroductionGuideFrag4.class);
        assertGuide(InstallationGuideActivity.class, InstallationGuideFrag1.class, InstallationGuideFrag2.class,
                InstallationGuideFrag3.class, InstallationGuideFrag4.class, InstallationGuideFrag5.class,
                InstallationGuideFrag6.class);
        assertGuide(ConnectionGuideActivity.class, ConnectionGuideFragment1.class, ConnectionGuideFragment2.class,
                ConnectionGuideFragment3.class, ConnectionGuideFragment4.class, ConnectionGuideFragment5.class,
                ConnectionGuideFragment6.class, ConnectionGuideFragment7.class);
        assertGuide(CustomizeGuideActivity.class, CustomizeGuideFrag1.class, CustomizeGuideFrag2.class,
                CustomizeGuideFrag3.class, CustomizeGuideFrag4.class, CustomizeGuideFrag5.class,
                CustomizeGuideFrag6.class, CustomizeGuideFrag7.class, CustomizeGuideFrag8.class);
    }

    @Test
    public void olderGuidesUseTheSamePages() {
        // The older guide activities must use the same fragments. The older customize guide adds
        // CustomizeGuideFrag9, so it has nine pages where the newer one has eight.
        assertGuide(GuideIntroductionActivity.class, IntroductionGuideFrag1.class, IntroductionGuideFrag2.class,
                IntroductionGuideFrag3.class, IntroductionGuideFrag4.class);
        assertGuide(GuideCustomizeGamepadActivity.class, CustomizeGuideFrag1.class, CustomizeGuideFrag2.class,
                CustomizeGuideFrag3.class, CustomizeGuideFrag4.class, CustomizeGuideFrag5.class,
                CustomizeGuideFrag6.class, CustomizeGuideFrag7.class, CustomizeGuideFrag8.class,
                CustomizeGuideFrag9.class);
        assertGuide(GuideHowToInstallActivity.class, InstallationGuideFrag1.class, InstallationGuideFrag2.class,
                InstallationGuideFrag3.class, InstallationGuideFrag4.class, InstallationGuideFrag5.class,
                InstallationGuideFrag6.class);
        assertGuide(GuideConnectionActivity.class, ConnectionGuideFragment1.class, ConnectionGuideFragment2.class,
                ConnectionGuideFragment3.class, ConnectionGuideFragment4.class, ConnectionGuideFragment5.class,
                ConnectionGuideFragment6.class, ConnectionGuideFragment7.class);
    }

    @Test
    public void faqAndTroubleshootingShowTheirText() {
        Activity faq = Robolectric.setupActivity(FaqActivity.class);
        assertNotNull(faq.findViewById(R.id.toolbar));
        assertShowsText(faq, faq.getString(R.string.faqText));
        Activity trouble = Robolectric.setupActivity(TroubleshootingActivity.class);
        assertShowsText(trouble, trouble.getString(R.string.troubleshootingText));
    }

    private static void assertShowsText(Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case.
        // Requiring exactly one match means the text appears in one place only, and that view must
        // be on screen.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if the tree has
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the search with no
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aboutRowsOpenLicencesAndEulaAndUpCloses() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        ListView rows = about.findViewById(R.id.privacyListView);
        assertEquals(2, rows.getAdapter().getCount());

        // Position 0 is the licences row. The clicked view is passed as null because only the
        // position and id are used.
        rows.performItemClick(null, 0, 0);
        Dialog licences = ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        WebView page = findWebView(licences.getWindow().getDecorView());
        assertEquals("file:///android_asset/open_source_licences.html", shadowOf(page).getLastLoadedUrl());
        licences.dismiss();
        rows.performItemClick(null, 0, 0);
        // Clicking the row again must show the same Dialog object, not build a new one.
        assertSame(licences, ShadowDialog.getLatestDialog());

        rows.performItemClick(null, 1, 1);
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        String message = ((TextView) eula.findViewById(android.R.id.message)).getText().toString();
        // The EULA alert's message must start with this exact heading line.
        assertTrue(message.startsWith("End user licence agreement\n"));

        // android.R.id.home is the toolbar's Up item, and pressing it must finish the About
        // screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
