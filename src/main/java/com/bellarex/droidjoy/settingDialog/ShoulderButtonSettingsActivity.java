/*
 * Edits the shoulder button's two vibration flags, one for release and one for press, through the
 * shoulder button model held by the preference manager. onCreate inflates the layout, gets the
 * manager and views, attaches the save listener and then shows the stored flags in the check
 * boxes. Save copies the boxes back into the model, persists it and closes with an OK result.
 */
package com.bellarex.droidjoy.settingDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;

import com.bellarex.droidjoy.R;
import com.bellarex.droidjoy.preference.PreferenceManager;

public class ShoulderButtonSettingsActivity extends Activity {

	private Button saveButton;
	
	private CheckBox vibrateOnUpCheckBox;
	private CheckBox vibrateOnDownCheckBox;
	
	private PreferenceManager preferenceManager;
	
	private void loadSettings() {
		vibrateOnUpCheckBox.setChecked(preferenceManager.shoulderButtonModel.getVibrateOnUp());
		vibrateOnDownCheckBox.setChecked(preferenceManager.shoulderButtonModel.getVibrateOnDown());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sholder_button_settings);

		preferenceManager = PreferenceManager.getInstance(this);
		
		saveButton = findViewById(R.id.btnSave);
		vibrateOnUpCheckBox = findViewById(R.id.cbVibrateOnUp);
		vibrateOnDownCheckBox = findViewById(R.id.cbVibrateOnDown);
		
		saveButton.setOnClickListener(saveClickListener);
		
		// Runs last because it reads both check boxes and the manager, which are assigned only
		// above.
		loadSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		preferenceManager = null;
		
	}

	OnClickListener saveClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			preferenceManager.shoulderButtonModel.setVibrateOnUp(vibrateOnUpCheckBox.isChecked());
			preferenceManager.shoulderButtonModel.setVibrateOnDown(vibrateOnDownCheckBox.isChecked());
			preferenceManager.saveShoulderButtonPreferences();
			
			// Set before finish so the caller receives RESULT_OK; leaving by Back skips this and
			// yields the default canceled result.
			setResult(RESULT_OK);
			finish();
		}
	};
}
