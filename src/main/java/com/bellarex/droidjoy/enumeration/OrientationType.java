package com.bellarex.droidjoy.enumeration;

/**
 * Two landscape orientations: standard and reverse.
 */
public enum OrientationType {
    STANDARD_LANDSCAPE,
    REVERSE_LANDSCAPE
}
