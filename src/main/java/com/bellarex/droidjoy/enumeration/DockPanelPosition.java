package com.bellarex.droidjoy.enumeration;

/**
 * Four docking sides for a panel: left, right, top and bottom.
 */
public enum DockPanelPosition {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
