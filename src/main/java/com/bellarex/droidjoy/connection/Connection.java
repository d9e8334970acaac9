/*
 * Declares what a connection offers: finding and joining a server, sending controller input, and
 * reporting results through a Handler. BluetoothConnection implements it and builds its byte
 * commands through BaseConnection.
 */
package com.bellarex.droidjoy.connection;

import android.os.Handler;

import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ConnectionState;
import com.bellarex.droidjoy.enumeration.JoystickType;

public interface Connection
{
	void discoverServers();
	void connect(RemoteDevice server);
	void release();	
	void sendButton(int state);
	void sendDefault();
	void sendHat(int state);	
	void setHandler(Handler handler);
	void sendJoystickState(JoystickType joystick);	
	void sendJoystickAxis(JoystickType joystick, int x, int y);
	void sendAxis(int state);
	void disconnect();	
	ConnectionState getConnectionState();
}
