/*
 * Connects one analog stick's settings screen to an AnalogStickPreferenceModel that a subclass
 * picks through loadModel, and moves values both ways between the widgets and that model. onCreate
 * inflates the layout, looks up each widget by key, wires a confirm-before-reset dialog and
 * finally copies the model into the widgets. When a setting changes, the subclass's change handler
 * calls applyPreferencesToModel and then saves. The subclass's resetToDefaults runs the other
 * direction, from model to widgets. Both directions dereference the widget fields, so they need
 * onCreate to have run first. Subclasses must also supply onSharedPreferenceChanged, which the
 * interface requires and this class leaves abstract.
 */
package com.bellarex.droidjoy.fragments.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.enumeration.InputMode;
import com.bellarex.droidjoy.preference.AnalogStickPreferenceModel;
import com.pavelsikun.seekbarpreference.SeekBarPreference;

// Abstract class representing both analog sticks
public abstract class AbstractAnalogStickFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    /////////////
    // METHODS //
    /////////////
    
    // Resets the preferences to default values
    protected abstract void resetToDefaults();
    
    // Loads data from the stored model
    protected abstract void loadModel();
    
    // Reads the input mode from the preferences
    private InputMode readInputMode() {
        InputMode inputMode;
        // showModelInPreferences puts the enum's toString() into the list, and valueOf turns that
        // string back into a constant by name.
        try {
            String rawValue = inputModePreference.getValue();
            inputMode = InputMode.valueOf(rawValue);
        } catch (IllegalArgumentException iae) {
            // Any stored string that matches no InputMode constant name ends up here, so the model
            // gets TOUCH instead of failing.
            inputMode = InputMode.TOUCH;
        }
        return inputMode;
    }
    
    // Reloads all preferences from the model
    private void reloadPreferences() {
        // loadModel has to run first because it assigns model, which showModelInPreferences reads
        // from on every line.
        loadModel();
        showModelInPreferences();
    }
    
    // These methods have to be protected. Otherwise the implementing classes are not able to use them
    
    // Applies the preferences to the model
    protected void applyPreferencesToModel() {
        // Every widget is read on each call, whichever key changed, so the whole model is
        // overwritten from the current screen state.
        model.setInputMode(readInputMode());
        model.setAutoReturnToCenter(autoReturnPreference.isChecked());
        model.setVibration(vibrationPreference.isChecked());
        // No widget on this screen controls axis inversion, so each apply sets both axes to not
        // inverted.
        model.setXAxisInverted(false);
        model.setYAxisInverted(false);
        model.setProcessTouchX(processTouchXPreference.isChecked());
        model.setProcessTouchY(processTouchYPreference.isChecked());
        model.setProcessAccelX(processAccelXPreference.isChecked());
        model.setProcessAccelY(processAccelYPreference.isChecked());
        // The seek bars return ints, and these go into the model unchanged. The threshold is cast
        // back to int when it is displayed again.
        model.setAccelSensitivity(accelSensitivityPreference.getCurrentValue());
        model.setAccelThresholdValue(accelThresholdPreference.getCurrentValue());
    }
    
    // Shows values from the model in the preferences
    protected void showModelInPreferences() {
        // Fills the widgets with the same fields that applyPreferencesToModel reads back, except
        // the two axis flags, which have no widget.
        inputModePreference.setValue(model.getInputMode().toString());
        autoReturnPreference.setChecked(model.getAutoReturnToCenter());
        vibrationPreference.setChecked(model.getVibration());
        processTouchXPreference.setChecked(model.isProcessTouchX());
        processTouchYPreference.setChecked(model.isProcessTouchY());
        processAccelXPreference.setChecked(model.isProcessAccelX());
        processAccelYPreference.setChecked(model.isProcessAccelY());
        accelSensitivityPreference.setCurrentValue(model.getAccelSensitivity());
        // The cast narrows the model value to the int the seek bar takes. A fractional value would
        // be truncated toward zero, so 2.7 would show as 2.
        accelThresholdPreference.setCurrentValue((int) model.getAccelThresholdValue());
    }
    
    // Toggles the seek bars' enabled state to refresh their displayed values
    protected void refreshSeekBars() {
        // This is meant to follow setCurrentValue calls, as in
        // SecondAnalogStickFragment.resetToDefaults. Each bar ends up enabled, whatever its state
        // was before.
        accelSensitivityPreference.setEnabled(false);
        accelSensitivityPreference.setEnabled(true);
        accelThresholdPreference.setEnabled(false);
        accelThresholdPreference.setEnabled(true);
    }
    
    ////////////
    // EVENTS //
    ////////////
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first because it fetches preferenceManager, and loadModel reads
        // the model from it at the end of this method.
        super.onCreate(savedInstanceState);
        // findPreference below only finds keys defined in this resource, so the resource must be
        // inflated before the lookups.
        addPreferencesFromResource(R.xml.analog_stick_preferences);
        
        // Retrieve components
        inputModePreference = (ListPreference) findPreference("input_mode_preference");
        // Each cast assumes the XML declares that key with that widget type. A mismatch throws
        // ClassCastException here, and a missing key leaves the field null.
        autoReturnPreference = (CheckBoxPreference) findPreference("auto_return_preference");
        vibrationPreference = (CheckBoxPreference) findPreference("vibration");
        processTouchXPreference = (CheckBoxPreference) findPreference("process_touch_x");
        processTouchYPreference = (CheckBoxPreference) findPreference("process_touch_y");
        processAccelXPreference = (CheckBoxPreference) findPreference("process_accel_x");
        processAccelYPreference = (CheckBoxPreference) findPreference("process_accel_y");
        accelSensitivityPreference = (SeekBarPreference) findPreference("accel_sensitivity");
        accelThresholdPreference = (SeekBarPreference) findPreference("accel_threshold");
        // The reset entry is only used for its click, so a plain Preference is enough.
        resetPreference = findPreference("analog_preferences_reset");
        
        // Create reset preferences dialog
        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // context comes from onAttach and can be null. In that case the click shows
                // nothing but is still reported as handled.
                if (context != null) {
                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.resetSettings));
                    builder.setMessage(context.getString(R.string.resetSettingsHint))
                            .setCancelable(true)
                            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The order is close, then reset, then toast, so the success
                                    // toast appears only after the subclass's reset and save have
                                    // returned.
                                    dialog.cancel();
                                    resetToDefaults();
                                    Toast.makeText(context, R.string.successfullyReset, Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining only closes the dialog, and nothing in the model
                                    // or the widgets changes.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                return true;
            }
        });
        
        // This runs last, once every widget field is assigned. The change listener is only
        // registered later in the base class's onResume, so these widget writes are not saved
        // back.
        reloadPreferences();
    }
    
    ////////////
    // FIELDS //
    ////////////
    
    // Preferences
    private ListPreference inputModePreference;
    private CheckBoxPreference autoReturnPreference;
    private CheckBoxPreference vibrationPreference;
    private CheckBoxPreference processTouchXPreference;
    private CheckBoxPreference processTouchYPreference;
    private CheckBoxPreference processAccelXPreference;
    private CheckBoxPreference processAccelYPreference;
    /**
     * Integer sliders whose current values feed the model's accelerometer sensitivity and
     * threshold.
     */
    private SeekBarPreference accelSensitivityPreference;
    private SeekBarPreference accelThresholdPreference;
    private Preference resetPreference;
    
    // Data from the preferences
    AnalogStickPreferenceModel model;
}
