package com.bellarex.droidjoy.device;

import com.bellarex.droidjoy.enumeration.GamepadComponentType;

/**
 * Tracks one on-screen gamepad control and the value to report, counting overlapping presses so
 * that one release does not end a press that is still held.
 */
public class GamepadComponent {
    private GamepadComponentType type;
    private int count;
    private int initialCount;
    private int currentValue;
    private int pressedValue;
    private int releasedValue;
    private float maxScale;
    private float minScale;

    public GamepadComponent(GamepadComponentType type, int initialCount, int pressedValue, int releasedValue, float maxScale, float minScale) {
        this.type = type;
        this.count = initialCount;
        this.initialCount = initialCount;
        this.currentValue = pressedValue;
        this.pressedValue = pressedValue;
        this.releasedValue = releasedValue;
        this.maxScale = maxScale;
        this.minScale = minScale;
    }

    public GamepadComponentType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * The released value applies only once the count drops below 1. For example, from a count of
     * 0, two presses and one release leave a count of 1 and the pressed value.
     */
    public void release() {
        count--;
        if (count < 1) {
            currentValue = releasedValue;
        }
    }

    public void press() {
        count++;
        currentValue = pressedValue;
    }

    /**
     * Restores the starting count and the pressed value, the same state the constructor sets.
     */
    public void reset() {
        count = initialCount;
        currentValue = pressedValue;
    }
}
