package com.bellarex.droidjoy.enumeration;

/**
 * Two customize states: an item is being edited, or nothing is.
 */
public enum CustomizeAction {
    EDITING,
    IDLE
}
