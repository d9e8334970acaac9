/*
 * Runs WifiConnection against a StandInServer on the loopback address. The server answers the UDP
 * search, accepts the TCP connection and records each frame it decodes, with a udp flag telling
 * which channel carried the frame. Tests call the connection, then wait on HandlerRecorder for the
 * kind of message the connection posts, and on server.awaitMessage for the frame that must follow.
 * tearDown disconnects and releases the connection before stopping the server.
 */
package com.bellarex.droidjoy.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;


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

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * WiFi search, connect and send against the stand-in server, inside the test network namespace, on the
 * ports PreferenceManager defaults to.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectionTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final HandlerRecorder handler = new HandlerRecorder();
	/**
	 * The server is not started here; tests that need no server never call start, and stop on an
	 * unstarted server finds only null sockets, which close skips.
	 */
	private final StandInServer server = new StandInServer();
	private WifiConnection wifi;

	@Before
	public void setUp() {
		wifi = WifiConnection.getInstance(handler, context);
	}

	@After
	public void tearDown() {
		wifi.disconnect();
		wifi.release();
		server.stop();
	}

	@Test
	public void searchFindsTheServerByTheAnswersSourceAddress() throws Exception {
		server.start();
		wifi.discoverServers();
		assertEquals(ConnectionState.STATE_DISCOVERING, wifi.getConnectionState());

		@SuppressWarnings("unchecked")
		List<RemoteDevice> found = (List<RemoteDevice>) handler.await(HandlerMsg.SERVER_FOUND, 25000).obj;
		assertEquals(1, found.size());
		assertEquals("127.0.0.1", found.get(0).getAddress());
		assertEquals(ConnectionType.WiFi, found.get(0).getConnectionType());
		// After SERVER_FOUND the connection is back at STATE_NONE, ready for connect.
		assertEquals(ConnectionState.STATE_NONE, wifi.getConnectionState());
	}

	@Test
	public void searchWithoutServerEndsInServerNotFound() throws Exception {
		wifi.discoverServers();
		// With nothing bound to answer, the only outcome is SERVER_NOT_FOUND once the search gives
		// up, hence the long wait.
		handler.await(HandlerMsg.SERVER_NOT_FOUND, 25000);
		assertEquals(ConnectionState.STATE_NONE, wifi.getConnectionState());
	}

	@Test
	public void connectSendsEachMessageKindAndReportsTheServerClosing() throws Exception {
		server.start();
		wifi.connect(new RemoteDevice("1", "Server", "127.0.0.1", ConnectionType.WiFi));
		assertEquals("127.0.0.1", handler.await(HandlerMsg.SUCCESSFUL_CONNECTED, 10000).obj);
		assertEquals(ConnectionState.STATE_CONNECTED, wifi.getConnectionState());
		// awaitClient also waits for the server's UDP data socket, which is bound only after
		// accept; stick frames sent before that could miss it.
		assertTrue(server.awaitClient(5000));

		// Bits 0 and 3 give 1 + 8 = 9 on TCP, and the server later lists them as pressed buttons
		// [0, 3].
		wifi.sendButton((1 << 0) | (1 << 3));
		assertFrame(0, 'b', 9, false);
		wifi.sendHat(2);
		assertFrame(1, 'p', 2, false);
		wifi.sendAxis(-120);
		assertFrame(2, 'f', -120, false);
		wifi.sendDefault();
		assertFrame(3, 'o', 0, false);
		wifi.sendJoystickAxis(JoystickType.MAIN_JOYSTICK, 50, -30);
		// Stick position and stick state frames arrive with udp true, the rest with false; frame
		// indexes count arrival order across both channels.
		assertFrame(4, 'l', 50, true);
		assertEquals(-30, server.messages().get(4).second);
		wifi.sendJoystickAxis(JoystickType.SECOND_JOYSTICK, -7, 7);
		assertFrame(5, 'r', -7, true);
		wifi.sendJoystickState(JoystickType.SECOND_JOYSTICK);
		// The server resets the second stick to 0, 0 on 'h', so after 'r' with -7, 7 its x reads
		// 0, while the main stick keeps 50.
		assertFrame(6, 'h', 0, true);

		assertEquals("[0, 3]", server.getPressedButtons().toString());
		assertEquals(2, server.getHat());
		assertEquals(50, server.getMainStick()[0]);
		assertEquals(0, server.getSecondStick()[0]);

		server.stop();
		// Stopping the server closes the client socket; the connection's reader sees the end,
		// posts CONNECTION_LOST and returns to STATE_NONE.
		handler.await(HandlerMsg.CONNECTION_LOST, 5000);
		assertEquals(ConnectionState.STATE_NONE, wifi.getConnectionState());
	}

	@Test
	public void withoutNetworkOrConnectionTheHandlerIsTold() throws Exception {
		// Sending with no connection open is reported to the handler as CONNECTION_LOST.
		wifi.sendButton(1);
		handler.await(HandlerMsg.CONNECTION_LOST, 1000);

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network must make connect post WIFI_NOT_ACTIVATED and stay at STATE_NONE.
		shadowOf(cm).setActiveNetworkInfo(null);
		wifi.connect(new RemoteDevice("1", "Server", "127.0.0.1", ConnectionType.WiFi));
		handler.await(HandlerMsg.WIFI_NOT_ACTIVATED, 1000);
		assertEquals(ConnectionState.STATE_NONE, wifi.getConnectionState());
	}

	@Test
	public void searchListsEveryServerWhenTheAnswersArriveTogether() throws Exception {
		// The test binds the broadcast port itself instead of using the server, so that it can
		// answer from two different loopback source addresses.
		try (DatagramSocket search = new DatagramSocket(StandInServer.DEFAULT_BROADCAST_PORT)) {
			search.setSoTimeout(10000);
			wifi.discoverServers();
			// Receiving the search datagram proves it has been sent, and waiting REPLY_DELAY_MS
			// gives the connection time to open its listener before both answers land together.
			search.receive(new DatagramPacket(new byte[16], 16));
			Thread.sleep(StandInServer.REPLY_DELAY_MS);
			for (String from : new String[]{"127.0.0.2", "127.0.0.3"}) {
				try (DatagramSocket reply = new DatagramSocket(new InetSocketAddress(from, 0))) {
					// Each answer goes to the loopback address on the connection port; two
					// distinct source addresses must give two list entries.
					reply.send(new DatagramPacket(new byte[]{'2', '7'}, 2, InetAddress.getLoopbackAddress(), StandInServer.DEFAULT_CONNECTION_PORT));
				}
			}
		}
		assertEquals(2, ((List<?>) handler.await(HandlerMsg.SERVER_FOUND, 25000).obj).size());
	}

	@Test
	public void disconnectEndsTheSendWorkerAndReleaseEndsAPendingAttempt() throws Exception {
		server.start();
		wifi.connect(new RemoteDevice("1", "Server", "127.0.0.1", ConnectionType.WiFi));
		handler.await(HandlerMsg.SUCCESSFUL_CONNECTED, 10000);
		// The thread snapshot is taken before the first send, so a new thread named with the
		// executor's "pool-" prefix afterwards is the worker that send started.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		wifi.sendButton(1);
		assertFrame(0, 'b', 1, false);
		List<Thread> workers = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().startsWith("pool-")) {
				workers.add(t);
			}
		}
		// Exactly one new pool thread appears for the send.
		assertEquals(1, workers.size());
		wifi.disconnect();
		workers.get(0).join(2000);
		// disconnect must let that worker end within 2000 ms.
		assertFalse(workers.get(0).isAlive());
		// the closed connection's reader reports the loss before the next attempt starts
		handler.await(HandlerMsg.CONNECTION_LOST, 2000);

		// Nothing answers at 10.77.0.2, so the attempt is still pending when the connection is released.
		wifi.connect(new RemoteDevice("2", "Server", "10.77.0.2", ConnectionType.WiFi));
		// The state is still STATE_CONNECTING because nothing answers; release must then end the
		// attempt with FAILED_TO_CONNECT within a second.
		assertEquals(ConnectionState.STATE_CONNECTING, wifi.getConnectionState());
		wifi.release();
		handler.await(HandlerMsg.FAILED_TO_CONNECT, 1000);
	}

	private void assertFrame(int index, char prefix, int value, boolean udp) throws InterruptedException {
		// A timeout returns null, which then fails on m.prefix with a NullPointerException rather
		// than an assertion message.
		StandInServer.Message m = server.awaitMessage(index, 5000);
		assertEquals(prefix, m.prefix);
		assertEquals(value, m.first);
		assertEquals(udp, m.udp);
	}
}
