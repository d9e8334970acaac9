package com.bellarex.droidjoy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.bellarex.droidjoy.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app in Robolectric, its host here: the stand-in PC server runs in the same network
 * namespace, MainActivity is launched as the launcher does, the splash opens HomeActivity, Home
 * searches and connects, and every screen on the way is written as a PNG to target/screens/.
 * Not a test (surefire's default includes skip it); run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {
	private final Context context = RuntimeEnvironment.getApplication();
	private final File screens = new File("target/screens");

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer().start();
		screens.mkdirs();
		try {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Activity splash = open(launch);
			shot(splash, "01-splash");

			// The splash opens home after 2 s.
			idle(2500);
			Activity home = open(shadowOf(splash).getNextStartedActivity());
			say("licence check: " + (home.isFinishing() ? "refused, home finished (stand-in)" : "passed"));
			Intent guide = shadowOf(home).getNextStartedActivity();
			shot(home, "02-home");
			Dialog notice = ShadowAlertDialog.getLatestAlertDialog();
			if (notice != null) {
				shot(notice.getWindow().getDecorView(), "03-home-server-update-notice");
				((android.app.AlertDialog) notice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle(100);
			}
			if (guide != null) {
				shot(open(guide), "04-introduction-guide");
			}

			// Search from the not-connected dialog; the stand-in server answers.
			home.findViewById(R.id.gamepadButtonDisabled).performClick();
			idle(100);
			Dialog notConnected = ShadowAlertDialog.getLatestAlertDialog();
			shot(notConnected.getWindow().getDecorView(), "05-home-not-connected");
			((android.app.AlertDialog) notConnected).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(100);
			shot(home, "06-home-searching");
			long end = System.currentTimeMillis() + 20000;
			while (home.findViewById(R.id.gamepadButton).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
				idle(50);
				Thread.sleep(50);
			}
			say("toast: " + ShadowToast.getTextOfLatestToast());
			shot(home, "07-home-connected");

			// The other screens, opened from home's buttons.
			home.findViewById(R.id.connectButton).performClick();
			tryShot(shadowOf(home).getNextStartedActivity(), "08-connect", false);
			home.findViewById(R.id.settingsButton).performClick();
			tryShot(shadowOf(home).getNextStartedActivity(), "09-settings", false);
			// The editor and the gamepad are landscape-only (manifest): shown as a phone on its side.
			RuntimeEnvironment.setQualifiers("w731dp-h411dp-land");
			home.findViewById(R.id.customizeButton).performClick();
			tryShot(shadowOf(home).getNextStartedActivity(), "10-editor", true);
			home.findViewById(R.id.gamepadButton).performClick();
			openGamepad(shadowOf(home).getNextStartedActivity());
			RuntimeEnvironment.setQualifiers("w411dp-h731dp-port");
			shadowOf(home).clickMenuItem(R.id.action_help);
			tryShot(shadowOf(home).getNextStartedActivity(), "12-help", false);
		} finally {
			server.stop();
		}
		say("screens written to " + screens.getAbsolutePath());
	}

	/** The gamepad asks for a profile first: the first one offered is picked. */
	private void openGamepad(Intent intent) {
		try {
			Activity gamepad = open(intent);
			org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(gamepad).getNextStartedActivityForResult();
			Activity chooser = open(ask.intent);
			shot(chooser, "11-gamepad-choose-profile");
			android.widget.ListView profiles = (android.widget.ListView) chooser.findViewById(R.id.profileListView);
			shadowOf(profiles).performItemClick(0);
			shadowOf(gamepad).receiveResult(ask.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
			idle(100);
			shot(gamepad, "11-gamepad");
		} catch (Throwable e) {
			say("gamepad could not be shown: " + e);
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void say(String line) {
		System.out.println("[StartApp] " + line);
	}

	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(c, intent).setup().get();
		idle(100);
		return activity;
	}

	/**
	 * Opens the screen and writes its PNG. With byHand, the screen is taken up to resumed and its
	 * window laid out by hand, without the window's layout passes: the editor's dock panel asks for
	 * a new layout from every layout pass, so the main looper would never be idle.
	 */
	private void tryShot(Intent intent, String name, boolean byHand) {
		try {
			if (!byHand) {
				shot(open(intent), name);
				return;
			}
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(c, intent).create().start().postCreate(null).resume().get();
			View decor = activity.getWindow().getDecorView();
			android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
			shot(decor, name);
		} catch (Throwable e) {
			say(name + " could not be shown: " + e);
		}
	}

	private void shot(Activity activity, String name) throws Exception {
		shot(activity.getWindow().getDecorView(), name);
	}

	private void shot(View view, String name) throws Exception {
		// A view animation is drawn at the window's drawing time, which only a real frame sets: set
		// it to now, so the splash logo is drawn as it is now (faded in), not as before its start.
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(view);
		if (info != null) {
			Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
			drawingTime.setAccessible(true);
			drawingTime.setLong(info, SystemClock.uptimeMillis());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		say("screen " + name + ".png");
	}
}
