package com.bellarex.droidjoy.enumeration;

/**
 * Fifteen component kinds: two joysticks, a POV, four action-button sets, and the eight names from
 * GamepadButtonType.
 */
public enum GamepadComponentType {
    JOYSTICK_MAIN,
    JOYSTICK_SECOND,
    POV,
    ACTION_BUTTONS_SIX,
    ACTION_BUTTONS_FOUR,
    ACTION_BUTTONS_TWO,
    ACTION_BUTTONS_ONE,
    START_BUTTON,
    MENU_BUTTON,
    TRIGGER_BUTTON_LEFT,
    TRIGGER_BUTTON_RIGHT,
    SHOULDER_BUTTON_RIGHT,
    SHOULDER_BUTTON_LEFT,
    SOFTWARE_VOLUME_BUTTON_LEFT,
    SOFTWARE_VOLUME_BUTTON_RIGHT
}
