// Stand-in for the PC server program (test class path only): answers the app's search, reads its 13-byte frames, keeps and prints the gamepad state.
package com.bellarex.droidjoy.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Speaks the app's protocol on one address (127.0.0.1):
 * <ul>
 * <li>search: UDP on the wildcard address and the broadcast port; the payload "27" is answered after
 * {@link #REPLY_DELAY_MS} with a datagram from 127.0.0.1 to the sender's address on the connection port;</li>
 * <li>TCP on 127.0.0.1 and the connection port, one client at a time, 13-byte frames;</li>
 * <li>UDP on 127.0.0.1 and the connection port (stick data), bound only while a client is connected.</li>
 * </ul>
 * Each frame is a prefix letter and three big-endian ints. The server keeps the gamepad state they imply
 * and prints one line per frame. Tests read the frames with {@link #awaitMessage(int, long)} or
 * {@link #messages()} and the state with the getters.
 *
 * <p>Command line: {@code StandInServer [connectionPort [broadcastPort]]}, defaults 4268 and 4269.
 */
public class StandInServer {

	public static final int DEFAULT_CONNECTION_PORT = 4268;
	public static final int DEFAULT_BROADCAST_PORT = 4269;
	/** The app opens its listener only after sending the search, so the answer waits this long. */
	public static final long REPLY_DELAY_MS = 300;
	public static final int FRAME_SIZE = 13;

	/** One decoded frame: its prefix letter and three values; {@code udp} tells how it arrived. */
	public static final class Message {
		public final char prefix;
		public final int first, second, third;
		public final boolean udp;

		public Message(char prefix, int first, int second, int third, boolean udp) {
			this.prefix = prefix;
			this.first = first;
			this.second = second;
			this.third = third;
			this.udp = udp;
		}

		@Override
		public String toString() {
			return (udp ? "udp " : "tcp ") + prefix + " " + first + " " + second + " " + third;
		}
	}

	private final int connectionPort;
	private final int broadcastPort;
	private final InetAddress address = InetAddress.getLoopbackAddress();
	private final List<Message> messages = new ArrayList<>();

	private DatagramSocket searchSocket;
	private ServerSocket serverSocket;
	private volatile Socket client;
	private volatile DatagramSocket dataSocket;
	private volatile boolean running;

	// Gamepad state.
	private int mainX, mainY, secondX, secondY, buttons, hat = -1, axis;
	private int searchRequests;

	public StandInServer() {
		this(DEFAULT_CONNECTION_PORT, DEFAULT_BROADCAST_PORT);
	}

	public StandInServer(int connectionPort, int broadcastPort) {
		this.connectionPort = connectionPort;
		this.broadcastPort = broadcastPort;
	}

	public static void main(String[] args) throws Exception {
		int connectionPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_CONNECTION_PORT;
		int broadcastPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_BROADCAST_PORT;
		new StandInServer(connectionPort, broadcastPort).start();
		System.out.println("listening on " + connectionPort + " (connection), " + broadcastPort + " (search)");
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Binds the search socket and the TCP socket and starts their threads. */
	public synchronized StandInServer start() throws IOException {
		searchSocket = new DatagramSocket(broadcastPort);
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(address, connectionPort));
		running = true;
		daemon("StandInSearch", this::searchLoop);
		daemon("StandInAccept", this::acceptLoop);
		return this;
	}

	/** Closes every socket; a connected app sees its TCP connection end. */
	public synchronized void stop() {
		running = false;
		close(searchSocket);
		close(serverSocket);
		close(client);
		close(dataSocket);
		notifyAll();
	}

	/** A copy of the frames received so far, in arrival order. */
	public synchronized List<Message> messages() {
		return new ArrayList<>(messages);
	}

	/** Waits until the frame with this index (0-based) has arrived; null after the timeout. */
	public synchronized Message awaitMessage(int index, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (messages.size() <= index && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return messages.size() > index ? messages.get(index) : null;
	}

	/** Waits until a client is connected (and the stick data socket is bound); false after the timeout. */
	public synchronized boolean awaitClient(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!isClientConnected() && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return isClientConnected();
	}

	public boolean isClientConnected() {
		return client != null && dataSocket != null;
	}

	/** Number of search requests ("27") received. */
	public synchronized int getSearchRequests() {
		return searchRequests;
	}

	/** Main stick axes as {x, y}. */
	public synchronized int[] getMainStick() {
		return new int[]{mainX, mainY};
	}

	/** Second stick axes as {x, y}. */
	public synchronized int[] getSecondStick() {
		return new int[]{secondX, secondY};
	}

	/** Indexes of the pressed buttons (the set bits of the last button frame). */
	public synchronized Set<Integer> getPressedButtons() {
		Set<Integer> pressed = new TreeSet<>();
		for (int i = 0; i < 32; i++) {
			if ((buttons & (1 << i)) != 0) {
				pressed.add(i);
			}
		}
		return pressed;
	}

	/** The hat direction; -1 means centered. */
	public synchronized int getHat() {
		return hat;
	}

	public synchronized int getAxis() {
		return axis;
	}

	/** Decodes one 13-byte frame: prefix letter, then three big-endian ints. */
	public static Message decode(byte[] frame, boolean udp) {
		ByteBuffer buffer = ByteBuffer.wrap(frame, 0, FRAME_SIZE);
		return new Message((char) buffer.get(), buffer.getInt(), buffer.getInt(), buffer.getInt(), udp);
	}

	private synchronized void received(Message m) {
		switch (m.prefix) {
			case 'l': mainX = m.first; mainY = m.second; break;
			case 'r': secondX = m.first; secondY = m.second; break;
			case 'g': mainX = 0; mainY = 0; break;
			case 'h': secondX = 0; secondY = 0; break;
			case 'b': buttons = m.first; break;
			case 'p': hat = m.first; break;
			case 'f': axis = m.first; break;
			default: break;
		}
		messages.add(m);
		System.out.println(m + " | main=(" + mainX + "," + mainY + ") second=(" + secondX + "," + secondY
				+ ") buttons=" + getPressedButtons() + " hat=" + hat + " axis=" + axis);
		notifyAll();
	}

	private void searchLoop() {
		byte[] buffer = new byte[256];
		while (running) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				searchSocket.receive(packet);
				String payload = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII).trim();
				if (!payload.equals("27")) {
					continue;
				}
				synchronized (this) {
					searchRequests++;
				}
				final InetAddress sender = packet.getAddress();
				daemon("StandInReply", () -> reply(sender));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void reply(InetAddress sender) {
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 0))) {
			Thread.sleep(REPLY_DELAY_MS);
			byte[] data = "27".getBytes(StandardCharsets.US_ASCII);
			socket.send(new DatagramPacket(data, data.length, sender, connectionPort));
		} catch (IOException | InterruptedException ignored) {
		}
	}

	private void acceptLoop() {
		while (running) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			try {
				socket.setTcpNoDelay(true);
				DatagramSocket udp = new DatagramSocket(new InetSocketAddress(address, connectionPort));
				synchronized (this) {
					client = socket;
					dataSocket = udp;
					notifyAll();
				}
				daemon("StandInUdp", () -> udpLoop(udp));
				tcpLoop(socket);
				synchronized (this) {
					client = null;
					dataSocket = null;
				}
				close(socket);
				close(udp);
			} catch (IOException e) {
				// Only this client is dropped; the loop goes on accepting.
				close(socket);
			}
		}
	}

	private void tcpLoop(Socket socket) {
		byte[] frame = new byte[FRAME_SIZE];
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				in.readFully(frame);
				received(decode(frame, false));
			}
		} catch (IOException e) {
			// The client closed the connection.
		}
	}

	private void udpLoop(DatagramSocket udp) {
		byte[] buffer = new byte[512];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				udp.receive(packet);
				if (packet.getLength() >= FRAME_SIZE) {
					received(decode(packet.getData(), true));
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void daemon(String name, Runnable body) {
		Thread thread = new Thread(body, name);
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(AutoCloseable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception ignored) {
		}
	}
}
