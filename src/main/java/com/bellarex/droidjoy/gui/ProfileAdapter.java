/*
 * Shows any list of items as single-line rows, using each item's toString as its label. The list
 * passed in is given to the ArrayAdapter base as well, and itemAt and getView read from it by
 * position.
 */
package com.bellarex.droidjoy.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellarex.droidjoy.R;

import java.util.List;

/**
 * Adapter for displaying profiles
 */
public class ProfileAdapter<T> extends ArrayAdapter<T> {
    private final Context context;
    private final List<T> items;

    public ProfileAdapter(Context context, int resourceId, List<T> items) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
    }

    public T itemAt(int position) {
        return items.get(position);
    }

    /* private view holder class */
    private static class ProfileViewHolder {
        TextView nameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileViewHolder holder = null;

        // Rows are inflated from profile_row only when no recycled view is supplied. The holder
        // kept in the tag gives reused rows their name view without another lookup.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.profile_row, parent, false);

            holder = new ProfileViewHolder();
            holder.nameView = convertView .findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ProfileViewHolder) convertView.getTag();
        }

        T item = items.get(position);
        // Whatever toString returns is shown, so a type without its own override displays the
        // default Object text.
        holder.nameView.setText(item.toString());

        return convertView;
    }
}
