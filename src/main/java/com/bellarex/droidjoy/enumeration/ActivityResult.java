package com.bellarex.droidjoy.enumeration;

/**
 * Fifteen constants naming activity results and settings screens. Their names and ordinals are all
 * that is defined here.
 */
public enum ActivityResult {
    CONNECT_TO_SERVER,
    CUSTOMIZE_JOYSTICK,
    CHOOSE_SERVER,
    DELETE_SERVER,
    CHOOSE_PROFILE,
    GAMEPAD_RESULT,
    SETTINGS_RESULT,
    SHOULDER_BUTTON_SETTINGS,
    ANALOG_STICK_SETTINGS,
    DIGITAL_STICK_SETTINGS,
    ACTION_BUTTONS_SETTINGS,
    MENU_BUTTONS_SETTINGS,
    TRIGGER_BUTTONS_SETTINGS,
    VOLUME_BUTTONS_SETTINGS,
    CONNECTION_SETTINGS
}
