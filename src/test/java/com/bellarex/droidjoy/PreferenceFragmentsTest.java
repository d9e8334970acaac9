/*
 * Checks that each settings fragment writes its changes both to the settings file and to the
 * matching model held by PreferenceManager, and that each fragment's reset item puts both back to
 * their defaults. Each test opens SettingsActivity straight onto one fragment through open,
 * changes preferences, and compares the stored values with the model getters. It then calls reset,
 * which answers the confirmation dialog and checks the toast. setUp must run first, because it
 * clears the cached singletons so the manager and file seen here belong to this test's
 * application.
 */
package com.bellarex.droidjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.bellarex.droidjoy.enumeration.InputMode;
import com.bellarex.droidjoy.enumeration.OrientationType;
import com.bellarex.droidjoy.fragments.preference.MainAnalogStickFragment;
import com.bellarex.droidjoy.fragments.preference.MenuButtonFragment;
import com.bellarex.droidjoy.fragments.preference.OrientationFragment;
import com.bellarex.droidjoy.fragments.preference.SecondAnalogStickFragment;
import com.bellarex.droidjoy.fragments.preference.ShoulderButtonFragment;
import com.bellarex.droidjoy.fragments.preference.TouchFragment;
import com.bellarex.droidjoy.fragments.preference.TriggerButtonFragment;
import com.bellarex.droidjoy.fragments.preference.VolumeButtonFragment;
import com.bellarex.droidjoy.preference.AnalogStickPreferenceModel;
import com.bellarex.droidjoy.preference.PreferenceManager;
import com.pavelsikun.seekbarpreference.SeekBarPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentsTest {

    /**
     * Fetched after resetSingletons, so it is built fresh for this test instead of being cached
     * from an earlier one. The assertions read its models to see what the fragments changed.
     */
    private PreferenceManager manager;
    /**
     * The raw settings file, read directly so each key is checked apart from the models.
     */
    private SharedPreferences stored;

    @Before
    public void setUp() throws Exception {
        // Without this, a PreferenceManager cached by an earlier test would keep models loaded
        // from that test's values, and the checks on defaults could fail.
        TestSupport.resetSingletons();
        manager = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        stored = TestSupport.stored();
    }

    /** Opens the settings on one fragment header, as a header click does. */
    private PreferenceFragment open(Class<?> fragmentClass) {
        // EXTRA_SHOW_FRAGMENT makes PreferenceActivity show the named fragment instead of its
        // header list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragmentClass.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Takes the first fragment the manager holds, which is the one named in the extra.
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** Clicks a preference the way its list row does. */
    private void click(PreferenceFragment fragment, String key) {
        // Runs the preference's own click handling. For a two-state preference this flips its
        // value, which is why callers then expect true where the default is false.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        // Runs anything the click posted to the main looper, such as a dialog, before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks "reset", checks that it asks, answers yes and checks the toast. */
    private void reset(PreferenceFragment fragment, String key) {
        click(fragment, key);
        // The latest dialog is the confirmation the reset item shows. Asserting it is showing
        // proves the reset asks first instead of acting at once.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button performs the reset. Idling afterwards lets the toast and any posted
        // work run before the toast text is compared.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fragment.getString(R.string.successfullyReset), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchDragModeIsStoredAndReset() {
        PreferenceFragment fragment = open(TouchFragment.class);
        click(fragment, "touch_behaviour_preference");
        // Each getBoolean default is the opposite of the expected value (false here, true after
        // the reset), so a missing key fails the check instead of passing by default.
        assertTrue(stored.getBoolean("TOUCH_TOUCH_DRAG_MODE", false));
        assertTrue(manager.touchModel.getDragTouchMode());

        reset(fragment, "touch_preferences_reset");
        assertFalse(stored.getBoolean("TOUCH_TOUCH_DRAG_MODE", true));
        assertFalse(manager.touchModel.getDragTouchMode());
    }

    @Test
    public void orientationIsStoredAndReset() {
        PreferenceFragment fragment = open(OrientationFragment.class);
        ((ListPreference) fragment.findPreference("orientation_type_preference")).setValue("REVERSE_LANDSCAPE");
        // The stored string is the enum constant name, and the model's getter returns the matching
        // OrientationType.
        assertEquals("REVERSE_LANDSCAPE", stored.getString("ORIENTATION_TYPE", null));
        assertEquals(OrientationType.REVERSE_LANDSCAPE, manager.orientationModel.getOrientationType());

        reset(fragment, "orientation_preferences_reset");
        // Reading with a null default shows the reset writes STANDARD_LANDSCAPE rather than
        // removing the key.
        assertEquals("STANDARD_LANDSCAPE", stored.getString("ORIENTATION_TYPE", null));
        assertEquals(OrientationType.STANDARD_LANDSCAPE, manager.orientationModel.getOrientationType());
    }

    /** Changes input mode, vibration and both seek bars of one stick, then resets it. */
    private void checkStick(Class<?> fragmentClass, String prefix, AnalogStickPreferenceModel model) {
        // Both stick fragments use the same preference keys but store under different prefixes.
        // For example, "ANALOG_MAIN_" + "INPUT_MODE" gives ANALOG_MAIN_INPUT_MODE.
        PreferenceFragment fragment = open(fragmentClass);
        ((ListPreference) fragment.findPreference("input_mode_preference")).setValue("ACCELEROMETER");
        click(fragment, "vibration");
        ((SeekBarPreference) fragment.findPreference("accel_sensitivity")).setCurrentValue(7);
        ((SeekBarPreference) fragment.findPreference("accel_threshold")).setCurrentValue(5);
        assertEquals("ACCELEROMETER", stored.getString(prefix + "INPUT_MODE", null));
        assertTrue(stored.getBoolean(prefix + "VIBRATE", false));
        assertEquals(7, stored.getInt(prefix + "ACCEL_SENSITIVITY", 0));
        // The threshold is stored as a float even though the seek bar is set with an int, so 5
        // reads back as 5f. The 0f delta asks for exact equality.
        assertEquals(5f, stored.getFloat(prefix + "ACCEL_THRESHOLD", 0f), 0f);
        assertEquals(InputMode.ACCELEROMETER, model.getInputMode());
        assertEquals(7, model.getAccelSensitivity());

        reset(fragment, "analog_preferences_reset");
        assertEquals("TOUCH", stored.getString(prefix + "INPUT_MODE", null));
        assertFalse(stored.getBoolean(prefix + "VIBRATE", true));
        // The reset writes the default sensitivity of 3 rather than leaving the value 7.
        assertEquals(3, stored.getInt(prefix + "ACCEL_SENSITIVITY", 0));
        assertEquals(3, model.getAccelSensitivity());
    }

    @Test
    public void mainStickIsStoredAndReset() {
        checkStick(MainAnalogStickFragment.class, "ANALOG_MAIN_", manager.mainAnalogStickModel);
    }

    @Test
    public void secondStickIsStoredAndReset() {
        checkStick(SecondAnalogStickFragment.class, "ANALOG_SECOND_", manager.secondAnalogStickModel);
    }

    @Test
    public void buttonVibrationIsStoredAndReset() {
        Class<?>[] fragments = {MenuButtonFragment.class, TriggerButtonFragment.class,
                ShoulderButtonFragment.class, VolumeButtonFragment.class};
        // Kept parallel with fragments by index. Each name gives the stored key once uppercased
        // ("menu" becomes MENU_BUTTON_VIBRATE_ON_UP) and the reset preference key
        // ("menu_preferences_reset").
        String[] names = {"menu", "trigger", "shoulder", "volume"};
        // Suppliers, so each getter is read at assert time after the click, not when the array is
        // built.
        BooleanSupplier[] models = {() -> manager.menuButtonModel.getVibrateOnUp(),
                () -> manager.triggerButtonModel.getVibrateOnUp(),
                () -> manager.shoulderButtonModel.getVibrateOnUp(),
                () -> manager.volumeButtonModel.getVibrateOnUp()};
        for (int i = 0; i < fragments.length; i++) {
            String key = names[i].toUpperCase() + "_BUTTON_VIBRATE_ON_UP";
            // A new activity is opened for each button. Earlier iterations leave their values in
            // the file, but under other keys.
            PreferenceFragment fragment = open(fragments[i]);
            click(fragment, "vibrate_on_up_preference");
            // Passing the key as the message names which button failed.
            assertTrue(key, stored.getBoolean(key, false));
            assertTrue(key, models[i].getAsBoolean());

            reset(fragment, names[i] + "_preferences_reset");
            assertFalse(key, stored.getBoolean(key, true));
            assertFalse(key, models[i].getAsBoolean());
        }
    }
}
