/*
 * Checks that the digital pad and action button settings screens store their check boxes and show
 * them again. flipSaveAndReopen builds a screen, inverts each given box and saves. It then resets
 * the singletons and builds a second instance, which can only show what storage holds. Each test
 * checks both the stored booleans and the reopened boxes. The defaults passed to getBoolean are
 * the opposite of the expected values, so a missing key fails the check.
 */
package com.bellarex.droidjoy.settingDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PadAndActionButtonSettingsTest {

    private SharedPreferences stored;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        stored = TestSupport.stored();
    }

    /** Flips the given boxes, saves, and opens the screen again on freshly read storage. */
    private Activity flipSaveAndReopen(Class<? extends Activity> screen, int... boxes) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        for (int box : boxes) {
            CheckBox checkBox = activity.findViewById(box);
            // Inverting rather than setting leaves each box opposite to the value it loaded, so a
            // passing test proves a change was saved.
            checkBox.setChecked(!checkBox.isChecked());
        }
        activity.findViewById(R.id.btnSave).performClick();
        // Save finishes the screen straight away, with no dialog or looper idling needed.
        assertTrue(activity.isFinishing());
        // Without this reset the reopened screen could show the first instance's values from
        // memory instead of storage.
        TestSupport.resetSingletons();
        return Robolectric.buildActivity(screen).setup().get();
    }

    private boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void digitalPadBoxesAreStoredAndReadBack() throws Exception {
        Activity again = flipSaveAndReopen(DigitalStickSettingsActivity.class,
                R.id.cbVibrationOnDown, R.id.cbVibrationOnUp, R.id.cbEightAxis);
        // Vibrate-on-down and eight directions start checked and vibrate-on-up starts unchecked,
        // so after the flips they read false, true, false.
        assertFalse(stored.getBoolean("DIGITAL_VIBRATE_ON_DOWN", true));
        assertTrue(stored.getBoolean("DIGITAL_VIBRATE_ON_UP", false));
        assertFalse(stored.getBoolean("DIGITAL_EIGHT_DIRECTIONS", true));
        assertFalse(checked(again, R.id.cbVibrationOnDown));
        assertTrue(checked(again, R.id.cbVibrationOnUp));
        assertFalse(checked(again, R.id.cbEightAxis));
    }

    @Test
    public void actionButtonBoxesAreStoredAndReadBack() throws Exception {
        Activity again = flipSaveAndReopen(ActionButtonSettingsActivity.class,
                R.id.cbActionButtonVibrationOnDown, R.id.cbActionButtonVibrationOnUp,
                R.id.cbActionButtonTouchAlgorithm);
        // The same pattern holds here: vibrate-on-down and the touch algorithm start on,
        // vibrate-on-up starts off.
        assertFalse(stored.getBoolean("ACTION_BUTTON_VIBRATE_ON_DOWN", true));
        assertTrue(stored.getBoolean("ACTION_BUTTON_VIBRATE_ON_UP", false));
        assertFalse(stored.getBoolean("ACTION_BUTTON_TOUCH_ALGORITHM", true));
        assertFalse(checked(again, R.id.cbActionButtonVibrationOnDown));
        assertTrue(checked(again, R.id.cbActionButtonVibrationOnUp));
        assertFalse(checked(again, R.id.cbActionButtonTouchAlgorithm));
    }
}
