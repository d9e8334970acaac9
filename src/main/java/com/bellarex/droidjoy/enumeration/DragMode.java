package com.bellarex.droidjoy.enumeration;

/**
 * Two drag modes: free placement or placement on a grid.
 */
public enum DragMode {
    FREE_MODE,
    GRID_MODE
}
