/*
 * Lets the user pick or create a gamepad profile and returns the choice to the calling activity as
 * a result Intent. One ListView lists the built-in template names followed by the saved profile
 * names. Tapping a saved profile returns it at once; tapping a template or the new-profile button
 * switches to a name-entry form. The profileType and templateName fields carry the choice between
 * these handlers until returnResult packs them into the Intent, and cancel resets them. The create
 * button accepts a name only if it is 1 to 15 characters long and does not match any listed name,
 * ignoring case.
 */
package com.bellarex.droidjoy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellarex.droidjoy.helper.ViewUtil;
import com.bellarex.droidjoy.enumeration.IntentMsg;
import com.bellarex.droidjoy.enumeration.ProfileType;
import com.bellarex.droidjoy.gui.ProfileAdapter;
import com.bellarex.droidjoy.preference.PreferenceManager;

import java.util.ArrayList;

public class CreateProfileActivity extends GamepadTemplates {

    //components
    private ListView profileListView;
    private ProfileAdapter<String> profileAdapter;
    private LinearLayout chooseTemplateLayout;
    private LinearLayout createNewLayout;
    private TextView hintHeading;
    private EditText profileNameEdit;
    private Button newProfileButton;
    private Button cancelButton;
    private Button createButton;

    /**
     * Stays NEW unless a row is tapped; the item listener sets TEMPLATE or OLD, and both the
     * new-profile and cancel handlers set it back to NEW.
     */
    private ProfileType profileType = ProfileType.NEW;
    /**
     * Holds the tapped template's display name; it is sent with every result and is empty unless a
     * template row was chosen.
     */
    private String templateName = "";


    /**
     * A row counts as a template when its text contains the templatePrefix string resource.
     * Templates open the name form so the user can name a copy of the template; any other row is
     * returned immediately as an OLD profile.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            String profileCandidateName = profileAdapter.getItem(position);
            if (profileCandidateName != null) {
                String templateString = getResources().getString(R.string.templatePrefix);
                profileType = profileCandidateName.contains(templateString) ? ProfileType.TEMPLATE : ProfileType.OLD;
                if (profileType == ProfileType.TEMPLATE) {
                    templateName = profileCandidateName;
                    setHintText(getResources().getString(R.string.customizeProfileTemplate));
                    showNewProfileForm();
                } else {
                    returnResult(profileCandidateName, profileType);
                }
            }
        }
    };

    private View.OnClickListener newProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setHintText(getResources().getString(R.string.createNewProfile));
            profileType = ProfileType.NEW;
            showNewProfileForm();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetProfileState();
            showTemplateChooser();
        }
    };

    /**
     * Checks the length first, then uniqueness, and shows a red snackbar on failure, so the form
     * stays open for another try.
     */
    private View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String profileName = profileNameEdit.getText().toString();

            if (isValidName(profileName)) {
                if (isNameUnique(profileName)) {
                    returnResult(profileName, profileType);
                } else {
                    ViewUtil.showSnackbar(CreateProfileActivity.this, getString(R.string.profileAlreadyExists), ContextCompat.getColor(CreateProfileActivity.this, com.bellarex.droidjoy.R.color.colorRed));
                }
            } else {
                ViewUtil.showSnackbar(CreateProfileActivity.this, getString(R.string.enterValidProfileName), ContextCompat.getColor(CreateProfileActivity.this, com.bellarex.droidjoy.R.color.colorRed));
            }
        }
    };

    /**
     * Puts type, name and template name into the result under the IntentMsg keys, then finishes,
     * so the caller receives RESULT_OK with all three extras.
     */
    private void returnResult(String profileName, ProfileType profileType) {
        //return the chosen profile name and whether a previously used profile or a profile template was chosen
        Intent returnIntent = new Intent();
        returnIntent.putExtra(IntentMsg.PROFILE_TYPE.toString(), profileType);
        returnIntent.putExtra(IntentMsg.PROFILE_NAME.toString(), profileName);
        returnIntent.putExtra(IntentMsg.TEMPLATE_NAME.toString(), templateName);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Templates are added before saved profiles, so the uniqueness check also blocks naming a
     * profile after a template.
     */
    private void loadTemplateNames() {
        profileAdapter.add(getResources().getString(R.string.standardTemplate));
        profileAdapter.add(getResources().getString(R.string.shooterTemplate));
        profileAdapter.add(getResources().getString(R.string.jumpTemplate));
        profileAdapter.add(getResources().getString(R.string.racingTemplate));
    }

    private void setHintText(String text) {
        hintHeading.setText(text);
    }

    private void loadProfileNames() {
        PreferenceManager preferences = PreferenceManager.getInstance(getApplicationContext());
        profileAdapter.addAll(preferences.profileNameModel.getProfileNameList());
    }

    /**
     * For example, "" fails, a 15-character name passes, and a 16-character name fails.
     */
    private boolean isValidName(String profileName) {
        return (!profileName.isEmpty() && profileName.length() <= 15);
    }

    private void showNewProfileForm() {
        chooseTemplateLayout.setVisibility(View.GONE);
        createNewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Scans every adapter row with both sides lowercased, so "Racer" is rejected when "racer" is
     * already listed.
     */
    private boolean isNameUnique(String profileName) {
        for (int i = 0; i < profileAdapter.getCount(); i++) {
            String item = profileAdapter.itemAt(i);
            if (profileName.toLowerCase().equals(item.toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    private void showTemplateChooser() {
        createNewLayout.setVisibility(View.GONE);
        chooseTemplateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the template choice so that a later create from the new-profile form is not returned
     * with a stale template name.
     */
    private void resetProfileState() {
        profileType = ProfileType.NEW;
        templateName = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.bellarex.droidjoy.R.layout.activity_create_profile);
        // Keeps the window open when the user touches outside it, so the only ways out are picking
        // a row or creating a profile.
        this.setFinishOnTouchOutside(false);

        profileListView = findViewById(com.bellarex.droidjoy.R.id.profileListView);
        // The adapter starts empty and is filled only by the two loaders below, before the user
        // can interact with the list.
        profileAdapter = new ProfileAdapter<String>(this, R.layout.profile_row, new ArrayList<String>());
        profileListView.setAdapter(profileAdapter);
        profileListView.setOnItemClickListener(itemClickListener);

        //input components
        chooseTemplateLayout = findViewById(R.id.chooseTemplateLayout);
        createNewLayout = findViewById(R.id.createNewLayout);
        hintHeading = findViewById(R.id.textViewProfileHintHeading);
        profileNameEdit = findViewById(R.id.editTextProfileName);
        newProfileButton = findViewById(R.id.btnNewProfile);
        newProfileButton.setOnClickListener(newProfileClickListener);
        cancelButton = findViewById(R.id.btnNewProfileCancel);
        cancelButton.setOnClickListener(cancelClickListener);
        createButton = findViewById(R.id.btnNewProfileCreate);
        createButton.setOnClickListener(createClickListener);

        loadTemplateNames();
        loadProfileNames();
        initTemplates();
    }
}
