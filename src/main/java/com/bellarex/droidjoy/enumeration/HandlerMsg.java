package com.bellarex.droidjoy.enumeration;

/**
 * Nine message kinds covering server search, connection results, and radios that are switched off.
 */
public enum HandlerMsg {
    SERVER_FOUND,
    SERVER_NOT_FOUND,
    SEARCHING_ERROR,
    FAILED_TO_CONNECT,
    SUCCESSFUL_CONNECTED,
    CONNECTION_LOST,
    ALREADY_CONNECTED,
    WIFI_NOT_ACTIVATED,
    BLUETOOTH_NOT_ACTIVATED
}
