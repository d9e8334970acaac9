/*
 * Holds two flags, whether to show the please-update notice and a first-time indicator. Both start
 * false and have no logic beyond get and set.
 */
package com.bellarex.droidjoy.preference;

public class ShowPleaseUpdateModel {
    private boolean showPleaseUpdate;
    private boolean firstTimeIndicator;

    public boolean getFirstTimeIndicator() {
        return firstTimeIndicator;
    }

    public boolean getShowPleaseUpdate() {
        return showPleaseUpdate;
    }

    public void setFirstTimeIndicator(boolean value) {
        firstTimeIndicator = value;
    }

    public void setShowPleaseUpdate(boolean value) {
        showPleaseUpdate = value;
    }
}
