/*
 * Edits one int through a dialog holding a NumberPicker limited to 1024..49151, stores it as a
 * persisted int and shows it in the summary after the summary text the preference had when it was
 * built. onSetInitialValue loads the starting value through setValue, onCreateDialogView builds a
 * fresh picker showing the current value, and a positive dialog close commits the picker's value
 * through setValue again. setValue records the old value in previousValue, which revertValue later
 * restores.
 */
package com.bellarex.droidjoy.patch;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

public class NumberPickerPreference extends DialogPreference {
    private NumberPicker picker;
    private int value = 0;
    /**
     * Value before the last accepted setValue; it starts equal to value (0) and revertValue copies
     * it back.
     */
    private int previousValue = value;
    /**
     * Read once in the constructor, so later setSummary calls never feed back into it.
     */
    private String summaryPrefix;

    public NumberPickerPreference(Context context) {
        this(context, null);
    }

    public NumberPickerPreference(
            Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerPreference(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        CharSequence summary = getSummary();
        summaryPrefix = (summary != null) ? getSummary().toString() : "";
    }

    /**
     * For a prefix "Value" and value 4268 this gives "Value 4268"; with no summary the prefix is
     * empty and the text starts with a space.
     */
    private void updateSummary() {
        setSummary(summaryPrefix + " " + value);
    }

    public int getValue() {
        return value;
    }

    /**
     * An equal value, or one the change listener rejects, is ignored, so it does not persist,
     * notify or redraw the summary.
     */
    public void setValue(int newValue) {
        if (newValue != value && callChangeListener(newValue)) {
            previousValue = value;
            value = newValue;
            if (shouldPersist()) {
                persistInt(value);
            }
            notifyChanged();
            updateSummary();
        }
    }

    /**
     * The previous value is restored even when it equals the current one, and previousValue is
     * left unchanged, so repeated calls give the same result. The listener is told of the restored
     * value, but its answer does not stop the revert. Storage is written only when both
     * shouldPersist() and persist are true.
     */
    public void revertValue(boolean persist) {
        this.value = previousValue;
        if (shouldPersist() && persist) {
            persistInt(value);
        }
        notifyChanged();
        callChangeListener(previousValue);
        updateSummary();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = view.findViewById(android.R.id.title);
        if (title != null) {
            // Lets long titles wrap instead of being cut to one line, shown at 18sp.
            title.setSingleLine(false);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    @Override
    protected View onCreateDialogView() {
        // A new picker replaces the field each time the dialog opens, and onDialogClosed reads
        // this latest one.
        picker = new NumberPicker(getContext());
        picker.setMinValue(1024);
        picker.setMaxValue(49151);
        picker.setValue(value);
        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Clearing focus makes the picker take any text still being typed into its field
            // before getValue is read.
            picker.clearFocus();
            setValue(picker.getValue());
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // A missing default attribute gives 0.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // When nothing is stored, the current value is the fallback, and setValue then ignores
            // it as equal, so the summary is not redrawn; e.g. value 0 with nothing stored leaves
            // the summary as the bare prefix.
            setValue(getPersistedInt(value));
        } else if ((defaultValue != null) && (defaultValue instanceof Integer)) {
            setValue((Integer) defaultValue);
        }
    }

}
