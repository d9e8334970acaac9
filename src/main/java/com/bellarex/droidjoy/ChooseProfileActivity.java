package com.bellarex.droidjoy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellarex.droidjoy.enumeration.IntentMsg;
import com.bellarex.droidjoy.gui.ProfileAdapter;
import com.bellarex.droidjoy.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Lists the templates and then the saved profiles. A tap returns the row's text as
 * SELECTED_PROFILE with RESULT_OK; back leaves RESULT_CANCELED.
 */
public class ChooseProfileActivity extends GamepadTemplates {

    private ProfileAdapter<String> profileAdapter;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra(IntentMsg.SELECTED_PROFILE.toString(), profileAdapter.getItem(position));
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_profile);
        // A touch outside the window does not close the activity.
        this.setFinishOnTouchOutside(false);

        ListView profileListView = findViewById(R.id.profileListView);
        profileAdapter = new ProfileAdapter<String>(this, R.layout.profile_row, new ArrayList<String>());
        profileListView.setAdapter(profileAdapter);
        profileListView.setOnItemClickListener(itemClickListener);

        // Templates head the list, above the stored profile names.
        profileAdapter.add(getResources().getString(R.string.standardTemplate));
        profileAdapter.add(getResources().getString(R.string.shooterTemplate));
        profileAdapter.add(getResources().getString(R.string.jumpTemplate));
        profileAdapter.add(getResources().getString(R.string.racingTemplate));
        profileAdapter.addAll(PreferenceManager.getInstance(getApplicationContext()).profileNameModel.getProfileNameList());
        // The gamepad builds a chosen template from the static map this fills.
        initTemplates();
    }
}
