/*
 * Robolectric tests of the gamepad screen, each connected through the real WifiConnection to a
 * server on the loopback address that records every frame it receives. setUp starts the server and
 * connects; open builds GamepadActivity, lets it start ChooseProfileActivity after its first
 * layout, clicks a row and hands the chooser's result back. Tests then touch components, send key
 * and sensor events, and compare the frames the server recorded, which arrive on another thread
 * and so are polled for by the frames helpers. Each test instance takes two new ports, and
 * tearDown disconnects and resets singletons so no connection or setting carries over.
 */
package com.bellarex.droidjoy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellarex.droidjoy.connection.WifiConnection;
import com.bellarex.droidjoy.device.ComponentPlacement;
import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ActivityResult;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.GamepadComponentType;
import com.bellarex.droidjoy.enumeration.InputMode;
import com.bellarex.droidjoy.enumeration.OrientationType;
import com.bellarex.droidjoy.joystick.ActionButtonPad;
import com.bellarex.droidjoy.joystick.DirectionalPad;
import com.bellarex.droidjoy.joystick.GamepadButton;
import com.bellarex.droidjoy.joystick.JoystickView;
import com.bellarex.droidjoy.joystick.MultiTouchLayout;
import com.bellarex.droidjoy.preference.PreferenceManager;
import com.bellarex.droidjoy.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The gamepad screen, connected over WiFi to the stand-in server, which records the frames it is sent
 * (as "prefix first second").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class GamepadActivityTest {
	/**
	 * The application context, shared with the singletons the activity uses.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	// each test has ports of its own: a closed UDP socket can hold its port a moment longer
	private static int nextPort = 4300;
	/**
	 * JUnit builds a new instance for each test, so this initialiser runs once per test and bumps
	 * the counter by 2: the first test gets 4302 and 4303.
	 */
	private final int port = nextPort += 2;
	/**
	 * The server listens on both ports; it is started in setUp, not here.
	 */
	private final StandInServer server = new StandInServer(port, port + 1);
	private PreferenceManager prefs;
	private WifiConnection wifi;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		prefs = PreferenceManager.getInstance(app);
		// The port goes into the connection settings before the connection is made.
		prefs.connectModel.setConnectionPort(port);
		server.start();
		wifi = WifiConnection.getInstance(null, app);
		// The loopback address puts the frames on the server running in this process.
		wifi.connect(new RemoteDevice("1", "Server", "127.0.0.1", ConnectionType.WiFi));
		// Setup fails unless the server sees the client within 10 seconds.
		assertTrue(server.awaitClient(10000));
	}

	@After
	public void tearDown() throws Exception {
		// The client disconnects and releases its resources before the server stops.
		wifi.disconnect();
		wifi.release();
		server.stop();
		// The manager is a process-wide singleton: the next user starts again from the stored defaults.
		TestSupport.resetSingletons();
	}

	@Test
	public void chooserOpensAfterTheFirstLayoutAndCancellingItClosesTheGamepad() {
		// Only created: no layout has run, so no chooser has been asked for yet.
		ActivityController<GamepadActivity> controller = Robolectric.buildActivity(GamepadActivity.class).create();
		assertNull(shadowOf(controller.get()).peekNextStartedActivityForResult());
		// Start, resume and visible give the activity its first layout; settle runs the looper so
		// the request follows.
		GamepadActivity gamepad = controller.start().resume().visible().get();
		settle();
		IntentForResult chooserStart = shadowOf(gamepad).getNextStartedActivityForResult();
		assertEquals(ChooseProfileActivity.class.getName(), chooserStart.intent.getComponent().getClassName());
		// The request code is the ordinal of the choose-profile result.
		assertEquals(ActivityResult.CHOOSE_PROFILE.ordinal(), chooserStart.requestCode);

		Activity chooser = Robolectric.buildActivity(ChooseProfileActivity.class, chooserStart.intent).setup().get();
		chooser.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
		// A cancelled chooser result makes the gamepad finish.
		shadowOf(gamepad).receiveResult(chooserStart.intent, Activity.RESULT_CANCELED, null);
		assertTrue(gamepad.isFinishing());
	}

	@Test
	public void templateComponentsAppearAtTheReferenceViews() {
		GamepadActivity gamepad = open(app.getString(R.string.standardTemplate));
		assertEquals(10, components(gamepad, View.class).size());
		assertAt(components(gamepad, JoystickView.class).get(0), gamepad.findViewById(R.id.leftAnalogStick));
		assertAt(components(gamepad, JoystickView.class).get(1), gamepad.findViewById(R.id.rightAnalogStick));
		assertAt(components(gamepad, ActionButtonPad.class).get(0), gamepad.findViewById(R.id.actionButtons));
		assertAt(components(gamepad, DirectionalPad.class).get(0), gamepad.findViewById(R.id.rightPovStick));

		// A second gamepad for another template; the jump template has 6 components and puts its
		// directional pad at the left reference.
		gamepad = open(app.getString(R.string.jumpTemplate));
		assertEquals(6, components(gamepad, View.class).size());
		assertAt(components(gamepad, DirectionalPad.class).get(0), gamepad.findViewById(R.id.leftPovStick));
	}

	@Test
	public void savedProfileComponentsAppearAtTheStoredPositionsAndSizes() {
		saveProfile("Mine",
				new ComponentPlacement(300, 40, 120, 120, 120, 120, GamepadComponentType.JOYSTICK_MAIN),
				new ComponentPlacement(100, 100, 80, 40, 80, 40, GamepadComponentType.MENU_BUTTON));
		// the chooser lists the templates first, then the saved names
		GamepadActivity gamepad = open("Mine");
		View stick = components(gamepad, JoystickView.class).get(0);
		assertEquals(Arrays.asList(300, 40, 120, 120), Arrays.asList(stick.getLeft(), stick.getTop(), stick.getWidth(), stick.getHeight()));
		// menu, start and trigger sizes are converted (80 x 40 gives 36 x 18) and kept centred on the stored box
		View menu = components(gamepad, GamepadButton.class).get(0);
		// Menu, 80 x 40 at 100, 100, becomes 36 x 18; centring gives left 100 + (80 - 36) / 2 =
		// 122 and top 100 + (40 - 18) / 2 = 111.
		assertEquals(Arrays.asList(122, 111, 36, 18), Arrays.asList(menu.getLeft(), menu.getTop(), menu.getWidth(), menu.getHeight()));
	}

	@Test
	public void stickDragSendsItsAxesAndAutoReturnSendsTheCentreThenTheState() throws Exception {
		GamepadActivity gamepad = open(app.getString(R.string.standardTemplate));
		List<JoystickView> sticks = components(gamepad, JoystickView.class);
		drag(sticks.get(0));
		// The move far right gives the stick's largest x, 32768, with y at its centre value 16384.
		assertEquals("l 32768 16384", frames("g 0 0").get(0));
		List<String> sent = frames("g 0 0");
		// After release the stick springs back: the centre frame is sent, then the closing state
		// frame.
		assertEquals(Arrays.asList("l 16384 16384", "g 0 0"), sent.subList(sent.size() - 2, sent.size()));

		drag(sticks.get(1));
		sent = frames("h 0 0");
		assertTrue(sent.contains("r 32768 16384"));
		assertEquals(Arrays.asList("r 16384 16384", "h 0 0"), sent.subList(sent.size() - 2, sent.size()));
	}

	@Test
	public void accelerometerMovesSticksInAccelerometerOrMixedMode() throws Exception {
		// The main stick follows the tilt with its x axis inverted; the second stick mixes tilt
		// and touch.
		prefs.mainAnalogStickModel.setInputMode(InputMode.ACCELEROMETER);
		prefs.mainAnalogStickModel.setXAxisInverted(true);
		prefs.secondAnalogStickModel.setInputMode(InputMode.MIXED);
		// The feature and the sensor are registered before open, so the activity finds an
		// accelerometer when it starts.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		open(app.getString(R.string.standardTemplate));

		// a full tilt (the divisor, 3) on both axes; inverting X leaves the Y tilt as it is
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[]{-3, -3, 9.8f}).build());
		// The inverted x of the main stick gives -32768; frames(null) returns everything received
		// within half a second, so exactly these two frames must arrive.
		assertEquals(Arrays.asList("l -32768 1", "r 1 1"), frames(null));
	}

	@Test
	public void directionalPadSendsItsDirectionAndMinusOneOnRelease() throws Exception {
		DirectionalPad pad = components(open(app.getString(R.string.standardTemplate)), DirectionalPad.class).get(0);
		touchUpRight(pad);
		// The up-right touch sends its direction value on press and -1 on release.
		assertEquals(Arrays.asList("p 4 0", "p -1 0"), frames("p -1 0")); // UP_RIGHT
	}

	@Test
	public void directionalPadWithFourDirectionsSendsNoDiagonal() throws Exception {
		// Diagonals are turned off before the gamepad opens.
		prefs.digitalPadModel.setEightDirections(false);
		DirectionalPad pad = components(open(app.getString(R.string.standardTemplate)), DirectionalPad.class).get(0);
		touchUpRight(pad);
		// four equal sectors: 320 degrees is nearer RIGHT than UP, 230 degrees nearer UP than LEFT
		tap(pad, pad.getWidth() / 2f + 40, pad.getHeight() / 2f - 33);
		tap(pad, pad.getWidth() / 2f - 40, pad.getHeight() / 2f - 48);
		// The up-right tap maps to 0, the tap at 320 degrees to 1 and the tap at 230 degrees to 0,
		// each followed by -1 on release.
		assertEquals(Arrays.asList("p 0 0", "p -1 0", "p 1 0", "p -1 0", "p 0 0", "p -1 0"), frames(6));
	}

	@Test
	public void cancelReleasesTheButtonsOfEveryFingerOnTheActionPad() throws Exception {
		ActionButtonPad pad = components(open(app.getString(R.string.standardTemplate)), ActionButtonPad.class).get(0);
		View first = pad.getChildAt(0);
		View second = pad.getChildAt(1);
		float[] xy = {first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f,
				second.getLeft() + second.getWidth() / 2f, second.getTop() + second.getHeight() / 2f};
		// The first finger presses the pad's first button (bit 1, value 2).
		touch(pad, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// Pointer index 1 is shifted into the action's pointer-index bits, so the second finger
		// goes down on the second button, giving 2 | 4 = 6.
		pad.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, xy));
		// One cancel releases both fingers: first the first button's bit, leaving 4, then the
		// second, leaving 0.
		pad.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, xy));
		assertEquals(Arrays.asList("b 2 0", "b 6 0", "b 4 0", "b 0 0"), frames(4));
	}

	@Test
	public void everyButtonSendsThePressedSetWithItsBitThenWithout() throws Exception {
		GamepadComponentType[] types = {GamepadComponentType.MENU_BUTTON, GamepadComponentType.START_BUTTON,
				GamepadComponentType.TRIGGER_BUTTON_LEFT, GamepadComponentType.TRIGGER_BUTTON_RIGHT,
				GamepadComponentType.SHOULDER_BUTTON_LEFT, GamepadComponentType.SHOULDER_BUTTON_RIGHT,
				GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT, GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT,
				GamepadComponentType.ACTION_BUTTONS_SIX, GamepadComponentType.ACTION_BUTTONS_FOUR,
				GamepadComponentType.ACTION_BUTTONS_TWO, GamepadComponentType.ACTION_BUTTONS_ONE};
		ComponentPlacement[] placements = new ComponentPlacement[types.length];
		for (int i = 0; i < types.length; i++) {
			// Four columns 160 px apart and three rows 120 px apart, each 110 px square, so no two
			// components overlap.
			placements[i] = new ComponentPlacement(i % 4 * 160, i / 4 * 120, 110, 110, 110, 110, types[i]);
		}
		saveProfile("Buttons", placements);
		GamepadActivity gamepad = open("Buttons");

		List<Integer> ids = new ArrayList<>();
		// The single buttons are tapped at their centres in child order.
		for (GamepadButton button : components(gamepad, GamepadButton.class)) {
			tap(button, button.getWidth() / 2, button.getHeight() / 2);
		}
		// Ids of those buttons in the order they were tapped, the order the final comparison
		// checks.
		ids.addAll(Arrays.asList(7, 8, 9, 10, 5, 6, 11, 12));
		for (ActionButtonPad pad : components(gamepad, ActionButtonPad.class)) {
			for (int i = 0; i < pad.getChildCount(); i++) {
				View button = pad.getChildAt(i);
				// Pad buttons are tapped through the pad at each child's centre, in pad
				// coordinates; the child's view id is the id it sends.
				tap(pad, (button.getLeft() + button.getRight()) / 2, (button.getTop() + button.getBottom()) / 2);
				ids.add(button.getId());
			}
		}
		// The six, four, two and one-button pads follow the single buttons: ids 1 to 4, 13 and 14,
		// then 1 to 4, 1 and 2, then 1.
		assertEquals(Arrays.asList(7, 8, 9, 10, 5, 6, 11, 12, 1, 2, 3, 4, 13, 14, 1, 2, 3, 4, 1, 2, 1), ids);
		// hardware volume keys send the on-screen volume buttons' ids: up the right one (12), down the left one (11)
		for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
			// Each key is consumed on down and up, sending the same press and release as an
			// on-screen volume button.
			assertTrue(gamepad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
			assertTrue(gamepad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
		}
		ids.addAll(Arrays.asList(12, 11));

		List<String> expected = new ArrayList<>();
		for (int id : ids) {
			// Each press sends only its own bit, 1 << id, then 0 on release; id 7 gives 128.
			expected.add("b " + (1 << id) + " 0");
			expected.add("b 0 0");
		}
		assertEquals(expected, frames(expected.size()));
	}

	@Test
	public void heldButtonsKeepTheirBitsWhileOthersChange() throws Exception {
		List<GamepadButton> buttons = components(open(app.getString(R.string.standardTemplate)), GamepadButton.class);
		GamepadButton menu = buttons.get(0);
		GamepadButton start = buttons.get(1);
		touch(menu, MotionEvent.ACTION_DOWN, 1, 1);
		touch(start, MotionEvent.ACTION_DOWN, 1, 1);
		touch(menu, MotionEvent.ACTION_UP, 1, 1);
		touch(start, MotionEvent.ACTION_UP, 1, 1);
		// Menu is bit 7 (128) and start bit 8 (256): with both held 128 + 256 = 384, and releasing
		// menu leaves 256.
		assertEquals(Arrays.asList("b 128 0", "b 384 0", "b 256 0", "b 0 0"), frames(4));
	}

	@Test
	public void vibrationOnPressAndReleaseFollowsEachModel() {
		// Menu vibrates on release only, the trigger on press only.
		prefs.menuButtonModel.setVibrateOnDown(false);
		prefs.menuButtonModel.setVibrateOnUp(true);
		prefs.triggerButtonModel.setVibrateOnDown(true);
		prefs.triggerButtonModel.setVibrateOnUp(false);
		List<GamepadButton> buttons = components(open(app.getString(R.string.standardTemplate)), GamepadButton.class);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		touch(buttons.get(0), MotionEvent.ACTION_DOWN, 1, 1);
		assertFalse(shadowOf(vibrator).isVibrating());
		touch(buttons.get(0), MotionEvent.ACTION_UP, 1, 1);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Settling lets the earlier vibration end, so the next check sees only the new one.
		settle();
		// left trigger
		touch(buttons.get(2), MotionEvent.ACTION_DOWN, 1, 1);
		assertTrue(shadowOf(vibrator).isVibrating());
		settle();
		touch(buttons.get(2), MotionEvent.ACTION_UP, 1, 1);
		// The trigger's release does not vibrate.
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void dragTouchModePutsAllComponentsInOneLayoutThatSendsTheSameMessages() throws Exception {
		prefs.touchModel.setDragTouchMode(true);
		GamepadActivity gamepad = open(app.getString(R.string.standardTemplate));
		// In drag-touch mode the root holds one multi-touch layout, which holds all 10 components.
		assertEquals(1, components(gamepad, View.class).size());
		MultiTouchLayout overlay = components(gamepad, MultiTouchLayout.class).get(0);
		assertEquals(10, overlay.getChildCount());

		View menu = components(overlay, GamepadButton.class).get(0);
		// Coordinates are in the layout's space: the menu's centre inside it.
		tap(overlay, (menu.getLeft() + menu.getRight()) / 2, (menu.getTop() + menu.getBottom()) / 2);
		assertEquals(Arrays.asList("b 128 0", "b 0 0"), frames(2));
		// The drag goes to the layout, with coordinates offset by the stick's position inside it.
		drag(overlay, components(overlay, JoystickView.class).get(0));
		assertTrue(frames("g 0 0").contains("l 32768 16384"));
	}

	@Test
	public void dragTouchModeStickFollowsItsFingerOverAnotherStickAndCancelReleasesEveryFinger() throws Exception {
		prefs.touchModel.setDragTouchMode(true);
		MultiTouchLayout overlay = components(open(app.getString(R.string.standardTemplate)), MultiTouchLayout.class).get(0);
		View left = components(overlay, JoystickView.class).get(0);
		View right = components(overlay, JoystickView.class).get(1);
		View menu = components(overlay, GamepadButton.class).get(0);
		float leftX = left.getLeft() + left.getWidth() / 2f;
		float leftY = left.getTop() + left.getHeight() / 2f;
		// the right stick's finger moves onto the left stick, which comes first in the layout
		touch(overlay, MotionEvent.ACTION_DOWN, right.getLeft() + right.getWidth() / 2f, right.getTop() + right.getHeight() / 2f);
		touch(overlay, MotionEvent.ACTION_MOVE, leftX, leftY);
		touch(overlay, MotionEvent.ACTION_UP, leftX, leftY);
		settle();
		// The right stick keeps following its finger over the left stick, sending x at its low
		// end, 1.
		assertTrue(frames("h 0 0").stream().anyMatch(f -> f.startsWith("r 1 ")));
		// one finger on the left stick, one on the menu button, then a cancel
		float[] xy = {leftX, leftY, (menu.getLeft() + menu.getRight()) / 2f, (menu.getTop() + menu.getBottom()) / 2f};
		touch(overlay, MotionEvent.ACTION_DOWN, leftX, leftY);
		overlay.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, xy));
		overlay.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, xy));
		settle();
		List<String> buttons = frames("b 0 0");
		// Stick frames are dropped, leaving only button frames.
		buttons.removeIf(f -> !f.startsWith("b "));
		// The menu press, then its release from the cancel.
		assertEquals(Arrays.asList("b 128 0", "b 0 0"), buttons);
	}

	@Test
	public void orientationSettingRequestsLandscapeOrReverseLandscape() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				Robolectric.buildActivity(GamepadActivity.class).setup().get().getRequestedOrientation());
		prefs.orientationModel.setOrientationType(OrientationType.REVERSE_LANDSCAPE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
				Robolectric.buildActivity(GamepadActivity.class).setup().get().getRequestedOrientation());
	}

	@Test
	public void backLeavesOnlyOnASecondPressWithinTwoSeconds() {
		GamepadActivity gamepad = open(app.getString(R.string.standardTemplate));
		gamepad.onBackPressed();
		// The first back shows a toast instead of leaving.
		assertEquals(app.getString(R.string.pressAgain), ShadowToast.getTextOfLatestToast());
		assertFalse(gamepad.isFinishing());
		// 2.1 seconds pass, more than the two-second window, so the next back counts as a first
		// press again.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
		gamepad.onBackPressed();
		assertFalse(gamepad.isFinishing());
		gamepad.onBackPressed();
		// A second press inside the window finishes the gamepad.
		assertTrue(gamepad.isFinishing());
	}

	@Test
	public void lostConnectionClosesTheGamepadWithResultOk() throws Exception {
		GamepadActivity gamepad = open(app.getString(R.string.standardTemplate));
		// With the server stopped the connection loss is noticed off the main thread, so the test
		// polls for up to 5 seconds.
		server.stop();
		TestSupport.waitFor(gamepad::isFinishing, 5000);
		// Finishing on a lost connection sets RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(gamepad).getResultCode());
	}

	// ---- helpers

	/** Starts the gamepad, lets it open the chooser, taps the row with this text and hands the result back. */
	private GamepadActivity open(String row) {
		GamepadActivity gamepad = Robolectric.buildActivity(GamepadActivity.class).setup().get();
		settle();
		IntentForResult chooserStart = shadowOf(gamepad).getNextStartedActivityForResult();
		Activity chooser = Robolectric.buildActivity(ChooseProfileActivity.class, chooserStart.intent).setup().get();
		ListView list = chooser.findViewById(R.id.profileListView);
		List<String> rows = new ArrayList<>();
		// Each open also checks the chooser's rows: the four templates, then the stored profile
		// names in the manager's order.
		for (int i = 0; i < list.getCount(); i++) {
			rows.add((String) list.getItemAtPosition(i));
		}
		List<String> expected = new ArrayList<>(Arrays.asList(app.getString(R.string.standardTemplate),
				app.getString(R.string.shooterTemplate), app.getString(R.string.jumpTemplate),
				app.getString(R.string.racingTemplate)));
		expected.addAll(prefs.profileNameModel.getProfileNameList());
		assertEquals(expected, rows);
		int position = rows.indexOf(row);
		// A real row view from the adapter is passed, so the click goes through as a tapped row
		// would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The chooser's result and data go back to the gamepad against the request it made.
		shadowOf(gamepad).receiveResult(chooserStart.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		settle();
		return gamepad;
	}

	private void saveProfile(String name, ComponentPlacement... placements) {
		prefs.createProfile(name);
		prefs.saveProfilePreferences(name, Arrays.asList(placements));
	}

	/** Runs the main looper (layout passes, spring-back steps) for a moment. */
	private void settle() {
		// 300 ms of looper time, enough for layout and the stick's return steps that the tests
		// wait on.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private <T> List<T> components(GamepadActivity gamepad, Class<T> type) {
		return components((ViewGroup) gamepad.findViewById(R.id.gamepadRootView), type);
	}

	/** The components in this group: the children without an id (the reference views have one), or all in the drag-touch layout. */
	private static <T> List<T> components(ViewGroup group, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Outside the multi-touch layout, children with an id are reference views and are
			// skipped; inside it every child of the type counts.
			if (type.isInstance(child) && (child.getId() == View.NO_ID || group instanceof MultiTouchLayout)) {
				result.add(type.cast(child));
			}
		}
		return result;
	}

	private static void assertAt(View component, View reference) {
		// Only position is compared; components may differ in size from their reference.
		assertEquals(reference.getLeft(), component.getLeft());
		assertEquals(reference.getTop(), component.getTop());
	}

	private static void touch(View view, int action, float x, float y) {
		// Down and event times are the current uptime.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** An event whose pointers have ids 0, 1, ... at the given x, y pairs. */
	private static MotionEvent event(int action, float... xy) {
		// Pointer i takes the pair at 2i and 2i + 1; an odd trailing value is ignored.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Meta and button state 0, precision 1 in x and y, and device, edge flags, source and
		// flags all 0.
		return MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Down on the pad, up and right of its centre, then up. */
	private void touchUpRight(DirectionalPad pad) {
		// Screen y grows downward, so minus 40 is up: 40 px right and 40 up of the centre, at 45
		// degrees.
		tap(pad, pad.getWidth() / 2f + 40, pad.getHeight() / 2f - 40);
	}

	private void drag(View stick) {
		drag(stick, stick);
	}

	/** Down on the stick's centre, a move far to its right, then up; the events go to target. */
	private void drag(View target, View stick) {
		// When the events go to the stick itself the coordinates are local; otherwise they are
		// offset by the stick's position in the target.
		float dx = target == stick ? 0 : stick.getLeft();
		float dy = target == stick ? 0 : stick.getTop();
		float y = dy + stick.getHeight() / 2f;
		touch(target, MotionEvent.ACTION_DOWN, dx + stick.getWidth() / 2f, y);
		// Twice the width from the stick's left is a full width beyond its centre, far enough for
		// full deflection.
		touch(target, MotionEvent.ACTION_MOVE, dx + stick.getWidth() * 2f, y);
		touch(target, MotionEvent.ACTION_UP, dx + stick.getWidth() * 2f, y);
		// Settling runs the spring-back after the finger lifts.
		settle();
	}

	/** Waits until the server holds this many frames. */
	private List<String> frames(int count) throws InterruptedException {
		// Waits for the message at index count - 1, then half a second more, so any extra frame
		// arrives and an exact-list assertion catches it.
		server.awaitMessage(count - 1, 5000);
		return frames(null);
	}

	/** Waits until the server has received the frame {@code last} (or a short while if null). */
	private List<String> frames(String last) throws InterruptedException {
		// With no frame named the loop runs the full 500 ms; with one it stops when that frame
		// appears or after 5 seconds.
		long end = System.currentTimeMillis() + (last == null ? 500 : 5000);
		List<String> sent = new ArrayList<>();
		while ((last == null || !sent.contains(last)) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			// The list is rebuilt from all messages on each pass, so it always holds everything
			// received so far.
			sent.clear();
			for (StandInServer.Message m : server.messages()) {
				sent.add(m.prefix + " " + m.first + " " + m.second);
			}
		}
		// On timeout the frames received so far are still returned, so the failing assertion shows
		// them.
		return sent;
	}
}
