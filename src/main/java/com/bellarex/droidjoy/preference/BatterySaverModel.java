/*
 * Holds a single battery-saver flag, which starts off as a Java boolean default and is set off
 * again by a reset.
 */
package com.bellarex.droidjoy.preference;

public class BatterySaverModel {
    private boolean batterySaverOn;

    public boolean getBatterySaverOn() {
        return batterySaverOn;
    }

    public void resetToStandardValues() {
        setBatterySaverOn(false);
    }

    public void setBatterySaverOn(boolean batterySaverOn) {
        this.batterySaverOn = batterySaverOn;
    }
}
