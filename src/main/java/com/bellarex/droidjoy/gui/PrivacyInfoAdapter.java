package com.bellarex.droidjoy.gui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Rows of the about screen: one line of text each, shown in the given row layout.
 */
public class PrivacyInfoAdapter extends ArrayAdapter<String> {

    public PrivacyInfoAdapter(Context context, int rowLayoutResId, List<String> rows) {
        super(context, rowLayoutResId, rows);
    }
}
