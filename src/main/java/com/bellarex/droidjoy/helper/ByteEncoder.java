package com.bellarex.droidjoy.helper;

/**
 * Encodes the values of the wire protocol: every int is sent as exactly 4 bytes, big-endian.
 */
public final class ByteEncoder {

    public static byte[] toBytes(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }
}
