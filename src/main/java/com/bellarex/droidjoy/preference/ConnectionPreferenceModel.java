/*
 * Holds connection settings: the connection type, automatic connecting, and two port numbers.
 * resetToStandardValues fills in fixed defaults; the setters store any value without range checks.
 */
package com.bellarex.droidjoy.preference;

import com.bellarex.droidjoy.enumeration.ConnectionType;

public class ConnectionPreferenceModel {

    private ConnectionType connectionType;
    private boolean autoConnect;
    private int connectionPort;
    private int broadcastPort;

    /**
     * Returns null until resetToStandardValues or setConnectionType has run.
     */
    public ConnectionType geConnectionType() {
        return this.connectionType;
    }

    public boolean getAutoConnect() {
        return autoConnect;
    }

    public int getBroadcastPort() {
        return broadcastPort;
    }

    public int getConnectionPort() {
        return connectionPort;
    }

    /**
     * Defaults: auto-connect off, WiFi, connection port 4268 and broadcast port 4269, one above
     * it.
     */
    public void resetToStandardValues() {
        setAutoConnect(false);

        setConnectionType(ConnectionType.WiFi);

        setConnectionPort(4268);

        setBroadcastPort(4269);
    }

    public void setAutoConnect(final boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void setBroadcastPort(final int broadcastPort) {
        this.broadcastPort = broadcastPort;
    }

    public void setConnectionPort(final int connectionPort) {
        this.connectionPort = connectionPort;
    }

    public void setConnectionType(final ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

}
