package com.bellarex.droidjoy.preference;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps profile names in the list given to the constructor, which is stored without copying, so
 * the caller and this model change the same list. Adding skips a name already present by equals,
 * and getProfileNameList returns that same list.
 */
public class ProfileNamePreferenceModel {

    private final ArrayList<String> profileNameList;

    public ProfileNamePreferenceModel(final ArrayList<String> profileNameList) {
        this.profileNameList = profileNameList;
    }

    public void addNewProfileName(final String newProfileName) {
        if (isNotContainingProfileName(newProfileName)) {
            profileNameList.add(newProfileName);
        }
    }

    public List<String> getProfileNameList() {
        return profileNameList;
    }

    public boolean isNotContainingProfileName(final String profileName) {
        return !profileNameList.contains(profileName);
    }

    public void removeProfileName(final String profileNameToDelete) {
        // Removes only the first matching entry; a missing name leaves the list unchanged.
        profileNameList.remove(profileNameToDelete);
    }

}
