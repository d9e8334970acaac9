/*
 * Shows the troubleshooting layout and makes the toolbar inside it the support action bar.
 */
package com.bellarex.droidjoy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class TroubleshootingActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_troubleshooting);

		setSupportActionBar(findViewById(R.id.toolbar));
	}

}
