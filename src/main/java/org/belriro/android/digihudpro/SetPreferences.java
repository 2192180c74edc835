/*
 * Shows the framework preference screen inflated from R.xml.preferences; the framework stores each
 * change, so this class holds no state.
 */
package org.belriro.android.digihudpro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Each preference writes the key that Preferences.SetValues reads; the HUD
 * applies the choices when it resumes.
 */
public class SetPreferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
