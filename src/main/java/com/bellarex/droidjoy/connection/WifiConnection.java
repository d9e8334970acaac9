package com.bellarex.droidjoy.connection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ConnectionState;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.HandlerMsg;
import com.bellarex.droidjoy.enumeration.JoystickType;
import com.bellarex.droidjoy.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton: getInstance hands out one shared object, and release() clears it so the
 * next call builds a new one.
 */
public class WifiConnection extends BaseConnection implements Connection {

    @SuppressLint("StaticFieldLeak")
    private static WifiConnection instance;
    private ConnectionState connectionState;

    private final int broadcastCode = 27;
    private final int bufferSize = 65000;

    private String serverAddress = "";
    private Context context;
    private Handler handler;
    private ConnectedThread connectedThread;
    private ConnectingThread connectingThread;

    private WifiConnection() {
        connectionState = ConnectionState.STATE_NONE;
    }

    /**
     * Every call replaces the handler and context, so the last caller receives all later messages.
     */
    public static WifiConnection getInstance(Handler handler, Context context) {
        if (instance == null) {
            instance = new WifiConnection();
        }

        instance.handler = handler;
        // Only the application context is kept, so the static instance does not hold on to an
        // Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Close sockets and reset connection state.
     */
    @Override
    public void disconnect() {
        connectionState = ConnectionState.STATE_NONE;
        stopConnectingThread();
        stopConnectedThread();
    }

    @Override
    public void release() {
        // Disconnecting in every state also cancels a pending attempt and closes what a lost
        // connection left open, so nothing goes on in the dropped object.
        disconnect();
        // Clearing the static reference makes the next getInstance create a fresh object in
        // STATE_NONE.
        instance = null;
    }

    /**
     * Establishes a connection with the given {@link RemoteDevice}.
     * If already connected, a message to {@link #handler} is sent instead;
     * a pending connection attempt is cancelled.
     */
    @Override
    public void connect(RemoteDevice remoteDevice) {
        if (isWifiConnected()) {

            if (connectionState == ConnectionState.STATE_CONNECTED) {
                sendEmptyMessage(HandlerMsg.ALREADY_CONNECTED.ordinal());

            } else {

                // Any earlier attempt and any leftover connection are closed first, so only one
                // socket pair is ever in use.
                if (connectionState == ConnectionState.STATE_CONNECTING) {
                    stopConnectingThread();
                }

                stopConnectedThread();

                try {
                    // The SocketException comes from the ConnectingThread constructor (new Socket
                    // or setTcpNoDelay), before any thread starts.
                    connectingThread = new ConnectingThread(remoteDevice, getConnectionPort());
                    connectionState = ConnectionState.STATE_CONNECTING;
                    connectingThread.start();

                } catch (SocketException e) {
                    onConnectFailed();
                }
            }
        } else {
            sendEmptyMessage(HandlerMsg.WIFI_NOT_ACTIVATED.ordinal());
        }
    }

    /**
     * Sends the given button state as a byte array to the connected device.
     *
     * @param state The ButtonsState wrapped in an int.
     */
    @Override
    public void sendButton(int state) {
        writeTcp(buildButtonMessage(state));
    }

    /**
     * Sends the joystick state via UDP to the connected device.
     *
     * @param type joystick identification.
     */
    @Override
    public void sendJoystickState(JoystickType type) {
        writeUdp(buildJoystickStateMessage(type));
    }

    /**
     * Sends the joystick state as a byte array to the connected device.
     *
     * @param type   joystick identification.
     * @param xValue current x-axis value.
     * @param yValue current y-axis value.
     */
    @Override
    public void sendJoystickAxis(JoystickType type, int xValue, int yValue) {
        writeUdp(buildJoystickAxisMessage(type, xValue, yValue));
    }

    /**
     * Sends the axes as a byte array to the connected device.
     *
     * @param state The current values of the axes state, wrapped in an int.
     */
    @Override
    public void sendAxis(int state) {
        writeTcp(buildAxisMessage(state));
    }

    /**
     * Sends the hats as a byte array to the connected device.
     *
     * @param state The current hat states, wrapped in an int.
     */
    @Override
    public void sendHat(int state) {
        writeTcp(buildHatMessage(state));
    }

    /**
     * Broadcasts a discovery message and waits for responses.
     * The result of the search is sent as a message to {@link #handler}.
     */
    @Override
    public void discoverServers() {
        if (isWifiConnected()) {
            if (connectionState == ConnectionState.STATE_CONNECTED) {
                sendEmptyMessage(HandlerMsg.ALREADY_CONNECTED.ordinal());
            } else {
                try {

                    // The state is set before the worker starts, so a second call made during the
                    // search is not reported as ALREADY_CONNECTED.
                    connectionState = ConnectionState.STATE_DISCOVERING;

                    // Send broadcast to servers
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DatagramSocket socket = new DatagramSocket();
                                socket.setBroadcast(true);
                                // The payload is the decimal text of broadcastCode, two bytes in
                                // the platform charset.
                                byte[] sendData = Integer.toString(broadcastCode).getBytes();

                                try {
                                    // A send that fails is skipped, so one unreachable broadcast
                                    // target does not stop the others.
                                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName("255.255.255.255"), getBroadcastPort());
                                    socket.send(sendPacket);
                                } catch (IOException ignored) {
                                }

                                // Also sends to each interface's own broadcast address, so servers
                                // are still reached where the global broadcast is not routed.
                                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                                while (interfaces.hasMoreElements()) {
                                    NetworkInterface networkInterface = interfaces.nextElement();

                                    if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                                        continue;
                                    }

                                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                                        InetAddress broadcast = interfaceAddress.getBroadcast();
                                        // IPv6 and point-to-point addresses have no broadcast
                                        // address and are skipped.
                                        if (broadcast == null) {
                                            continue;
                                        }

                                        try {
                                            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcast, getBroadcastPort());
                                            socket.send(sendPacket);
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }

                                socket.close();
                                // Replies are expected on the connection port, not on the
                                // broadcast port.
                                listenForServers(getConnectionPort());

                            } catch (SocketException e) {
                                sendEmptyMessage(HandlerMsg.SEARCHING_ERROR.ordinal());
                                connectionState = ConnectionState.STATE_NONE;
                            }
                        }
                    }).start();

                } catch (NullPointerException e) {
                    sendEmptyMessage(HandlerMsg.SEARCHING_ERROR.ordinal());
                }
            }
        } else {
            sendEmptyMessage(HandlerMsg.WIFI_NOT_ACTIVATED.ordinal());
        }
    }

    /**
     * Sends the default message to the connected device.
     */
    @Override
    public void sendDefault() {
        writeTcp(buildDefaultMessage());
    }

    @Override
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void sendMessage(int which, Object value) {
        if (handler != null) {
            handler.obtainMessage(which, value).sendToTarget();
        }
    }

    private void sendEmptyMessage(int which) {
        if (handler != null) {
            handler.obtainMessage(which).sendToTarget();
        }
    }

    /**
     * @return Port used for connection.
     */
    private int getConnectionPort() {
        return PreferenceManager.getInstance(context).connectModel.getConnectionPort();
    }

    /**
     * @return Port used to broadcast.
     */
    private int getBroadcastPort() {
        return PreferenceManager.getInstance(context).connectModel.getBroadcastPort();
    }

    /**
     * Listen for response from other devices and recovers server information.
     *
     * @param listenPort Port to gather broadcast responses on.
     */
    private void listenForServers(final int listenPort) {
        // Collects replies on a separate thread and reports one result: SERVER_FOUND with the
        // list, SERVER_NOT_FOUND, or SEARCHING_ERROR.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                boolean foundNewDevice = false;
                List<RemoteDevice> newFoundDevices = new ArrayList<>();

                while (true) {
                    try {
                        byte[] recvBuf = new byte[bufferSize];
                        DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
                        // The socket is bound for the first read and stays open until the search
                        // ends, so replies that arrive close together are all received.
                        if (socket == null) {
                            socket = new DatagramSocket(listenPort);
                        }
                        // Each reply restarts the 10-second wait, so discovery ends only after 10
                        // seconds with no reply.
                        socket.setSoTimeout(10000);
                        socket.receive(receivePacket);

                        String deviceAddress = receivePacket.getAddress().toString().subSequence(1, receivePacket.getAddress().toString().length()).toString();
                        // A server that answers several broadcasts (one per interface) is listed
                        // once, keyed by its source address.
                        if (isNewDevice(newFoundDevices, deviceAddress)) {
                            RemoteDevice foundDevice = new RemoteDevice(
                                    UUID.randomUUID().toString(),
                                    "Server",
                                    deviceAddress,
                                    ConnectionType.WiFi);
                            newFoundDevices.add(foundDevice);
                            foundNewDevice = true;
                        }
                        // Keep receiving until the timeout occurs.
                        continue;

                    } catch (InterruptedIOException e) {
                        // SocketTimeoutException is an InterruptedIOException, so this branch is
                        // the normal end of a search.
                        socket.close();

                        if (foundNewDevice) {
                            sendMessage(HandlerMsg.SERVER_FOUND.ordinal(), newFoundDevices);
                        } else {
                            sendEmptyMessage(HandlerMsg.SERVER_NOT_FOUND.ordinal());
                        }

                    } catch (IOException e) {
                        sendEmptyMessage(HandlerMsg.SEARCHING_ERROR.ordinal());
                    }

                    // Both exit paths return the state to STATE_NONE.
                    connectionState = ConnectionState.STATE_NONE;
                    break; // finish
                }
            }
        }).start();
    }

    /**
     * Check if device is already in newly established list of devices.
     *
     * @param devices List of already found devices.
     * @param address Device address to check if it is already present or not.
     * @return True if the device is not in the list, else false.
     */
    private boolean isNewDevice(List<RemoteDevice> devices, String address) {
        // Linear scan; the address comparison is exact string equality.
        for (RemoteDevice d : devices) {
            if (d.getAddress().equals(address)) {
                return false;
            }
        }
        return true;
    }

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sends the given byte[]-array to the connected device.
     * {@link #connectedThread} must be alive, otherwise the connection
     * is reported as lost.
     *
     * @param data the byte[]-array that should be send.
     */
    private void writeTcp(byte[] data) {
        // A null connectedThread (never connected or already stopped) raises the
        // NullPointerException, which is reported as CONNECTION_LOST.
        try {
            connectedThread.writeToSocket(data);
        } catch (NullPointerException e) {
            onConnectionLost();
        }
    }

    /**
     * Sends a byte[]-array via UDP to the connected device (server).
     *
     * @param data The byte[]-array that should be send.
     */
    private void writeUdp(byte[] data) {
        try {
            connectedThread.sendDatagram(data);
        } catch (NullPointerException e) {
            onConnectionLost();
        }
    }

    private void stopConnectingThread() {
        if (connectingThread != null) {
            connectingThread.close();
            connectingThread = null;
        }
    }

    private void stopConnectedThread() {
        if (connectedThread != null) {
            connectedThread.close();
            connectedThread = null;
        }
    }

    /**
     * Update connection state, start {@link ConnectedThread} and send a
     * message to {@link #handler}.
     *
     * @param socket     {@link Socket} instance.
     * @param port       connection port.
     * @param remoteDevice {@link RemoteDevice} instance.
     */
    private synchronized void startConnectedThread(Socket socket, int port,
                                                   RemoteDevice remoteDevice) {
        // connectingThread is already null when called from ConnectingThread.run, so this does not
        // close the socket that has just connected.
        stopConnectingThread();
        stopConnectedThread();

        // The connected socket is handed over here; ConnectedThread owns it from now on.
        connectedThread = new ConnectedThread(socket, port);
        connectedThread.start();

        onConnected(remoteDevice.getAddress());
    }

    private void onConnected(String serverAddress) {
        connectionState = ConnectionState.STATE_CONNECTED;
        this.serverAddress = serverAddress;
        sendMessage(HandlerMsg.SUCCESSFUL_CONNECTED.ordinal(), serverAddress);
    }

    private void onConnectionLost() {
        connectionState = ConnectionState.STATE_NONE;
        serverAddress = "";
        sendEmptyMessage(HandlerMsg.CONNECTION_LOST.ordinal());
    }

    private void onConnectFailed() {
        connectionState = ConnectionState.STATE_NONE;
        serverAddress = "";
        sendEmptyMessage(HandlerMsg.FAILED_TO_CONNECT.ordinal());
    }


    private class ConnectingThread extends Thread {

        private final RemoteDevice remoteDevice;
        private final Socket socket;
        private final int port;

        /**
         * The socket is created here, not in run(), so close() can abort a connect that is still
         * blocking.
         */
        public ConnectingThread(RemoteDevice remoteDevice, int port) throws SocketException {
            setDaemon(true);
            setName("WiFiConnectingThread");
            this.socket = new Socket();
            socket.setTcpNoDelay(true);
            this.remoteDevice = remoteDevice;
            this.port = port;
        }

        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {

                InetAddress serverAddress = InetAddress.getByName(remoteDevice.getAddress());
                // Waits at most 10 seconds; close() from another thread makes connect throw, and
                // that ends as FAILED_TO_CONNECT.
                socket.connect(new InetSocketAddress(serverAddress, port), 10000);

            } catch (Exception e) {
                // Catches all exceptions, including an unresolvable host, so every failure is
                // reported as FAILED_TO_CONNECT.
                onConnectFailed();
                return;
            }

            synchronized (this) {
                // This must happen before startConnectedThread: its stopConnectingThread would
                // otherwise close this same socket.
                connectingThread = null;
            }

            startConnectedThread(socket, port, remoteDevice);
        }
    }

    /**
     * This Thread uses a single thread executor for sending data over
     * TCP and UDP.
     */
    private class ConnectedThread extends Thread {

        /**
         * The single worker sends TCP and UDP messages in call order and keeps network I/O off the
         * caller's thread.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private final InputStream inputStream;
        private final OutputStream outputStream;
        private final Socket socket;
        private final int port;
        private DatagramSocket udpSocket;

        public ConnectedThread(Socket socket, int port) {
            setDaemon(true);
            setName("WiFiConnectedThread");
            this.socket = socket;
            this.port = port;

            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // If getting a stream fails, it stays null, and run() reports the connection as lost
            // at once.
            try {
                udpSocket = new DatagramSocket();
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException ignored) {
            }

            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        /**
         * Closing the socket ends the blocking read in run(), which then sends CONNECTION_LOST.
         * The send worker and the UDP socket are released too.
         */
        public void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            executor.shutdown();
            if (udpSocket != null) {
                udpSocket.close();
            }
        }

        public void writeToSocket(final byte[] b) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        outputStream.write(b);
                        outputStream.flush();
                    } catch (IOException e) {
                        onConnectionLost();
                    }
                }
            });
        }

        public void sendDatagram(final byte[] data) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // UDP goes to the last connected server address, on the same port as the
                        // TCP connection.
                        InetAddress ia = InetAddress.getByName(serverAddress);
                        DatagramPacket datagramPacket = new DatagramPacket(data, data.length, ia, port);
                        udpSocket.send(datagramPacket);
                    } catch (IOException e) {
                        onConnectionLost();
                    }
                }
            });
        }

        @Override
        public void run() {
            try {
                // The stream is only drained; reading serves to detect when the peer closes.
                while (inputStream.read() != -1) {
                    // Incoming data is ignored.
                }

                // Read returns -1 if the end of the stream is reached.
                onConnectionLost();

            } catch (IOException | NullPointerException e) {
                // A null inputStream also ends up here, through the NullPointerException.
                onConnectionLost();
            }
        }
    }
}
