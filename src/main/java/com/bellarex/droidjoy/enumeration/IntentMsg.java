package com.bellarex.droidjoy.enumeration;

/**
 * Thirteen constants used as names for values passed between screens about servers and profiles.
 */
public enum  IntentMsg {
    SERVER_ADDRESS,
    NEW_SERVER_OBJECT,
    CONNECTION_TYPE,
    FOUND_SERVERS,
    PROFILE_NAME,
    TEMPLATE_NAME,
    PROFILE_TYPE,
    SELECTED_PROFILE,
    SHOW_SAVE_DIALOG,
    SERVER_NAME,
    SERVER_ID,
    SERVER_LIST_INDEX,
    DELETE_SERVER_INFO
}
