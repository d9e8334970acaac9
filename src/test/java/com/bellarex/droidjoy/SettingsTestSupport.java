package com.bellarex.droidjoy;

import android.content.Context;
import android.content.SharedPreferences;

import com.bellarex.droidjoy.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test support for the settings screens: a fresh PreferenceManager per test and the file it stores in.
 */
public final class SettingsTestSupport {

    /**
     * Drops the cached PreferenceManager, so the next screen reads the current test's storage.
     */
    public static void forgetPreferenceManager() throws Exception {
        Field instance = PreferenceManager.class.getDeclaredField("managerInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The file PreferenceManager stores its settings in.
     */
    public static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DROIDJOY_SETTINGS_V2", Context.MODE_PRIVATE);
    }
}
