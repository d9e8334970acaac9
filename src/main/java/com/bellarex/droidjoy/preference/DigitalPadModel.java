/*
 * Holds digital pad switches for eight-direction input and for vibration on press and on release.
 * All start false; resetToStandardValues turns eight directions and press vibration on and release
 * vibration off.
 */
package com.bellarex.droidjoy.preference;

public class DigitalPadModel {

    private boolean eightDirections;
    private boolean vibrateOnDown;
    private boolean vibrateOnUp;

    public boolean getEightDirections() {
        return eightDirections;
    }

    public boolean getVibrateOnDown() {
        return vibrateOnDown;
    }

    public boolean getVibrateOnUp() {
        return vibrateOnUp;
    }

    public void resetToStandardValues() {
        setVibrateOnDown(true);
        setVibrateOnUp(false);
        setEightDirections(true);
    }

    public void setEightDirections(final boolean eightDirections) {
        this.eightDirections = eightDirections;
    }

    public void setVibrateOnDown(final boolean vibrateOnDown) {
        this.vibrateOnDown = vibrateOnDown;
    }

    public void setVibrateOnUp(final boolean vibrateOnUp) {
        this.vibrateOnUp = vibrateOnUp;
    }

}
