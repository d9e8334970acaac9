package com.bellarex.droidjoy.listener;

/**
 * Receives the save and delete clicks of gui.SaveMenuComponent.
 */
public interface MenuActionListener {
    void onSaveClicked();

    void onDeleteClicked();
}
