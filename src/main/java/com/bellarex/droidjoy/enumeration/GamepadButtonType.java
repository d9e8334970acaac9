package com.bellarex.droidjoy.enumeration;

/**
 * Eight gamepad button kinds. Each name also appears in GamepadComponentType.
 */
public enum GamepadButtonType {
    START_BUTTON,
    MENU_BUTTON,
    TRIGGER_BUTTON_LEFT,
    TRIGGER_BUTTON_RIGHT,
    SHOULDER_BUTTON_RIGHT,
    SHOULDER_BUTTON_LEFT,
    SOFTWARE_VOLUME_BUTTON_LEFT,
    SOFTWARE_VOLUME_BUTTON_RIGHT
}
