/*
 * Settings screen for action button feedback. onCreate finds three checkboxes and fills them from
 * actionButtonModel on the PreferenceManager instance. The save button writes them back, calls
 * saveActionButtonPreferences and finishes with RESULT_OK. Leaving without tapping save changes
 * nothing and returns the default RESULT_CANCELED.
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
 * Settings for the action buttons.
 */
public class ActionButtonSettingsActivity extends Activity {

    private PreferenceManager preferences;
    private Button saveButton;
    private CheckBox vibrationOnDownBox, vibrationOnUpBox, touchAlgorithmBox;

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            preferences.actionButtonModel.setVibrateOnDown(vibrationOnDownBox.isChecked());
            preferences.actionButtonModel.setVibrateOnUp(vibrationOnUpBox.isChecked());
            preferences.actionButtonModel.setTouchOptimization(touchAlgorithmBox.isChecked());
            // All three setters run before this call, so the save sees the new value of every
            // checkbox.
            preferences.saveActionButtonPreferences();
            setResult(RESULT_OK);
            finish();
        }
    };

    private void loadSettings() {
        vibrationOnDownBox.setChecked(preferences.actionButtonModel.getVibrateOnDown());
        vibrationOnUpBox.setChecked(preferences.actionButtonModel.getVibrateOnUp());
        touchAlgorithmBox.setChecked(preferences.actionButtonModel.getTouchOptimization());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_button_settings);

        preferences = PreferenceManager.getInstance(this);

        // Get buttons
        saveButton = findViewById(R.id.btnSave);

        // Checkboxes
        vibrationOnDownBox = findViewById(R.id.cbActionButtonVibrationOnDown);
        vibrationOnUpBox = findViewById(R.id.cbActionButtonVibrationOnUp);
        touchAlgorithmBox = findViewById(R.id.cbActionButtonTouchAlgorithm);

        saveButton.setOnClickListener(saveClickListener);

        // Must follow the findViewById calls, because before them the checkbox fields are null.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the reference taken in onCreate. The save handler dereferences it, so that
        // handler must not run after this.
        preferences = null;
    }
}
