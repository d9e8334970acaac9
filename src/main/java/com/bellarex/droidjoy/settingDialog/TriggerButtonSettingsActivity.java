/*
 * Shows and saves the trigger button's vibrate-on-up and vibrate-on-down flags, kept in the
 * preference manager's trigger button model. The model is read into the check boxes once the views
 * are found, and written back only when save is clicked. Save then persists the model and closes
 * this screen with an OK result; closing any other way changes nothing.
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

public class TriggerButtonSettingsActivity extends Activity {

	private Button saveButton;
	
	private CheckBox vibrateOnUpCheckBox;
	private CheckBox vibrateOnDownCheckBox;
	
	private PreferenceManager preferenceManager;
	
	private void loadSettings() {
		vibrateOnUpCheckBox.setChecked(preferenceManager.triggerButtonModel.getVibrateOnUp());
		vibrateOnDownCheckBox.setChecked(preferenceManager.triggerButtonModel.getVibrateOnDown());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trigger_button_settings);
		
		preferenceManager = PreferenceManager.getInstance(this);

		saveButton = findViewById(R.id.btnSave);
		vibrateOnUpCheckBox = findViewById(R.id.cbTriggerVibrateOnUp);
		vibrateOnDownCheckBox = findViewById(R.id.cbTriggerVibrateOnDown);
		
		saveButton.setOnClickListener(saveClickListener);
		
		// Loading happens after the findViewById calls, since it writes straight into those two
		// check boxes.
		loadSettings();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		preferenceManager = null;
	}

	/**
	 * Built as a field when the activity is constructed, before onCreate; it touches the manager
	 * and views only when clicked.
	 */
	OnClickListener saveClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			preferenceManager.triggerButtonModel.setVibrateOnUp(vibrateOnUpCheckBox.isChecked());
			preferenceManager.triggerButtonModel.setVibrateOnDown(vibrateOnDownCheckBox.isChecked());
			// Both model setters run first, so the stored values match the boxes as they stand at
			// the moment of the click.
			preferenceManager.saveTriggerButtonPreferences();
			
			setResult(RESULT_OK);
			finish();
		}
	};

}
