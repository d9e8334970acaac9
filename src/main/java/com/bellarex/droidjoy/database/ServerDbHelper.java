/*
 * Stores saved servers in one SQLite table, Server, with the columns id, name, address and
 * connectionType. insertServer writes a RemoteDevice as a row. The connection type is saved as its
 * enum name, and queryServers turns that text back into a ConnectionType. queryServers reads the
 * table and returns only the rows whose type matches the one asked for. deleteServer removes a row
 * by id.
 */
package com.bellarex.droidjoy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ConnectionType;

import java.util.ArrayList;
import java.util.List;

class ServerDbHelper extends SQLiteOpenHelper {
    public ServerDbHelper(Context context) {
        // The database is named DROIDJOY at schema version 2. Raising the version makes onUpgrade
        // run on existing installs, which throws away every saved server.
        super(context, "DROIDJOY", null, 2);
    }

    public List <RemoteDevice> queryServers(ConnectionType connectionType) {
        List <RemoteDevice> servers = new ArrayList <>();
        SQLiteDatabase database = this.getReadableDatabase();
        // Every row is read here, and rows are filtered by connection type in the loop below
        // rather than in SQL.
        Cursor cursor = database.rawQuery("SELECT  * FROM Server", null);

        // On an empty table moveToFirst returns false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                // Index 3 is connectionType, following the column order in onCreate. valueOf
                // throws IllegalArgumentException if the stored text is not exactly WiFi or
                // BLUETOOTH.
                if (connectionType == ConnectionType.valueOf(cursor.getString(3))) {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    String address = cursor.getString(2);
                    servers.add(new RemoteDevice(id, name, address, connectionType));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return servers;
    }

    public void insertServer(RemoteDevice server) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", server.getId());
        values.put("name", server.getName());
        values.put("address", server.getAddress());
        // An enum with no toString override returns its constant name, which is the form valueOf
        // in queryServers expects.
        values.put("connectionType", server.getConnectionType().toString());
        // id is the primary key, so a duplicate id fails. insert returns -1 instead of throwing,
        // and the existing row is kept.
        database.insert("Server", null, values);
        database.close();
    }

    public void deleteServer(String serverId) {
        SQLiteDatabase database = this.getWritableDatabase();
        // The id is passed as a bound argument. An id that matches no row deletes nothing.
        database.delete("Server", "id = ?", new String[]{serverId});
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String CREATE_SERVER_TABLE = "CREATE TABLE Server(" +
                "id TEXT PRIMARY KEY," +
                "name TEXT," +
                "address TEXT," +
                "connectionType TEXT)";   // WiFi || BLUETOOTH

        database.execSQL(CREATE_SERVER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // No migration is done: the table is dropped and then recreated empty.
        database.execSQL("DROP TABLE IF EXISTS Server");
        onCreate(database);
    }
}
