/*
 * Holds three switches for an action button: touch optimization, vibration on press and vibration
 * on release. All start false until set; resetToStandardValues turns press vibration and touch
 * optimization on and release vibration off.
 */
package com.bellarex.droidjoy.preference;

public class ActionButtonModel {

    private boolean touchOptimization;
    private boolean vibrateOnDown;
    private boolean vibrateOnUp;

    public boolean getTouchOptimization() {
        return touchOptimization;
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
        setTouchOptimization(true);
    }

    public void setTouchOptimization(final boolean touchOptimization) {
        this.touchOptimization = touchOptimization;
    }

    public void setVibrateOnDown(final boolean vibrateOnDown) {
        this.vibrateOnDown = vibrateOnDown;
    }

    public void setVibrateOnUp(final boolean vibrateOnUp) {
        this.vibrateOnUp = vibrateOnUp;
    }
}
