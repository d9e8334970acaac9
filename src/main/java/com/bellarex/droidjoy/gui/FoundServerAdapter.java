/*
 * Displays scanned RemoteDevice entries as list rows, each showing the device's name and address.
 * The same list is handed to the ArrayAdapter base and also kept here, and serverCount, serverAt
 * and getView all read from it by position.
 */
package com.bellarex.droidjoy.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.device.RemoteDevice;

import java.util.List;

/**
 * Adapter for server scan
 */
public class FoundServerAdapter extends ArrayAdapter<RemoteDevice> {
    private final Context context;
    private final List<RemoteDevice> servers;

    public FoundServerAdapter(Context context, int resourceId, List<RemoteDevice> servers) {
        super(context, resourceId, servers);
        this.context = context;
        this.servers = servers;
    }

    public int serverCount() {
        return servers.size();
    }

    public RemoteDevice serverAt(int position) {
        return servers.get(position);
    }

    /* private view holder class */
    private static class FoundServerViewHolder {
        TextView nameView;
        TextView addressView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FoundServerViewHolder holder = null;

        // A row is inflated only when no recycled view is given. attachToRoot is false because the
        // list adds the row itself. The holder stored in the tag saves the findViewById lookups
        // when the row is reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.found_server_row, parent, false);

            holder = new FoundServerViewHolder();
            holder.nameView = convertView.findViewById(R.id.name);
            holder.addressView = convertView.findViewById(R.id.address);
            convertView.setTag(holder);
        } else {
            holder = (FoundServerViewHolder) convertView.getTag();
        }

        RemoteDevice server = servers.get(position);
        holder.nameView.setText(server.getName());
        holder.addressView.setText(server.getAddress());

        return convertView;
    }
}
