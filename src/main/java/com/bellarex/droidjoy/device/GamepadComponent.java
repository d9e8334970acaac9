package com.bellarex.droidjoy.device;

import com.bellarex.droidjoy.enumeration.GamepadComponentType;

/**
 * Tracks one on-screen gamepad control and the icon to show, counting overlapping presses so
 * that one release does not end a press that is still held.
 */
public class GamepadComponent {
    private GamepadComponentType type;
    private int count;
    private int initialCount;
    private int iconResId;
    private int pressedIconResId;
    private int releasedIconResId;
    private float maxScale;
    private float minScale;

    public GamepadComponent(GamepadComponentType type, int initialCount, int pressedIconResId, int releasedIconResId, float maxScale, float minScale) {
        this.type = type;
        this.count = initialCount;
        this.initialCount = initialCount;
        this.iconResId = pressedIconResId;
        this.pressedIconResId = pressedIconResId;
        this.releasedIconResId = releasedIconResId;
        this.maxScale = maxScale;
        this.minScale = minScale;
    }

    public GamepadComponentType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getIconResId() {
        return iconResId;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * The released icon applies only once the count drops below 1. For example, from a count of
     * 0, two presses and one release leave a count of 1 and the pressed icon.
     */
    public void release() {
        count--;
        if (count < 1) {
            iconResId = releasedIconResId;
        }
    }

    public void press() {
        count++;
        iconResId = pressedIconResId;
    }

    /**
     * Restores the starting count and the pressed icon, the same state the constructor sets.
     */
    public void reset() {
        count = initialCount;
        iconResId = pressedIconResId;
    }
}
