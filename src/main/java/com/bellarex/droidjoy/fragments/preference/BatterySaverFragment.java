/*
 * Shows a battery-saver check box and a reset entry, and keeps them in step with a
 * BatterySaverModel held by the inherited preferenceManager. On creation it loads the preference
 * XML, finds both entries and copies the model's flag into the check box. Each preference change
 * copies the check box back into the model and saves, unless a reset is under way. A confirmed
 * reset restores the model's standard values, refreshes the box and saves once.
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
import com.bellarex.droidjoy.preference.BatterySaverModel;

public class BatterySaverFragment extends BasePreferenceFragment {

    private BatterySaverModel batterySaverModel;
    private CheckBoxPreference batterySaverCheckBox;
    private Preference resetPreference;

    private void storeCheckBoxState() {
        batterySaverModel.setBatterySaverOn(batterySaverCheckBox.isChecked());
    }

    /**
     * The resetting flag stays set while refreshCheckBox changes the box, so
     * onSharedPreferenceChanged skips its copy and save; this method saves once itself before
     * clearing the flag.
     */
    private void resetToDefaults() {
        resetting = true;
        batterySaverModel.resetToStandardValues();
        refreshCheckBox();
        preferenceManager.saveBatterySaverPreferences();
        resetting = false;
    }

    private void initialiseSettings() {
        /*
         * Takes the model from the preferences host and syncs the check box with it
         */
        fetchBatterySaverModel();
        refreshCheckBox();
    }

    /**
     * Keeps a reference to the manager's own model object, so changes made here are the ones the
     * manager saves.
     */
    private void fetchBatterySaverModel() {
        batterySaverModel = preferenceManager.batterySaverModel;
    }

    private void refreshCheckBox() {
        batterySaverCheckBox.setChecked(batterySaverModel.getBatterySaverOn());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.battery_saver_preferences);

        // These keys must match the XML loaded above; a missing key gives null, and an entry that
        // is not a check box fails the cast.
        batterySaverCheckBox = (CheckBoxPreference) findPreference("battery_saver_on_preference");
        resetPreference = findPreference("battery_saver_preferences_reset");
        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Without a context no dialog appears, yet the click is still reported as handled.
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.resetSettings));
                    builder.setMessage(context.getString(R.string.resetSettingsHint))
                            .setCancelable(true)
                            .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    resetToDefaults();
                                    Toast.makeText(context, R.string.successfullyReset, Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return true;
            }
        });

        // Runs last because refreshCheckBox needs the batterySaverCheckBox found above.
        initialiseSettings();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (preferenceManager != null && !resetting) {
            storeCheckBoxState();
            preferenceManager.saveBatterySaverPreferences();
        }
    }
}
