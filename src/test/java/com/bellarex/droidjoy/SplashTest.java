/*
 * Both tests launch MainActivity through startSplash and then drive Robolectric's main looper
 * clock by hand, so timing is checked in virtual milliseconds. One steps to just before and just
 * after the two-second mark, and the other sends a touch. Each test ends by running three more
 * seconds and checking that nothing else starts, so neither the timer nor the touch opens home a
 * second time.
 */
package com.bellarex.droidjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The splash screen: the logo fades in, and home opens after 2 s or at once on a touch.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Idles once so the work posted during creation runs before the caller inspects views.
	 */
	private static MainActivity startSplash() {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	@Test
	public void logoFadesInAndHomeOpensAfterTwoSeconds() {
		// The start time is read before launching, so 246 always stops at start + 1950, 50 ms
		// short of 2 s, whatever time setup already used. For example, if 1700 ms passed, it idles
		// 250 ms.
		long start = SystemClock.uptimeMillis();
		MainActivity splash = startSplash();
		// Robolectric runs the animation frames while idling, so the clock is past the fade here.
		assertEquals(1650, splash.findViewById(R.id.mainLogo).getAnimation().getDuration());
		assertTrue(splash.findViewById(R.id.mainLogo).getAnimation() instanceof AlphaAnimation);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1950 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());

		// Another 150 ms lands at 2100, past 2000, so the delayed start fires.
		// getNextStartedActivity consumes it, so the null check at 254 means a second start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void touchOpensHomeAtOnceAndOnlyOnce() {
		MainActivity splash = startSplash();
		long now = SystemClock.uptimeMillis();
		// An ACTION_DOWN at (10, 10) stamped with the current clock, as a finger touching the
		// screen.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
