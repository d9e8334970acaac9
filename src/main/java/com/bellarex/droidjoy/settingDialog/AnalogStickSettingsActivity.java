/*
 * Settings screen for the two analog sticks, each with a vibration flag and an
 * auto-return-to-center flag. onCreate loads the four checkboxes from mainAnalogStickModel and
 * secondAnalogStickModel. The save button writes all four back, saves both models and finishes
 * with RESULT_OK. Leaving with Back leaves both models untouched.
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
 * Settings for the analog sticks.
 */
public class AnalogStickSettingsActivity extends Activity {

    private PreferenceManager preferences;
    private Button saveButton;

    /**
     * The left boxes belong to the main stick model and the right boxes to the second one. Keep
     * this pairing the same in loadSettings and in the save handler.
     */
    private CheckBox vibrationLeftBox,
            vibrationRightBox,
            returnToCenterLeftBox,
            returnToCenterRightBox;

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            preferences.mainAnalogStickModel.setVibration(vibrationLeftBox.isChecked());
            preferences.secondAnalogStickModel.setVibration(vibrationRightBox.isChecked());
            preferences.mainAnalogStickModel.setAutoReturnToCenter(returnToCenterLeftBox.isChecked());
            preferences.secondAnalogStickModel.setAutoReturnToCenter(returnToCenterRightBox.isChecked());
            // Both sticks are saved on every tap, even when only one side's boxes changed.
            preferences.saveMainAnalogStickPreferences();
            preferences.saveSecondAnalogStickPreferences();

            setResult(RESULT_OK);
            finish();
        }
    };

    private void loadSettings() {
        vibrationLeftBox.setChecked(preferences.mainAnalogStickModel.getVibration());
        vibrationRightBox.setChecked(preferences.secondAnalogStickModel.getVibration());
        returnToCenterLeftBox.setChecked(preferences.mainAnalogStickModel.getAutoReturnToCenter());
        returnToCenterRightBox.setChecked(preferences.secondAnalogStickModel.getAutoReturnToCenter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analog_stick_settings);

        preferences = PreferenceManager.getInstance(this);

        // Get buttons
        saveButton = findViewById(R.id.btnSave);

        // Checkboxes
        vibrationLeftBox = findViewById(R.id.cbVibrationLeft);
        vibrationRightBox = findViewById(R.id.cbVibrationRight);

        returnToCenterLeftBox = findViewById(R.id.cbReturnToCenterLeft);
        returnToCenterRightBox = findViewById(R.id.cbReturnToCenterRight);

        saveButton.setOnClickListener(saveClickListener);

        // Runs after all four checkboxes are found; earlier, setChecked would be called on null.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        preferences = null;
    }
}
