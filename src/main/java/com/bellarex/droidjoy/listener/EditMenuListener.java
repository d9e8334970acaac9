package com.bellarex.droidjoy.listener;

/**
 * Receives the toggle, accept and cancel actions of gui.EditMenuComponent.
 */
public interface EditMenuListener {
	void onToggle(boolean toggleValue);

	void onAccept();

	void onCancel();
}
