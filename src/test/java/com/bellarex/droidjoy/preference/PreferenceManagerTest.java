/*
 * Round-trips one profile through PreferenceManager. The profile is created twice, to show the
 * name list holds it once, then given a two-component layout and read back by a new manager built
 * from storage. fresh drops the singleton before calling getInstance, so every check after it
 * reads stored preferences rather than the previous instance's memory. Deleting the profile must
 * remove both its name and its layout.
 */
package com.bellarex.droidjoy.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bellarex.droidjoy.device.ComponentPlacement;
import com.bellarex.droidjoy.enumeration.GamepadComponentType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bellarex.droidjoy.TestSupport;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Profiles: the name list and each profile's layout, stored under the profile's name.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

	@Before
	public void setUp() throws Exception {
		// The returned manager is not used here; the reset is what matters, so no earlier test's
		// instance leaks in.
		fresh();
	}

	@Test
	public void profileRoundTripAndDelete() throws Exception {
		PreferenceManager manager = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
		manager.createProfile("Racing");
		// The second create of the same name must not add an entry; the list reads back as one
		// "Racing".
		manager.createProfile("Racing");
		manager.saveProfilePreferences("Racing", Arrays.asList(
				new ComponentPlacement(10, 20, 300, 300, 200, 200, GamepadComponentType.JOYSTICK_MAIN),
				new ComponentPlacement(400, 20, 150, 80, 150, 80, GamepadComponentType.START_BUTTON)));

		// A new manager reads everything back from the stored preferences.
		manager = fresh();
		assertEquals(Collections.singletonList("Racing"), manager.profileNameModel.getProfileNameList());
		List<ComponentPlacement> layout = manager.loadProfilePreferences("Racing");
		assertEquals(2, layout.size());
		ComponentPlacement stick = layout.get(0);
		// x, y, width and height come back as the first four constructor values, 10, 20, 300, 300;
		// the two values of 200 are not checked here.
		assertEquals(Arrays.asList(10, 20, 300, 300), Arrays.asList(stick.getX(), stick.getY(), stick.getWidth(), stick.getHeight()));
		assertEquals(GamepadComponentType.JOYSTICK_MAIN, stick.getType());
		assertEquals(GamepadComponentType.START_BUTTON, layout.get(1).getType());

		manager.deleteProfile("Racing");
		manager = fresh();
		assertTrue(manager.profileNameModel.getProfileNameList().isEmpty());
		// Loading a deleted profile gives an empty list, not null.
		assertTrue(manager.loadProfilePreferences("Racing").isEmpty());
	}

	/** Drops the singleton, so the next getInstance reads the stored preferences again. */
	private static PreferenceManager fresh() throws Exception {
		TestSupport.resetSingletons();
		return PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
	}
}
