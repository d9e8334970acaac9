/*
 * Holds one setting, the touch model's drag touch mode, shown as a single checkbox and stored in
 * the preference manager's TouchPreferenceModel. onCreate inflates the layout, finds the checkbox
 * and the reset entry, and then copies the model's flag into the box. Later shared-preference
 * changes copy the box back into the model and save it. A confirmed reset restores the standard
 * value, displays it and saves once, while the resetting flag makes the change handler skip the
 * write caused by setChecked.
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
import com.bellarex.droidjoy.preference.TouchPreferenceModel;

public class TouchFragment extends BasePreferenceFragment {
    
    /////////////
    // METHODS //
    /////////////
    
    // Applies the preferences to the model
    private void applyPreferencesToModel() {
        // The checked state maps directly to drag touch mode: checked turns it on and unchecked
        // turns it off.
        model.setDragTouchMode(touchBehaviourPreference.isChecked());
    }
    
    // Resets the preferences to default values
    private void resetToDefaults() {
        // The flag is set before setChecked writes shared preferences, so the change handler does
        // not save halfway through. The single save follows.
        resetting = true;
        model.resetToStandardValues();
        showModelInPreferences();
        preferenceManager.saveTouchPreferences();
        resetting = false;
    }
    
    // Reloads the preferences from the model
    private void reloadPreferences() {
        loadModel();
        showModelInPreferences();
    }
    
    // Loads data from the stored model
    private void loadModel() {
        // This is a reference to the manager's instance, so the model changed here is the one
        // saveTouchPreferences stores.
        model = preferenceManager.touchModel;
    }
    
    // Shows values from the model in the preferences
    private void showModelInPreferences() {
        touchBehaviourPreference.setChecked(model.getDragTouchMode());
    }
    
    ////////////
    // EVENTS //
    ////////////
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.touch_preferences);
        
        // Retrieve preferences
        touchBehaviourPreference = (CheckBoxPreference) findPreference("touch_behaviour_preference");
        resetPreference = findPreference("touch_preferences_reset");
        
        // Create reset preferences dialog
        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // With no attached context the click shows nothing but still returns true.
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.resetSettings));
                    builder.setMessage(context.getString(R.string.resetSettingsHint)).setCancelable(true)
                            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // The reset runs before the toast, so the success message
                                    // appears after the model has been saved.
                                    resetToDefaults();
                                    Toast.makeText(context, R.string.successfullyReset, Toast.LENGTH_SHORT).show();
                                }
                            }).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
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
        
        // This is called once the checkbox is found, because showModelInPreferences writes to it.
        reloadPreferences();
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Skipped when preferenceManager has been cleared by onDestroy or while resetting is set.
        // Otherwise any key change re-reads the checkbox and saves.
        if (preferenceManager != null && !resetting) {
            applyPreferencesToModel();
            preferenceManager.saveTouchPreferences();
        }
    }
    
    ////////////
    // FIELDS //
    ////////////
    
    // Preferences
    private CheckBoxPreference touchBehaviourPreference;
    private Preference resetPreference;
    
    // Data from preferences
    private TouchPreferenceModel model;
}
