/*
 * Edits the trigger buttons' vibrate-on-press and vibrate-on-release flags in the preference
 * manager's TriggerButtonModel through two checkboxes. onCreate inflates the layout, finds the
 * boxes and the reset entry, and then shows the model's values in them. Each later
 * shared-preference change copies both boxes into the model and saves the group. A confirmed reset
 * restores standard values, displays them and saves once, with the resetting flag set so the
 * change handler skips the checkbox writes the reset triggers.
 */
package com.bellarex.droidjoy.fragments.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.preference.TriggerButtonModel;

public class TriggerButtonFragment extends BasePreferenceFragment {
    
    /////////////
    // METHODS //
    /////////////
    
    // Applies the preferences to the model
    private void applyPreferencesToModel() {
        // Both boxes are read whichever one changed, so the model matches the screen before the
        // save.
        model.setVibrateOnDown(vibrateOnDownPreference.isChecked());
        model.setVibrateOnUp(vibrateOnUpPreference.isChecked());
    }
    
    // Resets the preferences to default values
    private void resetToDefaults() {
        // The flag goes up first because the setChecked calls in showModelInPreferences can fire
        // onSharedPreferenceChanged. One explicit save replaces those writes.
        resetting = true;
        model.resetToStandardValues();
        showModelInPreferences();
        preferenceManager.saveTriggerButtonPreferences();
        resetting = false;
    }
    
    // Reloads the preferences from the model
    private void reloadPreferences() {
        loadModel();
        showModelInPreferences();
    }
    
    // Loads data from the stored model
    private void loadModel() {
        // The manager's own instance is taken by reference, so the setters here modify the object
        // that saveTriggerButtonPreferences persists.
        model = preferenceManager.triggerButtonModel;
    }
    
    // Shows values from the model in the preferences
    private void showModelInPreferences() {
        vibrateOnDownPreference.setChecked(model.getVibrateOnDown());
        vibrateOnUpPreference.setChecked(model.getVibrateOnUp());
    }
    
    ////////////
    // EVENTS //
    ////////////
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.trigger_button_preferences);
        
        // Retrieve components
        vibrateOnDownPreference = (CheckBoxPreference) findPreference("vibrate_on_down_preference");
        vibrateOnUpPreference = (CheckBoxPreference) findPreference("vibrate_on_up_preference");
        resetPreference = findPreference("trigger_preferences_reset");
        
        // Define click listener
        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When no context is attached, the click opens nothing but is still reported as
                // handled.
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.resetSettings));
                    builder.setMessage(context.getString(R.string.resetSettingsHint))
                            .setCancelable(true)
                            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // The dialog closes first, then the reset and save run, and
                                    // only then does the toast show.
                                    resetToDefaults();
                                    Toast.makeText(context, R.string.successfullyReset, Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                return true;
            }
        });
        
        // This needs both checkbox fields assigned above, since showModelInPreferences writes to
        // them.
        reloadPreferences();
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A change is dropped when preferenceManager is null after onDestroy or while resetting is
        // set. The key is unused, so both flags are saved on any change.
        if (preferenceManager != null && !resetting) {
            applyPreferencesToModel();
            preferenceManager.saveTriggerButtonPreferences();
        }
    }
    
    ////////////
    // FIELDS //
    ////////////
    
    // Preferences
    private CheckBoxPreference vibrateOnDownPreference;
    private CheckBoxPreference vibrateOnUpPreference;
    private Preference resetPreference;
    
    // Data from preferences
    private TriggerButtonModel model;
}
