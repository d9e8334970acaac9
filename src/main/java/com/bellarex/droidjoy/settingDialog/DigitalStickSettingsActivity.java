/*
 * Settings screen for the digital stick, with three checkboxes: vibration on press, vibration on
 * release and eight directions. They are filled from digitalPadModel on the PreferenceManager
 * instance and written back only by the save button.
 */
package com.bellarex.droidjoy.settingDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.preference.PreferenceManager;

/**
 * Settings for the digital stick.
 */
public class DigitalStickSettingsActivity extends Activity {

    private PreferenceManager preferences;
    private Button saveButton;

    /**
     * Each box pairs with one model flag in both loadSettings and the save handler; eightAxisBox
     * maps to the eight-directions flag.
     */
    private CheckBox vibrationOnDownBox,
            vibrationOnUpBox,
            eightAxisBox;

    /**
     * Writes the three checkboxes into the digital pad model and saves it, then reports
     * RESULT_OK. Leaving with Back writes nothing and reports RESULT_CANCELED.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            preferences.digitalPadModel.setVibrateOnDown(vibrationOnDownBox.isChecked());
            preferences.digitalPadModel.setVibrateOnUp(vibrationOnUpBox.isChecked());
            preferences.digitalPadModel.setEightDirections(eightAxisBox.isChecked());
            // Called after all three setters, so the stored model holds every new value.
            preferences.saveDigitalPadPreferences();
            setResult(RESULT_OK);
            finish();
        }
    };

    private void loadSettings() {
        vibrationOnDownBox.setChecked(preferences.digitalPadModel.getVibrateOnDown());
        vibrationOnUpBox.setChecked(preferences.digitalPadModel.getVibrateOnUp());
        eightAxisBox.setChecked(preferences.digitalPadModel.getEightDirections());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_stick_settings);

        // Must be set before loadSettings, which reads digitalPadModel through it.
        preferences = PreferenceManager.getInstance(this);

        // Get buttons
        saveButton = findViewById(R.id.btnSave);

        // Checkboxes
        vibrationOnDownBox = findViewById(R.id.cbVibrationOnDown);
        vibrationOnUpBox = findViewById(R.id.cbVibrationOnUp);
        eightAxisBox = findViewById(R.id.cbEightAxis);

        saveButton.setOnClickListener(saveClickListener);

        // Runs last, after all three checkboxes have been found.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared once the activity is destroyed. The save handler dereferences it, so that
        // handler must not run afterward.
        preferences = null;
    }
}
