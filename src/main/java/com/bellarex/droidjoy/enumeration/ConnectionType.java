package com.bellarex.droidjoy.enumeration;

/**
 * Two link types. ServerDbHelper saves and reads these back by constant name.
 */
public enum ConnectionType {
    WiFi,
    BLUETOOTH
}
