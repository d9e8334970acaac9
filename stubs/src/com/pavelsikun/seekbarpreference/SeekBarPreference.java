// Stand-in for the SeekBarPreference library (not served by any registry here): a Preference with a SeekBar holding one int.
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Shows a SeekBar below the title. Its range comes from android:min and android:max in the XML;
 * every change is persisted with persistInt, so shared preference listeners see it.
 */
public class SeekBarPreference extends Preference {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private final int minValue;
    private final int maxValue;
    private int value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        minValue = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
        maxValue = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
        value = minValue;
    }

    /**
     * Returns the current value.
     */
    public int getCurrentValue() {
        return value;
    }

    /**
     * Sets the value, kept inside the range, then persists it and redraws.
     */
    public void setCurrentValue(int newValue) {
        value = Math.max(minValue, Math.min(maxValue, newValue));
        persistInt(value);
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(layout));
        layout.addView(new SeekBar(getContext()));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) ((LinearLayout) view).getChildAt(1);
        // The bar counts from 0, so it is shifted by the minimum.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    setCurrentValue(progress + minValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }
}
