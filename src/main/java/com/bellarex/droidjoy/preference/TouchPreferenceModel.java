/*
 * Holds the drag touch mode switch, false both before and after resetToStandardValues.
 */
package com.bellarex.droidjoy.preference;

public class TouchPreferenceModel {

    private boolean dragTouchMode;

    public boolean getDragTouchMode() {
        return dragTouchMode;
    }

    public void resetToStandardValues() {
        setDragTouchMode(false);
    }

    public void setDragTouchMode(final boolean dragTouchMode) {
        this.dragTouchMode = dragTouchMode;
    }
}
