/*
 * Checks the bytes produced by BaseConnection's frame builders with no connection involved. An
 * empty anonymous subclass gives access to the builders, and assertFrame parses each frame back
 * with a ByteBuffer, whose default order is big-endian.
 */
package com.bellarex.droidjoy.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bellarex.droidjoy.enumeration.JoystickType;
import com.bellarex.droidjoy.helper.ByteEncoder;

import org.junit.Test;

import java.nio.ByteBuffer;

/**
 * TCP and RFCOMM frames carry no length, so every message must be 13 bytes: prefix letter, then three
 * big-endian ints.
 */
public class WireFormatTest {
	private final BaseConnection builder = new BaseConnection() {};

	@Test
	public void encodesIntsAsFourBigEndianBytes() {
		// 0x01020304 splits into 1, 2, 3, 4 with the most significant byte first; -2 in two's
		// complement is FF FF FF FE, which gives the bytes -1, -1, -1, -2.
		assertArrayEquals(new byte[]{1, 2, 3, 4}, ByteEncoder.toBytes(0x01020304));
		assertArrayEquals(new byte[]{-1, -1, -1, -2}, ByteEncoder.toBytes(-2));
	}

	@Test
	public void everyBuilderGivesPrefixAndThreeValues() {
		assertFrame(builder.buildButtonMessage(9), 'b', 9, 0, 0);
		// Values pass through unchanged, whether negative or larger than a byte: -1 and 300 come
		// back as they went in.
		assertFrame(builder.buildHatMessage(-1), 'p', -1, 0, 0);
		assertFrame(builder.buildAxisMessage(300), 'f', 300, 0, 0);
		assertFrame(builder.buildDefaultMessage(), 'o', 0, 0, 0);
		assertFrame(builder.buildJoystickAxisMessage(JoystickType.MAIN_JOYSTICK, 50, -30), 'l', 50, -30, 0);
		assertFrame(builder.buildJoystickAxisMessage(JoystickType.SECOND_JOYSTICK, -1, 1), 'r', -1, 1, 0);
		// State messages carry no values, so only the prefix tells the main stick ('g') from the
		// second ('h').
		assertFrame(builder.buildJoystickStateMessage(JoystickType.MAIN_JOYSTICK), 'g', 0, 0, 0);
		assertFrame(builder.buildJoystickStateMessage(JoystickType.SECOND_JOYSTICK), 'h', 0, 0, 0);
	}

	private static void assertFrame(byte[] frame, char prefix, int first, int second, int third) {
		assertEquals(13, frame.length);
		ByteBuffer buffer = ByteBuffer.wrap(frame);
		assertEquals(prefix, (char) buffer.get());
		assertEquals(first, buffer.getInt());
		assertEquals(second, buffer.getInt());
		assertEquals(third, buffer.getInt());
	}
}
