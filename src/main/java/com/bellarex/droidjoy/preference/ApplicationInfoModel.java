/*
 * Holds two application flags, for the server update notification and for the first opening. It
 * has no reset method, so both stay false until their setters run.
 */
package com.bellarex.droidjoy.preference;

public class ApplicationInfoModel {

    private boolean showServerUpdateNotification;
    private boolean wasOpenedForTheFirstTime;

    public boolean getShowServerUpdateNotification() {
        return showServerUpdateNotification;
    }

    public boolean getWasOpenedForTheFirstTime() {
        return wasOpenedForTheFirstTime;
    }

    public void setShowServerUpdateNotification(final boolean showServerUpdateNotification) {
        this.showServerUpdateNotification = showServerUpdateNotification;
    }

    public void setWasOpenedForTheFirstTime(final boolean wasOpenedForTheFirstTime) {
        this.wasOpenedForTheFirstTime = wasOpenedForTheFirstTime;
    }
}
