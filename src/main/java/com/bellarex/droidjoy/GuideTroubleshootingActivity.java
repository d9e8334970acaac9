/*
 * Displays the static troubleshooting layout; onCreate only inflates activity_troubleshooting and
 * adds no other logic.
 */
package com.bellarex.droidjoy;

import android.app.Activity;
import android.os.Bundle;

public class GuideTroubleshootingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_troubleshooting);
	}
}
