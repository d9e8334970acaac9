/*
 * Settings screen for menu button feedback, with two checkboxes: vibrate on release and vibrate on
 * press. onCreate loads them from menuButtonModel. Tapping save writes them back, saves the model
 * and finishes with RESULT_OK, while Back saves nothing.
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
 * Settings for the menu buttons.
 */
public class MenuButtonSettingsActivity extends Activity {

    private PreferenceManager preferences;
    private Button saveButton;
    private CheckBox vibrateOnUpBox, vibrateOnDownBox;

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            preferences.menuButtonModel.setVibrateOnUp(vibrateOnUpBox.isChecked());
            preferences.menuButtonModel.setVibrateOnDown(vibrateOnDownBox.isChecked());
            // Both setters come before the save call, so it sees the two new values.
            preferences.saveMenuButtonPreferences();
            setResult(RESULT_OK);
            finish();
        }
    };

    private void loadSettings() {
        vibrateOnUpBox.setChecked(preferences.menuButtonModel.getVibrateOnUp());
        vibrateOnDownBox.setChecked(preferences.menuButtonModel.getVibrateOnDown());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_button_settings);

        preferences = PreferenceManager.getInstance(this);

        // Get buttons
        saveButton = findViewById(R.id.btnSave);

        // Checkboxes
        vibrateOnUpBox = findViewById(R.id.cbMenuVibrateOnUp);
        vibrateOnDownBox = findViewById(R.id.cbMenuVibrateOnDown);

        saveButton.setOnClickListener(saveClickListener);

        // Needs the two findViewById results above; called earlier, it would reach null
        // checkboxes.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the reference taken in onCreate, which the save handler reads.
        preferences = null;
    }
}
