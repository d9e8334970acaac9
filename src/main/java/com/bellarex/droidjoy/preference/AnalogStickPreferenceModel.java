/*
 * Holds analog stick settings: the input mode, recentering, per-axis inversion, per-axis flags for
 * touch and accelerometer input, accelerometer sensitivity and threshold, and vibration. Values
 * change only through the setters, and resetToStandardValues writes one fixed set of defaults
 * through them.
 */
package com.bellarex.droidjoy.preference;

import com.bellarex.droidjoy.enumeration.InputMode;

public class AnalogStickPreferenceModel {

    /**
     * An int with no range check in the setter; the default is 3.
     */
    private int accelSensitivity;
    /**
     * A float with no range check in the setter; the default is 2.5.
     */
    private float accelThresholdValue;
    private boolean autoReturnToCenter;
    /**
     * Null until resetToStandardValues or setInputMode runs, while every boolean starts false.
     */
    private InputMode inputMode;
    private boolean processAccelX;
    private boolean processAccelY;
    private boolean processTouchX;
    private boolean processTouchY;
    private boolean vibration;
    private boolean xAxisInverted;
    private boolean yAxisInverted;

    public int getAccelSensitivity() {
        return accelSensitivity;
    }

    public float getAccelThresholdValue() {
        return accelThresholdValue;
    }

    public boolean getAutoReturnToCenter() {
        return autoReturnToCenter;
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    public boolean getVibration() {
        return vibration;
    }

    public boolean isProcessAccelX() {
        return processAccelX;
    }

    public boolean isProcessAccelY() {
        return processAccelY;
    }

    public boolean isProcessTouchX() {
        return processTouchX;
    }

    public boolean isProcessTouchY() {
        return processTouchY;
    }

    public boolean isXAxisInverted() {
        return xAxisInverted;
    }

    public boolean isYAxisInverted() {
        return yAxisInverted;
    }

    /**
     * Defaults: touch input mode, recentering on, neither axis inverted, all four touch and
     * accelerometer axis flags on, sensitivity 3, threshold 2.5F and vibration off.
     */
    public void resetToStandardValues() {
        setInputMode(InputMode.TOUCH);
        setAutoReturnToCenter(true);
        setXAxisInverted(false);
        setYAxisInverted(false);
        setProcessTouchX(true);
        setProcessTouchY(true);
        setProcessAccelX(true);
        setProcessAccelY(true);
        setAccelSensitivity(3);
        setAccelThresholdValue(2.5F);
        setVibration(false);
    }

    public void setAccelSensitivity(final int accelSensitivity) {
        this.accelSensitivity = accelSensitivity;
    }

    public void setAccelThresholdValue(final float accelThresholdValue) {
        this.accelThresholdValue = accelThresholdValue;
    }

    public void setAutoReturnToCenter(final boolean autoReturnToCenter) {
        this.autoReturnToCenter = autoReturnToCenter;
    }

    public void setInputMode(final InputMode inputMode) {
        this.inputMode = inputMode;
    }

    public void setProcessAccelX(final boolean processAccelX) {
        this.processAccelX = processAccelX;
    }

    public void setProcessAccelY(final boolean processAccelY) {
        this.processAccelY = processAccelY;
    }

    public void setProcessTouchX(final boolean processTouchX) {
        this.processTouchX = processTouchX;
    }

    public void setProcessTouchY(final boolean processTouchY) {
        this.processTouchY = processTouchY;
    }

    public void setVibration(final boolean vibration) {
        this.vibration = vibration;
    }

    public void setXAxisInverted(final boolean xAxisInverted) {
        this.xAxisInverted = xAxisInverted;
    }

    public void setYAxisInverted(final boolean yAxisInverted) {
        this.yAxisInverted = yAxisInverted;
    }

}
