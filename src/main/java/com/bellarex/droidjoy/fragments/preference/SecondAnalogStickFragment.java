/*
 * Binds the second analog stick's screen to the manager's secondAnalogStickModel and saves it
 * through saveSecondAnalogStickPreferences.
 */
package com.bellarex.droidjoy.fragments.preference;

import android.content.SharedPreferences;

public class SecondAnalogStickFragment extends AbstractAnalogStickFragment {
    
    /////////////
    // METHODS //
    /////////////
    
    // Resets the preferences to default values
    @Override
    protected void resetToDefaults() {
        resetting = true;
        model.resetToStandardValues();
        showModelInPreferences();
        // Runs after showModelInPreferences so the sliders redraw with the reset values, and stays
        // inside the resetting window so those writes are not saved one by one.
        refreshSeekBars();
        preferenceManager.saveSecondAnalogStickPreferences();
        resetting = false;
    }
    
    // Loads data from the stored model
    @Override
    protected void loadModel() {
        model = preferenceManager.secondAnalogStickModel;
    }
    
    ////////////
    // EVENTS //
    ////////////
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (preferenceManager != null && !resetting) {
            applyPreferencesToModel();
            preferenceManager.saveSecondAnalogStickPreferences();
        }
    }
}
