/*
 * Holds four per-stick flags, vibration and return to center for the left and right stick, as
 * getter and setter pairs with no checks or storage. All four start false, the Java default for
 * boolean fields.
 */
package com.bellarex.droidjoy.preference;

public class AnalogStickModel {
    private boolean vibrationLeft;
    private boolean vibrationRight;
    private boolean returnToCenterLeft;
    private boolean returnToCenterRight;

    public boolean getReturnToCenterLeft() {
        return returnToCenterLeft;
    }

    public boolean getReturnToCenterRight() {
        return returnToCenterRight;
    }

    public boolean getVibrationLeft() {
        return vibrationLeft;
    }

    public boolean getVibrationRight() {
        return vibrationRight;
    }

    public void setReturnToCenterLeft(boolean val) {
        returnToCenterLeft = val;
    }

    public void setReturnToCenterRight(boolean val) {
        returnToCenterRight = val;
    }

    public void setVibrationLeft(boolean val) {
        vibrationLeft = val;
    }

    public void setVibrationRight(boolean val) {
        vibrationRight = val;
    }
}
