/*
 * Drives BluetoothConnection through Robolectric's Bluetooth shadows, with HandlerRecorder
 * collecting the messages the connection posts to the main looper. Each test either feeds
 * discovery broadcasts or connects to the shadow device. It then waits for a HandlerMsg kind with
 * handler.await, which idles the main looper so broadcast receivers and posted messages run, and
 * finally checks the connection state. setUp turns the shadow adapter on before getInstance, and
 * tearDown calls disconnect and then release after each test.
 */
package com.bellarex.droidjoy.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ConnectionState;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.HandlerMsg;
import com.bellarex.droidjoy.enumeration.JoystickType;
import com.bellarex.droidjoy.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.DataInputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Bluetooth search and connect, with Robolectric's Bluetooth shadows standing for the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private final Context context = RuntimeEnvironment.getApplication();
	private final HandlerRecorder handler = new HandlerRecorder();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private BluetoothConnection bluetooth;

	@Before
	public void setUp() {
		// The adapter must be enabled for connect and discoverServers to proceed;
		// adapterOffGivesBluetoothNotActivated turns it off again to reach the other branch.
		shadowOf(adapter).setEnabled(true);
		bluetooth = BluetoothConnection.getInstance(handler, context);
	}

	@After
	public void tearDown() {
		bluetooth.disconnect();
		bluetooth.release();
	}

	@Test
	public void discoveryBroadcastsEndInServerFoundOncePerDevice() throws Exception {
		bluetooth.discoverServers();
		// The state becomes STATE_DISCOVERING at once, before any broadcast has arrived.
		assertEquals(ConnectionState.STATE_DISCOVERING, bluetooth.getConnectionState());

		BluetoothDevice pc = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(pc).setName("PC");
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pc);
		// The same device is announced twice, so the single-entry list below shows that a repeated
		// ACTION_FOUND does not add a second entry.
		context.sendBroadcast(found);
		context.sendBroadcast(found);
		// Only ACTION_DISCOVERY_FINISHED ends the search: SERVER_FOUND then carries the collected
		// list, and the state returns to STATE_NONE.
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

		@SuppressWarnings("unchecked")
		List<RemoteDevice> devices = (List<RemoteDevice>) handler.await(HandlerMsg.SERVER_FOUND, 2000).obj;
		assertEquals(1, devices.size());
		assertEquals("PC", devices.get(0).getName());
		assertEquals(ADDRESS, devices.get(0).getAddress());
		assertEquals(ConnectionType.BLUETOOTH, devices.get(0).getConnectionType());
		assertEquals(ConnectionState.STATE_NONE, bluetooth.getConnectionState());
	}

	@Test
	public void connectWritesFramesToTheSocket() throws Exception {
		bluetooth.connect(new RemoteDevice("1", "PC", ADDRESS, ConnectionType.BLUETOOTH));
		// SUCCESSFUL_CONNECTED carries the device address as its obj.
		assertEquals(ADDRESS, handler.await(HandlerMsg.SUCCESSFUL_CONNECTED, 5000).obj);
		assertEquals(ConnectionState.STATE_CONNECTED, bluetooth.getConnectionState());

		// The shadow hands every caller the same socket, so this is the one the connection writes to.
		DataInputStream sink = new DataInputStream(shadowOf(adapter.getRemoteDevice(ADDRESS)
				.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink());
		// Each send writes one 13-byte frame, and nextFrame reads them back in order:
		// sendButton(5) gives prefix 'b' with 5, and the second-stick call gives 'r' with 7 and
		// -7.
		bluetooth.sendButton(5);
		bluetooth.sendJoystickAxis(JoystickType.SECOND_JOYSTICK, 7, -7);

		StandInServer.Message button = nextFrame(sink);
		assertEquals('b', button.prefix);
		assertEquals(5, button.first);
		StandInServer.Message stick = nextFrame(sink);
		assertEquals('r', stick.prefix);
		assertEquals(7, stick.first);
		assertEquals(-7, stick.second);
	}

	@Test
	public void adapterOffGivesBluetoothNotActivated() throws Exception {
		// With the adapter off, the two calls below must record exactly two messages, and the one
		// recorded second, from discoverServers, must be BLUETOOTH_NOT_ACTIVATED. Neither call may
		// leave STATE_NONE.
		shadowOf(adapter).setEnabled(false);
		bluetooth.connect(new RemoteDevice("1", "PC", ADDRESS, ConnectionType.BLUETOOTH));
		bluetooth.discoverServers();
		handler.await(HandlerMsg.BLUETOOTH_NOT_ACTIVATED, 1000);
		assertEquals(2, handler.kinds().size());
		assertEquals(HandlerMsg.BLUETOOTH_NOT_ACTIVATED, handler.kinds().get(1));
		assertEquals(ConnectionState.STATE_NONE, bluetooth.getConnectionState());
	}

	@Test
	public void aSearchStartedAgainIsNotEndedByTheCancelledOne() throws Exception {
		// The second discoverServers cancels the first search, and the FINISHED broadcast below
		// stands for that cancellation, which must not end the new search.
		bluetooth.discoverServers();
		bluetooth.discoverServers();
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Idling here lets any message that the cancellation wrongly posted be recorded before the
		// real result arrives.
		shadowOf(Looper.getMainLooper()).idle();
		BluetoothDevice pc = ShadowBluetoothDevice.newInstance(ADDRESS);
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pc));
		context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		handler.await(HandlerMsg.SERVER_FOUND, 2000);
		// The recorded kinds must be exactly one SERVER_FOUND, so the cancelled search posted
		// nothing.
		assertEquals(Collections.singletonList(HandlerMsg.SERVER_FOUND), handler.kinds());
	}

	@Test
	public void releaseWhileConnectingClosesTheAttempt() throws Exception {
		BluetoothSocket socket = adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
		// blockConnect keeps the connection's connect call waiting, so the attempt is still
		// pending when release runs; release must close the socket, ending the attempt with
		// FAILED_TO_CONNECT.
		shadowOf(socket).blockConnect();
		bluetooth.connect(new RemoteDevice("1", "PC", ADDRESS, ConnectionType.BLUETOOTH));
		bluetooth.release();
		handler.await(HandlerMsg.FAILED_TO_CONNECT, 2000);
		assertFalse(socket.isConnected());
	}

	/** Reads 13-byte frames, skipping the all-zero keep-alive. */
	private static StandInServer.Message nextFrame(DataInputStream sink) throws Exception {
		byte[] frame = new byte[StandInServer.FRAME_SIZE];
		do {
			// Only the first byte is tested, but the whole 13 bytes are consumed each time, so the
			// stream stays aligned on frame boundaries; readFully throws EOFException if the
			// stream ends mid-frame.
			sink.readFully(frame);
		} while (frame[0] == 0);
		return StandInServer.decode(frame, false);
	}
}
