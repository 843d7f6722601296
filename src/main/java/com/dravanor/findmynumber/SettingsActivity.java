package com.dravanor.findmynumber;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the FULL_DETAILS checkbox, kept in the default shared preferences that MainActivity and
 * SearchActivity use.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
