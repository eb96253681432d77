/*
 * Shows the preference screen built from the settings_screen XML resource.
 */
package com.lordenor.max.myclock;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {

    public static final String TAG= "TestClass";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_screen);
    }
}
