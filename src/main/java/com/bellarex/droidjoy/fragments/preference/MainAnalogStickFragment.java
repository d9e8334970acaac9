package com.bellarex.droidjoy.fragments.preference;

import android.content.SharedPreferences;

/**
 * Main stick screen. Only the model source and the save call differ from the base class.
 */
public class MainAnalogStickFragment extends AbstractAnalogStickFragment {
    
    /////////////
    // METHODS //
    /////////////
    
    // Resets the preferences to default values
    @Override
    protected void resetToDefaults() {
        resetting = true;
        model.resetToStandardValues();
        showModelInPreferences();
        // Runs after showModelInPreferences so the bars display the reset values.
        refreshSeekBars();
        preferenceManager.saveMainAnalogStickPreferences();
        resetting = false;
    }
    
    // Loads data from the stored model
    @Override
    protected void loadModel() {
        model = preferenceManager.mainAnalogStickModel;
    }
    
    ////////////
    // EVENTS //
    ////////////
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (preferenceManager != null && !resetting) {
            applyPreferencesToModel();
            preferenceManager.saveMainAnalogStickPreferences();
        }
    }
}
