package com.bellarex.droidjoy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bellarex.droidjoy.connection.BluetoothConnection;
import com.bellarex.droidjoy.connection.WifiConnection;
import com.bellarex.droidjoy.database.ServerRepository;
import com.bellarex.droidjoy.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test support: clears the app's singletons, which outlive Robolectric's per-test application,
 * waits for work on other threads, and reads the settings file.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Drops the cached preference manager, server repository and connections. */
	public static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[]{PreferenceManager.class, ServerRepository.class,
				WifiConnection.class, BluetoothConnection.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The file PreferenceManager stores its settings in. */
	public static SharedPreferences stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("DROIDJOY_SETTINGS_V2", Context.MODE_PRIVATE);
	}
}
