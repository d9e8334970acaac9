package com.bellarex.droidjoy.fragments.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.bellarex.droidjoy.preference.PreferenceManager;

// Base class for the graphical preference menus
public abstract class BasePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    ////////////
    // EVENTS //
    ////////////
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both overloads can run for a single attach, so the check keeps the first context that
        // was set.
        if (context == null) {
            context = activity;
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having set context, which the lifecycle runs before onCreate.
        preferenceManager = PreferenceManager.getInstance(context.getApplicationContext());
    }
    
    @Override
    public void onDestroy() {
        // The subclass change handlers check for this null before saving.
        preferenceManager = null;
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        // The listener is active only between onResume and onPause. Changes made while paused are
        // not applied to the model by this fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    ////////////
    // FIELDS //
    ////////////
    
    // The attached context. Caution, this can be null sometimes!
    protected Context context;
    
    // A helper for quickly storing or retrieving the preference data
    protected PreferenceManager preferenceManager;
    
    // Set while resetting to default values, so preference changes are not saved
    protected boolean resetting = false;
}
