package com.bellarex.droidjoy.enumeration;

/**
 * Three input modes: touch, accelerometer, or both together.
 */
public enum InputMode {
    TOUCH,
    ACCELEROMETER,
    MIXED
}
