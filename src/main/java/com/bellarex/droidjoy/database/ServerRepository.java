/*
 * Gives the app one shared ServerRepository per process, which forwards listing, adding and
 * removing of servers to a single ServerDbHelper. Only the first getInstance call uses its
 * Context. Later calls return the same instance and ignore their argument.
 */
package com.bellarex.droidjoy.database;

import android.content.Context;

import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ConnectionType;

import java.util.List;

public class ServerRepository {
    private static ServerRepository instance = null;
    private ServerDbHelper dbHelper;

    private ServerRepository(Context context) {
        dbHelper = new ServerDbHelper(context);
    }

    /**
     * The lazy null check creates the instance on the first call only.
     */
    public static ServerRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ServerRepository(context);
        }

        return instance;
    }

    public List <RemoteDevice> getServers(ConnectionType connectionType) {
        return dbHelper.queryServers(connectionType);
    }

    public void addServer(RemoteDevice server) {
        dbHelper.insertServer(server);
    }

    public void removeServer(String serverId) {
        dbHelper.deleteServer(serverId);
    }
}
