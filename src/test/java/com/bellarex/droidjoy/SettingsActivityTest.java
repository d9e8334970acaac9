/*
 * Checks SettingsActivity's header list and navigation. With no fragment extra it shows eleven
 * headers and a toolbar with a navigation icon. The first header starts
 * ConnectionSettingsActivity, the second swaps in TouchFragment, and the home menu item finishes
 * the activity.
 */
package com.bellarex.droidjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.bellarex.droidjoy.fragments.preference.TouchFragment;
import com.bellarex.droidjoy.settingDialog.ConnectionSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears cached singletons so no preference or connection state carries over from an
        // earlier test.
        TestSupport.resetSingletons();
    }

    @Test
    public void opensHeadersWithUpArrowAndUpReturns() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(11, list.getAdapter().getCount());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());

        // An intent header opens its editor, a fragment header shows its fragment.
        shadowOf(list).performItemClick(0);
        assertEquals(ConnectionSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(1);
        // The fragment header's change is posted, so the looper must idle before the fragment
        // manager holds TouchFragment. The intent header needs no idle, since its start is read
        // right after the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().getFragments().get(0) instanceof TouchFragment);

        // clickMenuItem returns true only if the activity handles the item. android.R.id.home is
        // the id the toolbar's navigation icon sends.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
