package com.bellarex.droidjoy.enumeration;

/**
 * Four connection states, in order from idle to connected.
 */
public enum ConnectionState {
    STATE_NONE,
    STATE_DISCOVERING,
    STATE_CONNECTING,
    STATE_CONNECTED
}
