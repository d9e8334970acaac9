package com.bellarex.droidjoy.enumeration;

/**
 * Four action-button layouts, listed from six buttons down to one.
 */
public enum ActionButtonLayoutType {
    SIX_BUTTON_LAYOUT,
    FOUR_BUTTONS_LAYOUT,
    TWO_BUTTONS_LAYOUT,
    ONE_BUTTON_LAYOUT
}
