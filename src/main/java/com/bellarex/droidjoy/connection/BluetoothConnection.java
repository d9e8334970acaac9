package com.bellarex.droidjoy.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ConnectionState;
import com.bellarex.droidjoy.enumeration.ConnectionType;
import com.bellarex.droidjoy.enumeration.HandlerMsg;
import com.bellarex.droidjoy.enumeration.JoystickType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.bellarex.droidjoy.enumeration.ConnectionState.STATE_CONNECTED;
import static com.bellarex.droidjoy.enumeration.ConnectionState.STATE_CONNECTING;
import static com.bellarex.droidjoy.enumeration.ConnectionState.STATE_DISCOVERING;
import static com.bellarex.droidjoy.enumeration.ConnectionState.STATE_NONE;

/**
 * Manages all aspects of the bluetooth connection.
 *	Remembers the connection states, creates connections and sends messages.
 */
public class BluetoothConnection extends BaseConnection implements Connection
{	
	/**
	 * The single instance is kept in a static field; getInstance stores only the application
	 * context, so no Activity is held here.
	 */
	@SuppressLint("StaticFieldLeak")
	private static BluetoothConnection instance;

	private Context context;

	private BluetoothAdapter adapter;
	
	private KeepAliveThread keepAliveThread;

	/** UUID for bluetooth connection
	 *	is used as identification. Same as server UUID.
	 */
	private final UUID serviceUuid = UUID.fromString("f481f7fd-ed0c-4ec9-8cb0-0d5ff64ea7df");

	/** Is used to communicate with UI. */
	private Handler handler;

	/** Thread managing the connection attempt. */
	private ConnectingThread connectingThread;

	/** Thread that maintains the established connection. */
	private ConnectedThread connectedThread;

	/** Devices found during bluetooth discovery. */
	private List<RemoteDevice> devices = new ArrayList<>();
	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
	{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// When bluetooth device is found.
				if(BluetoothDevice.ACTION_FOUND.equals(action))
					if(isNewDevice(devices, bluetoothDevice.getAddress())) //Filters duplication
						devices.add(new RemoteDevice(UUID.randomUUID().toString(), bluetoothDevice.getName(), bluetoothDevice.getAddress(), ConnectionType.BLUETOOTH));

				// When search for bluetooth devices is completed.
				if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
				{
					// The finished broadcast of a search cancelled for a new one does not end the new
					// search.
					if(discoveryCancelled) { discoveryCancelled = false; return; }

					// The UI receives this same list object, which discoverServers clears at the
					// start of the next search.
					if(devices.isEmpty())
						sendEmptyMessage(HandlerMsg.SERVER_NOT_FOUND.ordinal());
					else
						sendMessage(HandlerMsg.SERVER_FOUND.ordinal(), devices);

					// The state returns to none whether or not a device was found.
					state = STATE_NONE;

					// Unregistering an unregistered receiver throws; that case is ignored.
					try { context.unregisterReceiver(discoveryReceiver); }
					catch(Exception e) { /*Receiver not registered*/ }
				}
			}
	};	
	private final IntentFilter discoveryFilter;

	/** Set while the finished broadcast of a cancelled discovery is still to come. */
	private boolean discoveryCancelled = false;

	private ConnectionState state = ConnectionState.STATE_NONE;

	private BluetoothConnection()
	{
		adapter = BluetoothAdapter.getDefaultAdapter();
		
		discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	}

	/**
	 * Makes sure there can only ever be one object. Handles context and handler.
	 * @param handler Handler for message send actions.
	 * @param context Context for broadcast receiver.
	 * @return	Always an instance of this class. Never null!
	 */
	public static BluetoothConnection getInstance(Handler handler, Context context) 
	{
		if(instance == null)
			instance = new BluetoothConnection();

		// Every call replaces the handler and context, so only the most recent caller receives
		// messages.
		instance.handler = handler;
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Used to send a message. Check if handler is set so it do not run into nullpointer exception.
	 * @param what Tells key for message.
	 * @param obj Value(s). Is optional.
	 */
	private void sendMessage(int what, Object obj)
	{
		if(handler != null)
			handler.obtainMessage(what, obj).sendToTarget();
	}	

	/**
	 * Is called when bluetooth client socket is connected.
	 * 
	 * Start connected thread to handle input and output stream.
	 * Send message to UI.
	 * @param socket Is used to handle the input and output stream.
	 * @param device The connected server device.
	 */
	private void onSocketConnected(final BluetoothSocket socket, final BluetoothDevice device)
	{
		cancelConnecting(); //Stop connecting thread.
		cancelConnected(); //Stop connected thread if exists.
		
		connectedThread = new ConnectedThread(socket); //Save thread for further use.
		connectedThread.start(); //Start thread.
		
		// The keep-alive writes through the connected thread's executor, so heartbeats and
		// commands go out in submission order.
		keepAliveThread = new KeepAliveThread(connectedThread);
		keepAliveThread.start();
		
		notifyConnected(device.getAddress()); //Send information to UI to refresh.
	}

	private void notifyConnected(final String address)
	{
		state = STATE_CONNECTED;
		sendMessage(HandlerMsg.SUCCESSFUL_CONNECTED.ordinal(), address);
	}	

	/**
	 * Send input values to server.
	 * 
	 * Before sending information to server bytes are written to connected thread.
	 * When connected thread is not initialized it throws nullpointer so bluetooth connection is lost.
	 * 
	 * @param data Values from input device.
	 */
	private void sendBytes(byte[] data)
	{
		// connectedThread is null before the first connection and after disconnect. A send then reports
		// a lost connection instead of throwing.
		try { connectedThread.write(data); }
		catch(NullPointerException e) { onConnectionLost(); }
	}

	/**
	 * Compare device list against given address to filter duplicates.
	 * @param devices List of devices.
	 * @param address New address.
	 * @return True when list do not contain address.
	 */
	private boolean isNewDevice(List<RemoteDevice> devices, String address)
	{
		for(RemoteDevice d : devices)
			if(d.getAddress().equals(address))
				return false;

		return true;
	}	
	
	/**
	 * Sends a fixed 13-byte all-zero packet every 1500 ms until cancelled. A failed write does not
	 * stop it; onConnectionLost or cancelConnected does.
	 */
	public static class KeepAliveThread extends Thread
	{
		private final int interval = 1500;
		
		private ConnectedThread connection;
		
		/**
		 * volatile so that cancel() called from another thread is seen by the loop.
		 */
		private volatile boolean running = true;
		
		public KeepAliveThread(ConnectedThread connection)
		{
			this.connection = connection;
			
			running = true;
		}
		
		public void cancel() { running = false; }

		/**
		 * synchronized because wait() needs the monitor. cancel() does not notify, so stopping can
		 * take up to one interval.
		 */
		@Override
		public synchronized void run()
		{
			while(running)
			{
				connection.write(new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0});
				try { wait(interval); } catch(InterruptedException e) {}
			}
		}
	}

	/**
	 * If connecting thread exists cancel it.
	 * Called after every successful connection attempt.
	 */
	private void cancelConnecting()
	{
		if(connectingThread != null)
		{
			connectingThread.cancel();
			connectingThread = null;
		}
	}	

	private void sendEmptyMessage(int what)
	{
		if(handler != null)
			handler.obtainMessage(what).sendToTarget();
	}

	/**
	 * If connected thread exists cancel it.
	 */
	private void cancelConnected()
	{
		if(connectedThread != null)
		{
			connectedThread.close();
			connectedThread = null;
		}
		
		if(keepAliveThread != null)
		{
			keepAliveThread.cancel();
			keepAliveThread = null;
		}
	}

	/**
	 * Is called when connection to server is lost, for what ever reason.
	 * Sets connection state to none.
	 * Send information to UI to refresh.
	 */
	private void onConnectionLost()
	{
		// Only the keep-alive is stopped here. The socket and thread fields stay set until disconnect
		// or the next connect.
		if(keepAliveThread != null)
			keepAliveThread.cancel();
		
		state = STATE_NONE;
		sendEmptyMessage(HandlerMsg.CONNECTION_LOST.ordinal());
	}

	/**
	 * Is called when connection to server fails.
	 * Sets connection state to none.
	 * Send information to UI to refresh.
	 */
	private void onConnectFailed()
	{
		state = STATE_NONE;
		sendEmptyMessage(HandlerMsg.FAILED_TO_CONNECT.ordinal());
	}

	/**
	 * Calls disconnect in every state, so a pending attempt or what a lost connection left open is
	 * closed too.
	 */
	@Override
	public void release()
	{
		disconnect();

		// The singleton is always dropped, so the next getInstance builds a new object with a
		// fresh adapter lookup.
		instance = null;
	}	

	@Override
	public void sendButton(int value)
	{
		sendBytes(buildButtonMessage(value));
	}

	@Override
	public void setHandler(final Handler handler)
	{
		this.handler = handler;
	}	

	/**
	 * Open connection to server and prepare it.
	 * Cancel existing connecting and connected threads before creating a new one.
	 * @param device Server to connect to.
	 */
	@Override
	public void connect(final RemoteDevice device)
	{
		if(adapter.isEnabled())
		{
			if(state == STATE_CONNECTED)
				sendEmptyMessage(HandlerMsg.ALREADY_CONNECTED.ordinal());
			else
			{
				//Retrieve bluetooth device
				BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(device.getAddress());

				// A pending attempt is cancelled only while connecting. Any old connection is
				// always closed before the new attempt.
				if(state == STATE_CONNECTING)
					cancelConnecting();				

				cancelConnected();					

				connectingThread = new ConnectingThread(bluetoothDevice);
				state = STATE_CONNECTING;

				connectingThread.start();
			}
		}
		else
			sendEmptyMessage(HandlerMsg.BLUETOOTH_NOT_ACTIVATED.ordinal());
	}	

	@Override
	public void sendJoystickState(JoystickType type)
	{
		sendBytes(buildJoystickStateMessage(type));
	}

	@Override
	public void sendJoystickAxis(JoystickType joystick, int x, int y)
	{
		sendBytes(buildJoystickAxisMessage(joystick, x, y));
	}	
	
	@Override
	public void disconnect()
	{
		state = STATE_NONE;
		
		cancelConnecting();
		cancelConnected();
	}	

	@Override
	public void sendAxis(int value)
	{
		sendBytes(buildAxisMessage(value));
	}

	/**
	 * To start bluetooth discovery it is required to check that inputs are correct.
	 * Cancel running discovery process if necessary.
	 * After receiver is registered start discovering.
	 */
	@Override
	public void discoverServers()
	{
		try
		{
			if(context != null && adapter.isEnabled())
			{
				if(state == STATE_CONNECTED)
					sendEmptyMessage(HandlerMsg.ALREADY_CONNECTED.ordinal());
				else
				{
					// A running discovery is stopped first, so the new search starts from a clean
					// state.
					if(adapter.isDiscovering())
						discoveryCancelled = adapter.cancelDiscovery();

					// The receiver is registered before discovery starts, so no ACTION_FOUND is
					// missed. It unregisters itself when discovery finishes; one still registered
					// for a cancelled search is removed first, so it is registered once.
					try { context.unregisterReceiver(discoveryReceiver); }
					catch(Exception e) { /*Receiver not registered*/ }
					context.registerReceiver(discoveryReceiver, discoveryFilter);

					devices.clear();
					adapter.startDiscovery();

					state = STATE_DISCOVERING;
				}
			}
			else if(context != null)
				sendEmptyMessage(HandlerMsg.BLUETOOTH_NOT_ACTIVATED.ordinal());
			else
				sendEmptyMessage(HandlerMsg.SEARCHING_ERROR.ordinal());
		}
		catch(NullPointerException e)
		{
			sendEmptyMessage(HandlerMsg.SEARCHING_ERROR.ordinal());
		}
	}

	@Override
	public void sendHat(int value)
	{
		sendBytes(buildHatMessage(value));
	}

	@Override
	public void sendDefault()
	{
		sendBytes(buildDefaultMessage());
	}

	@Override
	public ConnectionState getConnectionState()
	{
		return state;
	}	

	/**
	 * Responsible for creating connection to server.
	 */
	private class ConnectingThread extends Thread
	{
		private final BluetoothDevice bluetoothDevice;
		private final BluetoothSocket bluetoothSocket;

		public ConnectingThread(BluetoothDevice device)
		{
			setDaemon(true);
			setName("BluetoothConnectingThread");

			bluetoothDevice = device;
			BluetoothSocket socketTmp = null;

			// If socket creation fails, bluetoothSocket stays null. run() then fails inside
			// connect() and reports a failed connection.
			try { socketTmp = device.createRfcommSocketToServiceRecord(serviceUuid); } catch(IOException e) {
				
			}

			bluetoothSocket = socketTmp;
		}

		public void cancel()
		{
			try { if(bluetoothSocket != null) bluetoothSocket.close(); } catch(IOException e) {
				
			}
		}

		@Override
		public void run()
		{
			// A running discovery slows down the connection, so it is cancelled first.
			adapter.cancelDiscovery();

			try { bluetoothSocket.connect(); }
			catch(Exception e)
			{
				cancel();
				onConnectFailed();
				return;
			}

			// The field is cleared before onSocketConnected, so its cancelConnecting call finds
			// nothing and cannot close the socket that just connected.
			synchronized(BluetoothConnection.this) { connectingThread = null; }

			onSocketConnected(bluetoothSocket, bluetoothDevice);
		}
	}

	/**
	 * Responsible for maintaining established connection to the server. Holds the socket streams.
	 */
	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket bluetoothSocket;
		private final InputStream inputStream;
		private final OutputStream outputStream;
		
		/**
		 * A single worker keeps writes in order and off the caller's thread, so UI calls never
		 * block on the socket.
		 */
		private final ExecutorService executor = Executors.newSingleThreadExecutor();

		public ConnectedThread(BluetoothSocket socket)
		{
			setDaemon(true);
			setName("BluetoothConnectedThread");
			bluetoothSocket = socket;

			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try
			{
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			}
			catch(IOException e)
			{

			}

			inputStream = tmpIn;
			outputStream = tmpOut;
		}

		public void close() { try { bluetoothSocket.close(); } catch(IOException e) {
			
		} }

		public void write(final byte[] buffer)
		{
			executor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						outputStream.write(buffer, 0, buffer.length);
						outputStream.flush();
					}
					catch(IOException e)
					{
						// Every failed write reports a loss, so several CONNECTION_LOST messages
						// can follow one disconnect.
						onConnectionLost();
					}
				}
			});
		}

		@Override
		public void run()
		{
			try
			{
				// read() blocks until data arrives and returns -1 once the remote side closes the
				// stream.
				while(inputStream.read() != -1)
					;

				onConnectionLost();
			}
			catch(IOException | NullPointerException e)
			{
				onConnectionLost();
			}
		}
	}
}
