/*
 * Builds the settings screen from the preference headers resource and replaces the platform title
 * with an app bar. In onCreate the default title view is hidden first, then a toolbar layout is
 * inflated and inserted above the preference list and used as the support action bar with an up
 * arrow. Both view changes are wrapped in catches that ignore every exception, so the screen still
 * opens if the view hierarchy differs.
 */
package com.bellarex.droidjoy;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.design.widget.AppBarLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellarex.droidjoy.helper.ViewUtil;
import com.bellarex.droidjoy.patch.AppCompatPreferenceActivity;

import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatPreferenceActivity {

	/**
	 * This method hides the old PreferenceActivity title.
	 */
	private void hideDefaultTitle() {
		try {
			// Hide the original title
			View header = findViewById(android.R.id.title);
			if (header != null) {
				header.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// NOOP
		}
	}

	/**
	 * This method sets up this activity with a toolbar. Because this
	 * PreferenceActivity is changed to an AppCompat activity, we have so set up
	 * all AppCompat features.
	 */
	private void setUpToolbar() {
		try {
			final int padding = 5;
			ListView list = findViewById(android.R.id.list);
			// The padding of 5 gives 10 dp between list rows and, below, a 5 dp top margin on the
			// list.
			list.setDividerHeight(ViewUtil.dpToPx(this, padding * 2));
			// Assumes the list sits three levels below a LinearLayout; otherwise the catch
			// swallows the error and no toolbar is added.
			LinearLayout contentParent = (LinearLayout) list.getParent().getParent().getParent();

			AppBarLayout appBar = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.standard_toolbar, contentParent, false);
			// Index 0 puts the app bar above the existing content.
			contentParent.addView(appBar, 0);

			setSupportActionBar(findViewById(R.id.toolbar));

			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}

			LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) list.getLayoutParams();
			listParams.setMargins(listParams.leftMargin, ViewUtil.dpToPx(this, padding), listParams.rightMargin, listParams.bottomMargin);
		} catch (Exception e) {
			// NOOP
		}
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Any fragment named in the headers is accepted.
		return true;
	}

	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		loadHeadersFromResource(R.xml.preference_headers, target);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideDefaultTitle();
		setUpToolbar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home id comes from the up arrow enabled above.
		if (item.getItemId() == android.R.id.home)
			finish();

		return super.onOptionsItemSelected(item);
	}

}
