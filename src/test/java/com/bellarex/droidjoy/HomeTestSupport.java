package com.bellarex.droidjoy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bellarex.droidjoy.connection.BluetoothConnection;
import com.bellarex.droidjoy.connection.WifiConnection;
import com.bellarex.droidjoy.database.ServerRepository;
import com.bellarex.droidjoy.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test support for the home and connect screens: clears the app's singletons, which outlive
 * Robolectric's per-test application, and waits for work on other threads.
 */
final class HomeTestSupport {

	private HomeTestSupport() {
	}

	/** Drops the cached preference manager, server repository and connections. */
	static void resetSingletons() throws Exception {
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
	static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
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
}
