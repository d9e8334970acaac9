/*
 * Carries one server between screens as a Parcel, with all four fields fixed at construction.
 */
package com.bellarex.droidjoy.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellarex.droidjoy.enumeration.ConnectionType;

/**
 * A server that was found or saved: its id, name, address (IPv4 or Bluetooth MAC) and connection type.
 */
public class RemoteDevice implements Parcelable {

    public static final Creator<RemoteDevice> CREATOR = new Creator<RemoteDevice>() {
        @Override
        public RemoteDevice createFromParcel(Parcel in) {
            // Reads the four strings in the order writeToParcel wrote them; changing one side
            // alone swaps fields. The type travels as its enum name, so valueOf throws
            // IllegalArgumentException on a name the enum lacks.
            return new RemoteDevice(in.readString(), in.readString(), in.readString(),
                    ConnectionType.valueOf(in.readString()));
        }

        @Override
        public RemoteDevice[] newArray(int size) {
            return new RemoteDevice[size];
        }
    };

    private final String id;
    private final String name;
    private final String address;
    private final ConnectionType connectionType;

    public RemoteDevice(String id, String name, String address, ConnectionType connectionType) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.connectionType = connectionType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    @Override
    public String toString() {
        // Default list adapters show rows by toString, so such a list shows the server's name.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        // name() fails with NullPointerException if the device was built with a null connection
        // type.
        dest.writeString(connectionType.name());
    }
}
