package com.bellarex.droidjoy;

import static com.bellarex.droidjoy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.bellarex.droidjoy.connection.BluetoothConnection;
import com.bellarex.droidjoy.connection.WifiConnection;
import com.bellarex.droidjoy.database.ServerRepository;
import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ActivityResult;
import com.bellarex.droidjoy.enumeration.ConnectionState;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.IntentMsg;
import com.bellarex.droidjoy.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The connect screen (ConnectionActivity) with its dialogs FoundServerActivity and
 * DeleteServerActivity, on WiFi against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final StandInServer server = new StandInServer();
	private ServerRepository repository;

	@Before
	public void setUp() throws Exception {
		// The reset runs before getInstance, so the repository is fetched after it rather than
		// before.
		TestSupport.resetSingletons();
		repository = ServerRepository.getInstance(context);
	}

	@After
	public void tearDown() {
		// Runs after every test, also when no WiFi connection was opened, so a connection cannot
		// outlive its test.
		WifiConnection.getInstance(null, context).release();
		server.stop();
	}

	private ConnectionActivity startConnect(ConnectionType type) {
		Intent intent = new Intent(context, ConnectionActivity.class)
				.putExtra(IntentMsg.CONNECTION_TYPE.toString(), type.toString());
		// setup() drives create, start and resume, so the list is filled before the test reads it.
		return Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list_Server);
	}

	/** Starts the activity the intent names, as the system would. */
	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// Fails the test if the click launched a different screen from the one the test is about
		// to build from that intent.
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	@Test
	public void savedServersOfTheCurrentTypeAreListed() {
		repository.addServer(new RemoteDevice("a", "Desk", "10.0.0.2", ConnectionType.WiFi));
		repository.addServer(new RemoteDevice("b", "Laptop", "00:11:22:33:44:55", ConnectionType.BLUETOOTH));

		// Each screen gets only the one server of its own type out of the two saved.
		ListView wifiList = list(startConnect(ConnectionType.WiFi));
		assertEquals(1, wifiList.getCount());
		assertEquals("Desk", ((RemoteDevice) wifiList.getItemAtPosition(0)).getName());
		ListView btList = list(startConnect(ConnectionType.BLUETOOTH));
		assertEquals(1, btList.getCount());
		assertEquals("Laptop", ((RemoteDevice) btList.getItemAtPosition(0)).getName());
	}

	@Test
	public void searchFindsTheServerAndSavesItUnderAName() throws Exception {
		server.start();
		ConnectionActivity connect = startConnect(ConnectionType.WiFi);
		ShadowActivity shadow = shadowOf(connect);
		connect.findViewById(R.id.btnSearchServer).performClick();
		// The search runs in the background; the test waits up to 20 seconds for it to open the
		// result dialog.
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null, 20000);

		ShadowActivity.IntentForResult found = shadow.getNextStartedActivityForResult();
		assertEquals(ActivityResult.CHOOSE_SERVER.ordinal(), found.requestCode);
		assertEquals("WiFi", found.intent.getStringExtra(IntentMsg.CONNECTION_TYPE.toString()));
		FoundServerActivity dialog = open(FoundServerActivity.class, found.intent);
		assertEquals("127.0.0.1", ((EditText) dialog.findViewById(R.id.editTextAddress)).getText().toString());
		((EditText) dialog.findViewById(R.id.editTextServerName)).setText("Desk");
		dialog.findViewById(R.id.btnSaveServer).performClick();

		ShadowActivity dialogShadow = shadowOf(dialog);
		assertEquals(Activity.RESULT_OK, dialogShadow.getResultCode());
		// The dialog's result goes back to the connect screen, whose result handling stores the
		// server; the checks after this line read the repository.
		shadow.receiveResult(found.intent, Activity.RESULT_OK, dialogShadow.getResultIntent());
		List<RemoteDevice> saved = repository.getServers(ConnectionType.WiFi);
		assertEquals(1, saved.size());
		assertEquals("Desk", saved.get(0).getName());
		assertEquals("127.0.0.1", saved.get(0).getAddress());
		// The id is made by the app, so only its length, 36, is checked.
		assertEquals(36, saved.get(0).getId().length());
		assertEquals(1, list(connect).getCount());
		assertEquals(context.getString(R.string.savedSuccessfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enteringByHandChecksTheAddressForTheTypeAndTheName() {
		ConnectionActivity connect = startConnect(ConnectionType.WiFi);
		connect.findViewById(R.id.btnEnterManual).performClick();
		Intent manual = shadowOf(connect).getNextStartedActivity();
		ArrayList<RemoteDevice> one = manual.getParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString());
		assertEquals(1, one.size());
		// Entering by hand opens the same dialog with a single blank-address server to edit.
		assertEquals("", one.get(0).getAddress());

		FoundServerActivity wifi = open(FoundServerActivity.class, manual);
		EditText address = (EditText) wifi.findViewById(R.id.editTextAddress);
		EditText name = (EditText) wifi.findViewById(R.id.editTextServerName);
		name.setText("Desk");
		// Each is refused with the same toast: an octet of 256, only three octets, and a MAC
		// address on WiFi.
		for (String bad : new String[]{"256.1.1.1", "10.0.0", "00:11:22:33:44:55"}) {
			address.setText(bad);
			wifi.findViewById(R.id.btnSaveServer).performClick();
			assertEquals(context.getString(R.string.enterValidAddress), ShadowToast.getTextOfLatestToast());
		}
		address.setText("192.168.0.10");
		name.setText("");
		wifi.findViewById(R.id.btnSaveServer).performClick();
		assertEquals(context.getString(R.string.enterValidName), ShadowToast.getTextOfLatestToast());
		// With a valid address but no name the dialog stays open.
		assertFalse(wifi.isFinishing());

		// Bluetooth takes a MAC address.
		manual.putExtra(IntentMsg.CONNECTION_TYPE.toString(), ConnectionType.BLUETOOTH.toString());
		// The same intent, now marked BLUETOOTH, opens a second dialog, where an IPv4 address is
		// refused.
		FoundServerActivity bt = open(FoundServerActivity.class, manual);
		((EditText) bt.findViewById(R.id.editTextAddress)).setText("192.168.0.10");
		((EditText) bt.findViewById(R.id.editTextServerName)).setText("Laptop");
		bt.findViewById(R.id.btnSaveServer).performClick();
		assertFalse(bt.isFinishing());
	}

	@Test
	public void bluetoothAddressTypedWithDashesInSmallLettersIsSavedInCapitalsAndTapConnects() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ConnectionActivity connect = startConnect(ConnectionType.BLUETOOTH);
		connect.findViewById(R.id.btnEnterManual).performClick();
		ShadowActivity.IntentForResult manual = shadowOf(connect).getNextStartedActivityForResult();
		FoundServerActivity dialog = open(FoundServerActivity.class, manual.intent);
		((EditText) dialog.findViewById(R.id.editTextAddress)).setText("00-1a-7d-da-71-15");
		((EditText) dialog.findViewById(R.id.editTextServerName)).setText("Laptop");
		dialog.findViewById(R.id.btnSaveServer).performClick();
		shadowOf(connect).receiveResult(manual.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		// The typed 00-1a-7d-da-71-15 is stored as 00:1A:7D:DA:71:15, with colons and capitals.
		assertEquals("00:1A:7D:DA:71:15", repository.getServers(ConnectionType.BLUETOOTH).get(0).getAddress());

		try {
			shadowOf(list(connect)).performItemClick(0);
			waitFor(connect::isFinishing, 5000);
			assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
		} finally {
			// Runs even when an assertion fails, so a Bluetooth connection does not reach the next
			// test.
			BluetoothConnection.getInstance(null, context).disconnect();
			BluetoothConnection.getInstance(null, context).release();
		}
	}

	@Test
	public void tapConnectsAndReturnsTheAddress() throws Exception {
		server.start();
		repository.addServer(new RemoteDevice("a", "Desk", "127.0.0.1", ConnectionType.WiFi));
		ConnectionActivity connect = startConnect(ConnectionType.WiFi);
		shadowOf(list(connect)).performItemClick(0);
		// The connecting label shows at once after the tap, before the connection is made.
		assertEquals(android.view.View.VISIBLE, connect.findViewById(R.id.txtConnecting).getVisibility());

		waitFor(connect::isFinishing, 15000);
		assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
		assertEquals("127.0.0.1", shadowOf(connect).getResultIntent().getStringExtra(IntentMsg.SERVER_ADDRESS.toString()));
		// Checks from the server side that a client really came.
		assertTrue(server.awaitClient(5000));
	}

	@Test
	public void tapWhileConnectedOffersToDisconnect() throws Exception {
		server.start();
		repository.addServer(new RemoteDevice("a", "Desk", "127.0.0.1", ConnectionType.WiFi));
		WifiConnection wifi = WifiConnection.getInstance(null, context);
		// The connection is opened before the screen starts, so the tap finds it already
		// connected.
		wifi.connect(repository.getServers(ConnectionType.WiFi).get(0));
		waitFor(() -> wifi.getConnectionState() == ConnectionState.STATE_CONNECTED, 10000);
		ConnectionActivity connect = startConnect(ConnectionType.WiFi);

		shadowOf(list(connect)).performItemClick(0);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.alreadyConnected), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets the disconnect finish before the state is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(ConnectionState.STATE_NONE, wifi.getConnectionState());
	}

	@Test
	public void serverDialogsKeepTheirListPickAndInputWhenTheUserComesBack() {
		ArrayList<RemoteDevice> two = new ArrayList<>();
		two.add(new RemoteDevice("a", "Server", "10.0.0.2", ConnectionType.WiFi));
		// Two servers with the same name and different addresses, so the test can tell by address
		// which one was picked.
		two.add(new RemoteDevice("b", "Server", "10.0.0.3", ConnectionType.WiFi));
		Intent intent = new Intent().putParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString(), two)
				.putExtra(IntentMsg.CONNECTION_TYPE.toString(), "WiFi");
		ActivityController<FoundServerActivity> found = Robolectric.buildActivity(FoundServerActivity.class, intent).setup();
		// Pausing and stopping, then coming back, must keep both rows.
		found.pause().stop().restart().resume();
		assertEquals(2, ((ListView) found.get().findViewById(R.id.listViewServer)).getCount());

		ActivityController<ServerInfoActivity> info = Robolectric.buildActivity(ServerInfoActivity.class, intent).setup();
		shadowOf((ListView) info.get().findViewById(R.id.serverListView)).performItemClick(1);
		info.pause().stop().restart().resume();
		// The pick of row 1 survives the pause, stop and return, so the field still shows the
		// second address.
		assertEquals("10.0.0.3", ((EditText) info.get().findViewById(R.id.editTextAddress)).getText().toString());

		// One server opens the editor; a name the user typed there stays.
		two.remove(1);
		// Replaces the list extra with the one-server list, which opens the editor at once.
		ActivityController<FoundServerActivity> typed = Robolectric.buildActivity(FoundServerActivity.class, intent
				.putParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString(), two)).setup();
		((EditText) typed.get().findViewById(R.id.editTextServerName)).setText("Desk");
		typed.pause().stop().restart().resume();
		assertEquals("Desk", ((EditText) typed.get().findViewById(R.id.editTextServerName)).getText().toString());
	}

	@Test
	public void longPressThenYesDeletesTheServerAtThatIndex() {
		repository.addServer(new RemoteDevice("a", "Desk", "10.0.0.2", ConnectionType.WiFi));
		repository.addServer(new RemoteDevice("b", "Attic", "10.0.0.3", ConnectionType.WiFi));
		ConnectionActivity connect = startConnect(ConnectionType.WiFi);
		ListView servers = list(connect);
		// Position 1 is Attic, the second saved server; the id that remains afterwards shows the
		// row at that index was deleted.
		servers.getOnItemLongClickListener().onItemLongClick(servers, null, 1, 1);

		ShadowActivity.IntentForResult ask = shadowOf(connect).getNextStartedActivityForResult();
		assertEquals(ActivityResult.DELETE_SERVER.ordinal(), ask.requestCode);
		DeleteServerActivity delete = open(DeleteServerActivity.class, ask.intent);
		delete.findViewById(R.id.btnYes).performClick();
		// The Yes result reaches the connect screen, which deletes the server and shows the toast.
		shadowOf(connect).receiveResult(ask.intent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());

		assertEquals(context.getString(R.string.deleteSuccessfully), ShadowToast.getTextOfLatestToast());
		List<RemoteDevice> left = repository.getServers(ConnectionType.WiFi);
		assertEquals(1, left.size());
		assertEquals("a", left.get(0).getId());
		// The same ListView now has one row, so the screen updated its list without restarting.
		assertEquals(1, servers.getCount());
		assertEquals("Desk", ((RemoteDevice) servers.getItemAtPosition(0)).getName());
	}
}
