// Stand-in for the licence-check library (not served by any registry here): it stands for a licence
// server that always refuses. It accepts no key and offers no way round the check.
package com.github.javiersantos.piracychecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.github.javiersantos.piracychecker.enums.Display;

/**
 * Licence check: {@link #c()} runs it. The licence is always refused: the refusal (false) is stored
 * under the given preference key, the user is told, and the calling activity is finished.
 */
public class PiracyChecker {

    private final Context context;
    private SharedPreferences preferences;
    private String preferenceKey;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    /**
     * Stores each result of the check under the given key.
     */
    public PiracyChecker saveResultToSharedPreferences(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.preferenceKey = key;
        return this;
    }

    /**
     * Sets the licence key. No key is ever accepted.
     */
    public PiracyChecker a(String licenseKey) {
        return this;
    }

    /**
     * Sets how a refusal is shown.
     */
    public PiracyChecker a(Display display) {
        return this;
    }

    /**
     * Ends the set-up of the checker.
     */
    public PiracyChecker a() {
        return this;
    }

    /**
     * Starts the check: the licence is refused.
     */
    public void c() {
        if (preferences != null && preferenceKey != null) {
            preferences.edit().putBoolean(preferenceKey, false).apply();
        }
        Toast.makeText(context, "This app is not licensed.", Toast.LENGTH_LONG).show();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Releases the checker.
     */
    public void b() {
    }
}
