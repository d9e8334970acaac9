package com.bellarex.droidjoy.connection;

import android.os.Handler;

import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ConnectionState;
import com.bellarex.droidjoy.enumeration.JoystickType;

/**
 * Operations shared by connection types. Results and events reach the UI as messages through the
 * Handler.
 */
public interface Connection
{
	void startDiscovery();
	void connect(RemoteDevice address);
	void disconnect();	
	void sendButton(int button);
	void sendOk();
	void sendPower(int power);	
	void setHandler(Handler handler);
	void sendJoystick(JoystickType joystick);	
	void sendJoystickPosition(JoystickType joystick, int x, int y);
	void sendFader(int fader);
	void reset();	
	ConnectionState getState();
}
