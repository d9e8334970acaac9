/*
 * Names the two kinds of edit gesture, dragging and scaling.
 */
package com.bellarex.droidjoy.enumeration;

public enum DragScaleAction {
	DRAGGING,
	SCALING
}
