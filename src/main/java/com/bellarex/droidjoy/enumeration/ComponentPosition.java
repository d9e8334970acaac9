/*
 * Edges a dock panel or edit menu attaches to; XML attributes pick one by its index, so the order
 * matters.
 */
package com.bellarex.droidjoy.enumeration;

public enum ComponentPosition {
	LEFT,
	RIGHT,
	TOP,
	BOTTOM
}
