/*
 * Lets the user pick a screen orientation type from a list and keeps it in the preference
 * manager's OrientationPreferenceModel. onCreate inflates the layout, finds the list and the reset
 * entry, and then shows the model's current type in the list. Each later shared-preference change
 * parses the list's string back into an OrientationType, stores it in the model and saves. A
 * confirmed reset restores the standard type, displays it and saves once, with the resetting flag
 * set so the change handler skips that write.
 */
package com.bellarex.droidjoy.fragments.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.enumeration.OrientationType;
import com.bellarex.droidjoy.preference.OrientationPreferenceModel;

public class OrientationFragment extends BasePreferenceFragment {
    
    /////////////
    // METHODS //
    /////////////
    
    // Reads the orientation type from the preferences
    private OrientationType readOrientationType() {
        OrientationType orientationType;
        // The list holds whatever showModelInPreferences wrote, the enum's toString(), and valueOf
        // maps it back by constant name.
        try {
            String rawValue = orientationTypePreference.getValue();
            orientationType = OrientationType.valueOf(rawValue);
        } catch (IllegalArgumentException iae) {
            // Any string matching no OrientationType constant falls back to STANDARD_LANDSCAPE
            // rather than throwing.
            orientationType = OrientationType.STANDARD_LANDSCAPE;
        }
        return orientationType;
    }
    
    // Applies the preferences to the model
    private void applyPreferencesToModel() {
        // The model receives either a parsed type or the fallback, never an exception from a bad
        // string.
        model.setOrientationType(readOrientationType());
    }
    
    // Resets the preferences to default values
    private void resetToDefaults() {
        // setValue on the list writes shared preferences, so the flag must be up before
        // showModelInPreferences, or the handler would apply and save while the reset is half
        // done.
        resetting = true;
        model.resetToStandardValues();
        showModelInPreferences();
        preferenceManager.saveOrientationPreferences();
        resetting = false;
    }
    
    // Reloads the preferences from the model
    private void reloadPreferences() {
        loadModel();
        showModelInPreferences();
    }
    
    // Loads data from the stored model
    private void loadModel() {
        // This is a reference to the manager's instance, so a change to model is the same state
        // the manager saves.
        model = preferenceManager.orientationModel;
    }
    
    // Shows values from the model in the preferences
    private void showModelInPreferences() {
        // The string written here is the one readOrientationType later parses, so the two methods
        // must agree on the format.
        orientationTypePreference.setValue(model.getOrientationType()
                .toString());
    }
    
    ////////////
    // EVENTS //
    ////////////
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.orientation_preferences);
        
        // Retrieve preferences
        orientationTypePreference = (ListPreference) findPreference("orientation_type_preference");
        resetPreference = findPreference("orientation_preferences_reset");
        
        // Create reset preferences dialog
        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A null context means nothing is shown, but the click is still reported as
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
                                    // The reset is done before the toast, so the message follows
                                    // the reset and save.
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
        
        // This runs after the list and the reset entry are found, because showModelInPreferences
        // writes into the list.
        reloadPreferences();
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // A change is ignored after onDestroy, when preferenceManager is null, or while a reset is
        // in progress. The key is not consulted.
        if (preferenceManager != null && !resetting) {
            applyPreferencesToModel();
            preferenceManager.saveOrientationPreferences();
        }
    }
    
    ////////////
    // FIELDS //
    ////////////
    
    // Preferences
    private ListPreference orientationTypePreference;
    private Preference resetPreference;
    
    // Data from preferences
    private OrientationPreferenceModel model;
}
