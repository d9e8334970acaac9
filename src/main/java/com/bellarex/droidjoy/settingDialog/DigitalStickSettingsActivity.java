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

    private CheckBox vibrationOnDownBox,
            vibrationOnUpBox,
            eightAxisBox,
            touchAlgorithmBox;

    /**
     * Writes all four checkboxes into the digital stick settings, then reports RESULT_OK. Leaving
     * with Back writes nothing and reports RESULT_CANCELED.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            preferences.digitalStickSettings.setVibrationOnDown(vibrationOnDownBox.isChecked());
            preferences.digitalStickSettings.setVibrationOnUp(vibrationOnUpBox.isChecked());
            preferences.digitalStickSettings.setEightAxis(eightAxisBox.isChecked());
            preferences.digitalStickSettings.setTouchAlgorithm(touchAlgorithmBox.isChecked());
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Needs every checkbox to be looked up before it runs, otherwise setChecked hits null.
     */
    private void loadSettings() {
        vibrationOnDownBox.setChecked(preferences.digitalStickSettings.getVibrationOnDown());
        vibrationOnUpBox.setChecked(preferences.digitalStickSettings.getVibrationOnUp());
        eightAxisBox.setChecked(preferences.digitalStickSettings.getEightAxis());
        touchAlgorithmBox.setChecked(preferences.digitalStickSettings.getTouchAlgorithm());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_stick_settings);

        preferences = PreferenceManager.getInstance(this);

        // Get buttons
        saveButton = (Button) findViewById(R.id.btnSave);

        // Checkboxes
        vibrationOnDownBox = (CheckBox) findViewById(R.id.cbVibrationOnDown);
        vibrationOnUpBox = (CheckBox) findViewById(R.id.cbVibrationOnUp);
        eightAxisBox = (CheckBox) findViewById(R.id.cbEightAxis);
        touchAlgorithmBox = (CheckBox) findViewById(R.id.cbTouchAlgorithm);

        saveButton.setOnClickListener(saveClickListener);

        // Runs last, after all four checkboxes have been found.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops this activity's reference; the save handler must not run after this point.
        preferences = null;
    }
}
