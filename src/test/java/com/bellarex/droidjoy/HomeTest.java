/*
 * Robolectric tests of HomeActivity's connection flows: auto-connect, searching from the
 * not-connected dialog, the server chooser, the Bluetooth permission prompt, the connection
 * screen, settings changes and a lost link, plus the plain navigation buttons. A StandInServer and
 * the DROIDJOY_SETTINGS_V2 preferences file are shared per test. setUp resets singletons and
 * writes the launch flags, and tearDown releases the WiFi connection and stops the server. Every
 * test builds Home through startHome, which idles the main looper after setup. Connection results
 * arrive later, so tests poll with waitFor up to a timeout instead of asserting right away.
 */
package com.bellarex.droidjoy;

import static com.bellarex.droidjoy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarex.droidjoy.connection.WifiConnection;
import com.bellarex.droidjoy.database.ServerRepository;
import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ActivityResult;
import com.bellarex.droidjoy.enumeration.ConnectionState;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.HandlerMsg;
import com.bellarex.droidjoy.enumeration.IntentMsg;
import com.bellarex.droidjoy.gui.CircleButton;
import com.bellarex.droidjoy.preference.PreferenceManager;
import com.bellarex.droidjoy.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The home screen. The licence-check stand-in refuses and finishes HomeActivity in onCreate; the
 * activity object still exists in Robolectric, so the other jobs are tested on it behind the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * The toast text expected once Home connects to 127.0.0.1. Tests poll for it to know when a
	 * connection has finished.
	 */
	private static final String CONNECTED = "Connected with 127.0.0.1";
	private final Context context = RuntimeEnvironment.getApplication();
	private final StandInServer server = new StandInServer();
	/**
	 * The preferences file the tests write launch flags and connection settings into before Home
	 * starts. They read it back afterwards to check what Home stored.
	 */
	private final SharedPreferences settings = context.getSharedPreferences("DROIDJOY_SETTINGS_V2", Context.MODE_PRIVATE);

	@Before
	public void setUp() throws Exception {
		// Runs before the preferences are written and before any activity is built in the test.
		TestSupport.resetSingletons();
		// Not the first launch, no update notice, WiFi, no auto-connect, unless a test says otherwise.
		settings.edit().putBoolean("OPENED_FOR_THE_FIRST_TIME", false)
				.putBoolean("NEW_SERVER_VERSION_AVAILABLE_V200", false).commit();
	}

	@After
	public void tearDown() {
		// Called whether or not the test opened a connection, and before stopping the server.
		WifiConnection.getInstance(null, context).release();
		server.stop();
	}

	private HomeActivity startHome() {
		// setup() takes the activity through create, start and resume. Idling the main looper then
		// runs anything posted during those steps, such as dialogs and handler messages, before
		// the test looks at the screen.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static boolean visible(Activity a, int id) {
		// Checks only the view's own visibility flag, not its parents' flags as isShown would.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static AlertDialog dialog() {
		// Returns null if no alert dialog has been shown in the test, which the ports test relies
		// on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		// Idling after the click lets work posted by the button's listener finish before the next
		// assertion.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Connects through Home's own chooser result path. */
	private static void connect(HomeActivity home, String address) throws InterruptedException {
		// Builds the result the server chooser would return: a WiFi RemoteDevice stored under
		// NEW_SERVER_OBJECT.
		Intent picked = new Intent().putExtra(IntentMsg.NEW_SERVER_OBJECT.toString(),
				new RemoteDevice("1", "PC", address, ConnectionType.WiFi));
		// Request code CHOOSE_SERVER.ordinal() sends the intent into Home's chooser branch. The
		// gamepad button turning visible is taken as the sign the connection is up.
		home.onActivityResult(ActivityResult.CHOOSE_SERVER.ordinal(), Activity.RESULT_OK, picked);
		waitFor(() -> visible(home, R.id.gamepadButton), 10000);
	}

	@Test
	public void licenceCheckRefusesStoresTheRefusalAndClosesHome() {
		HomeActivity home = startHome();
		assertTrue(home.isFinishing());
		// The default of true means only a stored false passes, which proves Home wrote the
		// refusal.
		assertFalse(settings.getBoolean("APP_STATUS", true));
	}

	@Test
	public void firstLaunchShowsTheGuideAndTheUpdateNoticeOnceWhoseOkAutoConnects() throws Exception {
		// clear() removes the flags setUp wrote, so both the first-launch flag and the
		// update-notice flag are missing. Home is expected to read that as a first launch with an
		// update pending.
		settings.edit().clear().putBoolean("CONNECTION_AUTO_CONNECT", true).commit();
		server.start();
		HomeActivity home = startHome();
		assertEquals(IntroductionGuideActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		AlertDialog notice = dialog();
		assertEquals(context.getString(R.string.newServerVersionAvailable), shadowOf(notice).getTitle());
		// No search may have run while the notice is up, because auto-connect is expected to start
		// only after OK.
		assertEquals(0, server.getSearchRequests());
		click(notice, DialogInterface.BUTTON_POSITIVE);
		assertTrue(visible(home, R.id.searchingHeading));
		waitFor(() -> CONNECTED.equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertTrue(visible(home, R.id.gamepadButton));
		assertFalse(settings.getBoolean("OPENED_FOR_THE_FIRST_TIME", true));
		assertFalse(settings.getBoolean("NEW_SERVER_VERSION_AVAILABLE_V200", true));

		// A second Home in the same test, with both flags now false, must start no guide. The
		// latest dialog must still be the first notice, which proves no new one was shown.
		HomeActivity again = startHome();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertSame(notice, dialog());
	}

	@Test
	public void autoConnectsAtStartWhenTheSettingIsOn() throws Exception {
		settings.edit().putBoolean("CONNECTION_AUTO_CONNECT", true).commit();
		server.start();
		HomeActivity home = startHome();
		assertTrue(visible(home, R.id.searchingHeading));
		waitFor(() -> CONNECTED.equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertTrue(visible(home, R.id.gamepadButton));
		assertFalse(visible(home, R.id.gamepadButtonDisabled));
	}

	@Test
	public void searchFromTheNotConnectedDialogConnectsToTheOneServer() throws Exception {
		server.start();
		HomeActivity home = startHome();
		assertFalse(visible(home, R.id.gamepadButton));
		home.findViewById(R.id.gamepadButtonDisabled).performClick();
		assertEquals(context.getString(R.string.currentlyNotConnectedHeading), shadowOf(dialog()).getTitle());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);

		waitFor(() -> CONNECTED.equals(ShadowToast.getTextOfLatestToast()), 20000);
		// A search count above zero shows the connection came from a real search, not a saved
		// server.
		assertTrue(server.getSearchRequests() > 0);
		assertTrue(visible(home, R.id.gamepadButton));
		assertFalse(visible(home, R.id.gamepadButtonDisabled));
		// awaitClient waits up to 5000 ms for the server to report a client.
		assertTrue(server.awaitClient(5000));
	}

	@Test
	public void severalServersOpenTheChooserAndAPickConnects() throws Exception {
		server.start();
		HomeActivity home = startHome();
		ArrayList<RemoteDevice> found = new ArrayList<>();
		found.add(new RemoteDevice("1", "Server", "10.77.0.2", ConnectionType.WiFi));
		found.add(new RemoteDevice("2", "Server", "127.0.0.1", ConnectionType.WiFi));
		handler(home).obtainMessage(HandlerMsg.SERVER_FOUND.ordinal(), found).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();

		org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ActivityResult.CHOOSE_SERVER.ordinal(), chooser.requestCode);
		// The connection type reaches the chooser as the string "WiFi", not as the enum.
		assertEquals("WiFi", chooser.intent.getStringExtra(IntentMsg.CONNECTION_TYPE.toString()));
		ServerInfoActivity info = Robolectric.buildActivity(ServerInfoActivity.class, chooser.intent).setup().get();
		assertTrue(visible(info, R.id.foundLayout));
		assertEquals(2, ((ListView) info.findViewById(R.id.serverListView)).getCount());
		shadowOf((ListView) info.findViewById(R.id.serverListView)).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

		// Passes the chooser's result back to Home just as the framework would on return.
		home.onActivityResult(chooser.requestCode, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertTrue(visible(home, R.id.connectingHeading));
		waitFor(() -> CONNECTED.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(visible(home, R.id.gamepadButton));
	}

	@Test
	public void noServerFoundOffersSearchAndHelpAndSearchingAsksToWait() throws Exception {
		// No server is started here, so the search finds nothing.
		HomeActivity home = startHome();
		home.findViewById(R.id.gamepadButtonDisabled).performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(visible(home, R.id.searchingHeading));

		// Pressing back during a search is expected to show the wait snackbar instead of closing
		// Home. The help menu item is expected to start nothing while the search runs.
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.waitWhileSearching), snackbarText(home));
		shadowOf(home).clickMenuItem(R.id.action_help);
		assertNull(shadowOf(home).getNextStartedActivity());

		// The search may take up to 20000 ms to give up and show the not-found dialog.
		waitFor(() -> context.getString(R.string.serverNotFoundHeading).equals(shadowOf(dialog()).getTitle()), 20000);
		assertFalse(visible(home, R.id.searchingHeading));
		AlertDialog notFound = dialog();
		assertEquals(context.getString(R.string.searchServer), notFound.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// In the not-found dialog, the negative button leads to help.
		click(notFound, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bluetoothSearchExplainsThePermissionThenDiscovers() throws Exception {
		settings.edit().putString("CONNECTION_TYPE", "BLUETOOTH").commit();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// With the rationale flag set, Home must first show its own permission explanation before
		// asking the system.
		shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
		HomeActivity home = startHome();
		// With CONNECTION_TYPE set to BLUETOOTH, the connect button shows the Bluetooth icon from
		// the start.
		assertEquals(R.drawable.ic_bluetooth_standard, innerIcon(home));

		home.findViewById(R.id.gamepadButtonDisabled).performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.newBluetoothPermissionHeading), shadowOf(dialog()).getTitle());
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

		// Second round: no rationale and the permission already granted, so a search is expected
		// to go straight to discovery.
		shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		home.findViewById(R.id.gamepadButtonDisabled).performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(adapter.isDiscovering());
		BluetoothDevice pc = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// These broadcasts stand for one found device and then the end of discovery. With only one
		// device found, Home is expected to connect to it without a chooser.
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pc));
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		waitFor(() -> "Connected with 00:11:22:33:44:55".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(visible(home, R.id.gamepadButton));
	}

	@Test
	public void connectScreenReturnsHomeConnected() throws Exception {
		server.start();
		// The saved server becomes position 0 in the connection screen's list.
		ServerRepository.getInstance(context).addServer(new RemoteDevice("a", "Desk", "127.0.0.1", ConnectionType.WiFi));
		HomeActivity home = startHome();
		home.findViewById(R.id.connectButton).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ActivityResult.CONNECT_TO_SERVER.ordinal(), open.requestCode);

		ConnectionActivity connect = Robolectric.buildActivity(ConnectionActivity.class, open.intent).setup().get();
		shadowOf((ListView) connect.findViewById(R.id.list_Server)).performItemClick(0);
		// ConnectionActivity is expected to finish by itself once its connection attempt succeeds.
		waitFor(connect::isFinishing, 10000);
		// Forwards the connection screen's result code and intent to Home, as the framework would.
		home.onActivityResult(open.requestCode, shadowOf(connect).getResultCode(), shadowOf(connect).getResultIntent());
		assertEquals(CONNECTED, ShadowToast.getTextOfLatestToast());
		assertTrue(visible(home, R.id.gamepadButton));
	}

	@Test
	public void settingsChangedWhileConnectedDisconnectAndTheIconsFollowTheType() throws Exception {
		server.start();
		HomeActivity home = startHome();
		PreferenceManager preferences = PreferenceManager.getInstance(context);
		// Runs twice: first with a port change, then with a connection type change. Each change,
		// made while connected, must close the connection with a dialog and disable the gamepad
		// button.
		for (boolean typeChange : new boolean[]{false, true}) {
			connect(home, "127.0.0.1");
			if (typeChange) {
				preferences.connectModel.setConnectionType(ConnectionType.BLUETOOTH);
			} else {
				preferences.connectModel.setConnectionPort(4270);
			}
			home.onActivityResult(ActivityResult.SETTINGS_RESULT.ordinal(), Activity.RESULT_OK, null);
			assertEquals(context.getString(R.string.connectionClosed), shadowOf(dialog()).getTitle());
			assertTrue(visible(home, R.id.gamepadButtonDisabled));
			assertFalse(visible(home, R.id.gamepadButton));
			// Sets the port back to 4268 and reports settings again, so the next round reconnects
			// with the same port as the first.
			preferences.connectModel.setConnectionPort(4268);
			home.onActivityResult(ActivityResult.SETTINGS_RESULT.ordinal(), Activity.RESULT_OK, null);
		}
		// The type set in the last round is still BLUETOOTH, so the connect button's icon must
		// have followed it.
		assertEquals(R.drawable.ic_bluetooth_standard, innerIcon(home));
	}

	@Test
	public void portsChangedWhileNotConnectedDoNotCloseALaterConnectionOnTheNextReturnFromSettings() throws Exception {
		StandInServer moved = new StandInServer(4290, 4291).start();
		try {
			HomeActivity home = startHome();
			// The port changes while nothing is connected, so the first settings result only takes
			// up port 4290. The connection below then uses it.
			PreferenceManager.getInstance(context).connectModel.setConnectionPort(4290);
			home.onActivityResult(ActivityResult.SETTINGS_RESULT.ordinal(), Activity.RESULT_OK, null);
			connect(home, "127.0.0.1");
			// A second return from settings with no new change must leave the connection on 4290
			// open.
			home.onActivityResult(ActivityResult.SETTINGS_RESULT.ordinal(), Activity.RESULT_OK, null);
			// Null means no alert dialog was shown at any point in this test.
			assertNull(dialog());
			assertTrue(visible(home, R.id.gamepadButton));
			assertEquals(ConnectionState.STATE_CONNECTED, WifiConnection.getInstance(null, context).getConnectionState());
		} finally {
			moved.stop();
		}
	}

	@Test
	public void lostConnectionDisablesTheGamepadButton() throws Exception {
		server.start();
		HomeActivity home = startHome();
		connect(home, "127.0.0.1");
		// Stopping the server while connected drops the link from the server side.
		server.stop();
		waitFor(() -> visible(home, R.id.gamepadButtonDisabled), 5000);
		assertEquals(context.getString(R.string.lostConnection), ShadowToast.getTextOfLatestToast());
		assertFalse(visible(home, R.id.gamepadButton));
	}

	@Test
	public void buttonsOpenGamepadEditorSettingsAndHelp() {
		HomeActivity home = startHome();
		home.findViewById(R.id.gamepadButton).performClick();
		home.findViewById(R.id.customizeButton).performClick();
		home.findViewById(R.id.settingsButton).performClick();
		shadowOf(home).clickMenuItem(R.id.action_help);
		// Robolectric hands back the most recently started first.
		for (Class<?> c : new Class<?>[]{HelpActivity.class, SettingsActivity.class, CustomizeActivity.class, GamepadActivity.class}) {
			assertEquals(c.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private static Handler handler(HomeActivity home) throws Exception {
		// Reads Home's private handler by reflection. If the field is renamed, this throws
		// NoSuchFieldException at run time.
		Field f = HomeActivity.class.getDeclaredField("messageHandler");
		f.setAccessible(true);
		return (Handler) f.get(home);
	}

	private static int innerIcon(HomeActivity home) throws Exception {
		// Reads CircleButton's private icon resource id from the connect button by reflection,
		// since the test asserts on that id directly.
		Field f = CircleButton.class.getDeclaredField("innerButtonResId");
		f.setAccessible(true);
		return f.getInt(home.findViewById(R.id.connectButton));
	}

	private static String snackbarText(Activity activity) {
		// snackbar_text is the id of a Snackbar's message view. The helper returns null when no
		// snackbar is in the layout.
		TextView text = (TextView) activity.findViewById(R.id.snackbar_text);
		return text == null ? null : text.getText().toString();
	}
}
