/*
 * Lists gamepad components as rows, each showing the component's icon and a label such as "3 x"
 * built from its count. Rows are reused: the first time a row is inflated, its icon and label
 * views are stored in a ViewHolder attached to the row's tag, and recycled rows read them back
 * from there. The generic type is cast to GamepadComponent in getView, so every item must be one.
 */
package com.bellarex.droidjoy.customization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.device.GamepadComponent;

import java.text.MessageFormat;
import java.util.List;

public class ComponentListAdapter<T> extends ArrayAdapter<T> {

    private final Context context;
    private final List<T> items;

    private static class ViewHolder {
        ImageView icon;
        TextView label;
    }

    public ComponentListAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
    }

    /**
     * Returns the same list reference that was passed to the constructor.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.dock_panel_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = rowView.findViewById(R.id.componentImage);
            viewHolder.label = rowView.findViewById(R.id.componentInfo);
            rowView.setTag(viewHolder);
        } else {
            // A recycled row always carries the ViewHolder that was set when it was inflated.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        GamepadComponent component = (GamepadComponent)items.get(position);
        // The count is turned into a string before formatting, so MessageFormat applies no locale
        // number grouping: 1000 shows as "1000 x", not "1,000 x".
        viewHolder.label.setText(MessageFormat.format("{0} x", Integer.toString(component.getCount())));
        viewHolder.icon.setImageResource(component.getIconResId());

        return rowView;
    }
}
