package com.bellarex.droidjoy.enumeration;

/**
 * Two joystick kinds: the main joystick and the second one.
 */
public enum JoystickType {
    MAIN_JOYSTICK,
    SECOND_JOYSTICK
}
