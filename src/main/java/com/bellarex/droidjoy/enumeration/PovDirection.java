package com.bellarex.droidjoy.enumeration;

/**
 * The four straight directions come first, then the four diagonals, so ordinals 0 to 3 are
 * straight and 4 to 7 are diagonal.
 */
public enum PovDirection {
    UP,
    RIGHT,
    DOWN,
    LEFT,
    UP_RIGHT,
    DOWN_RIGHT,
    DOWN_LEFT,
    UP_LEFT
}
