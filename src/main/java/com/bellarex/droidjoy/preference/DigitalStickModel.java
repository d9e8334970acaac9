/*
 * Holds four digital stick flags: vibration on press, vibration on release, eight-axis mode and a
 * touch algorithm switch. All four are false until set, with no logic beyond get and set.
 */
package com.bellarex.droidjoy.preference;

public class DigitalStickModel {
    private boolean vibrateOnDown;
    private boolean vibrateOnUp;
    private boolean eightAxis;
    private boolean activeTouchAlgorithm;

    public boolean getEightAxis() {
        return eightAxis;
    }

    /**
     * Reads the activeTouchAlgorithm field, although the accessor name leaves out "active".
     */
    public boolean getTouchAlgorithm() {
        return activeTouchAlgorithm;
    }

    public boolean getVibrationOnDown() {
        return vibrateOnDown;
    }

    public boolean getVibrationOnUp() {
        return vibrateOnUp;
    }

    public void setEightAxis(boolean value) {
        eightAxis = value;
    }

    public void setTouchAlgorithm(boolean value) {
        activeTouchAlgorithm = value;
    }

    public void setVibrationOnDown(boolean value) {
        vibrateOnDown = value;
    }

    public void setVibrationOnUp(boolean value) {
        vibrateOnUp = value;
    }
}
