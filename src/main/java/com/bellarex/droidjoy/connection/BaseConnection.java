/*
 * Builds the fixed-layout byte commands that concrete connections send to the remote side. Each
 * method picks a one-character prefix, encodes it as ASCII, then appends three values from
 * ByteEncoder.toBytes back to back in a new array. Joystick axis messages carry x, y and one zero
 * pad; button, axis and hat messages carry one value and two zero pads; state and default messages
 * carry only zeros. No state is kept between calls, so the methods may be called in any order.
 */
package com.bellarex.droidjoy.connection;

import com.bellarex.droidjoy.enumeration.JoystickType;
import com.bellarex.droidjoy.helper.ByteEncoder;

import java.io.UnsupportedEncodingException;

/**
 * Builds the commands for the communication protocol.
 */
public abstract class BaseConnection
{
	/**
	 * Each command begins with exactly one of these codes, and all eight differ, so the first byte
	 * tells which builder made it.
	 */
	private final String leftPrefix = "l";
	private final String rightPrefix = "r";
	private final String mainPrefix = "g";
	private final String auxPrefix = "h";
	private final String buttonPrefix = "b";
	private final String axisPrefix = "f";
	private final String hatPrefix = "p";
	private final String okPrefix = "o";
	
	/**
	 * Constructs a controller state packet that is sent to the remote device.
	 * 
	 * @return The controller state packet that is sent to the remote device.
	 */
	public byte[] buildJoystickStateMessage(JoystickType joystick)
	{
		// Only MAIN_JOYSTICK selects the g prefix; every other value, null included, falls through
		// to h.
		String commandPrefix = joystick == JoystickType.MAIN_JOYSTICK ? mainPrefix : auxPrefix;
		
		byte[] prefixBytes;
		// Java platforms must support US-ASCII, so the default-charset fallback is not expected to
		// run; US-ASCII maps each of these letters to one byte.
		try { prefixBytes = commandPrefix.getBytes("US-ASCII"); }
		catch(UnsupportedEncodingException uee) { prefixBytes = commandPrefix.getBytes(); }
		
		// A state message carries no live values, so it differs from the default message only by
		// its prefix.
		byte[] leftV = ByteEncoder.toBytes(0);
		byte[] rightV = ByteEncoder.toBytes(0);
		byte[] buffer = ByteEncoder.toBytes(0);
		
		// Each offset is the sum of the earlier lengths, so the parts sit back to back; if toBytes
		// gave 4 bytes per value, the array would be 1+4+4+4 = 13 bytes with values at offsets 1,
		// 5 and 9.
		byte[] command = new byte[prefixBytes.length + leftV.length + rightV.length + buffer.length];
		System.arraycopy(prefixBytes, 0, command, 0, prefixBytes.length);
		System.arraycopy(leftV, 0, command, 0 + prefixBytes.length, leftV.length);
		System.arraycopy(rightV, 0, command, 0 + prefixBytes.length + leftV.length, rightV.length);
		System.arraycopy(buffer, 0, command, 0 + prefixBytes.length + leftV.length + rightV.length, buffer.length);
		
		// A new array is built on every call, so a returned command is never overwritten by a
		// later build.
		return command;
	}
	
	public byte[] buildJoystickAxisMessage(JoystickType joystickType, int x, int y)
	{
		// Here MAIN_JOYSTICK maps to l and anything else to r, a different prefix pair from the
		// state message.
		String commandPrefix = joystickType == JoystickType.MAIN_JOYSTICK ? leftPrefix : rightPrefix;
		
		byte[] prefixBytes;
		try { prefixBytes = commandPrefix.getBytes("US-ASCII"); }
		catch(UnsupportedEncodingException uee) { prefixBytes = commandPrefix.getBytes(); }
		
		// x and y are encoded as given with no clamping, so any range limit is left to the caller.
		byte[] valueX = ByteEncoder.toBytes(x);
		byte[] valueY = ByteEncoder.toBytes(y);
		// The zero pad fills the third value slot, giving this message the same
		// prefix-plus-three-values shape as the other builders.
		byte[] buffer = ByteEncoder.toBytes(0);
		
		byte[] command = new byte[prefixBytes.length + valueX.length + valueY.length + buffer.length];
		System.arraycopy(prefixBytes, 0, command, 0, prefixBytes.length);
		System.arraycopy(valueX, 0, command, 0 + prefixBytes.length, valueX.length);
		System.arraycopy(valueY, 0, command, 0 + prefixBytes.length + valueX.length, valueY.length);
		System.arraycopy(buffer, 0, command, 0 + prefixBytes.length + valueX.length + valueY.length, buffer.length);
		
		return command;
	}
	
	public byte[] buildButtonMessage(int value)
	{
		byte[] prefixBytes;
		try { prefixBytes = buttonPrefix.getBytes("US-ASCII"); }
		catch(UnsupportedEncodingException uee) { prefixBytes = buttonPrefix.getBytes(); }

		// Button, axis, hat and ok commands share one layout: prefix, value, then two padding
		// slots.
		byte[] valueBytes = ByteEncoder.toBytes(value);
		byte[] buffer1 = ByteEncoder.toBytes(0);		
		byte[] buffer2 = ByteEncoder.toBytes(0);
		
		byte[] command = new byte[prefixBytes.length + valueBytes.length + buffer1.length + buffer2.length];
		System.arraycopy(prefixBytes, 0, command, 0, prefixBytes.length);
		System.arraycopy(valueBytes, 0, command, 0 + prefixBytes.length, valueBytes.length);
		System.arraycopy(buffer1, 0, command, 0 + prefixBytes.length + valueBytes.length, buffer1.length);
		System.arraycopy(buffer2, 0, command, 0 + prefixBytes.length + valueBytes.length + buffer1.length, buffer2.length);
		
		return command;
	}
	
	public byte[] buildAxisMessage(int value)
	{
		byte[] prefixBytes;
		try { prefixBytes = axisPrefix.getBytes("US-ASCII"); }
		catch(UnsupportedEncodingException uee) { prefixBytes = axisPrefix.getBytes(); }

		// The axis value goes unchanged into the single value slot, in the same layout as the
		// button message.
		byte[] valueBytes = ByteEncoder.toBytes(value);
		byte[] buffer1 = ByteEncoder.toBytes(0);		
		byte[] buffer2 = ByteEncoder.toBytes(0);
		
		byte[] command = new byte[prefixBytes.length + valueBytes.length + buffer1.length + buffer2.length];
		System.arraycopy(prefixBytes, 0, command, 0, prefixBytes.length);
		System.arraycopy(valueBytes, 0, command, 0 + prefixBytes.length, valueBytes.length);
		System.arraycopy(buffer1, 0, command, 0 + prefixBytes.length + valueBytes.length, buffer1.length);
		System.arraycopy(buffer2, 0, command, 0 + prefixBytes.length + valueBytes.length + buffer1.length, buffer2.length);
		
		return command;
	}
	
	public byte[] buildDefaultMessage()
	{
		byte[] prefixBytes;
		try { prefixBytes = okPrefix.getBytes("US-ASCII"); }
		catch(UnsupportedEncodingException uee) { prefixBytes = okPrefix.getBytes(); }

		// The default message carries no value; all three slots are encoded zeros behind the o
		// prefix.
		byte[] valueBytes = ByteEncoder.toBytes(0);
		byte[] buffer1 = ByteEncoder.toBytes(0);		
		byte[] buffer2 = ByteEncoder.toBytes(0);
		
		byte[] command = new byte[prefixBytes.length + valueBytes.length + buffer1.length + buffer2.length];
		System.arraycopy(prefixBytes, 0, command, 0, prefixBytes.length);
		System.arraycopy(valueBytes, 0, command, 0 + prefixBytes.length, valueBytes.length);
		System.arraycopy(buffer1, 0, command, 0 + prefixBytes.length + valueBytes.length, buffer1.length);
		System.arraycopy(buffer2, 0, command, 0 + prefixBytes.length + valueBytes.length + buffer1.length, buffer2.length);
		
		return command;
	}
	
	public byte[] buildHatMessage(int value)
	{
		byte[] prefixBytes;
		try { prefixBytes = hatPrefix.getBytes("US-ASCII"); }
		catch(UnsupportedEncodingException uee) { prefixBytes = hatPrefix.getBytes(); }

		// The hat value is encoded unchanged; any range limit must be applied by the caller.
		byte[] valueBytes = ByteEncoder.toBytes(value);
		byte[] buffer1 = ByteEncoder.toBytes(0);		
		byte[] buffer2 = ByteEncoder.toBytes(0);
		
		byte[] command = new byte[prefixBytes.length + valueBytes.length + buffer1.length + buffer2.length];
		System.arraycopy(prefixBytes, 0, command, 0, prefixBytes.length);
		System.arraycopy(valueBytes, 0, command, 0 + prefixBytes.length, valueBytes.length);
		System.arraycopy(buffer1, 0, command, 0 + prefixBytes.length + valueBytes.length, buffer1.length);
		System.arraycopy(buffer2, 0, command, 0 + prefixBytes.length + valueBytes.length + buffer1.length, buffer2.length);
		
		return command;
	}
}
