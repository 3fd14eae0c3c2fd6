/*
 * Fills the screen from the settings XML resource through the framework's preference API, which
 * stores each checkbox change itself; the activity keeps no state of its own.
 */
package com.solvevia.stopwatch.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.solvevia.stopwatch.R;

/**
 * The callers read these keys through PreferenceManager.getDefaultSharedPreferences, with true as
 * the default, the same as the checkboxes' defaults here.
 */
public class SettingsActivity extends PreferenceActivity
{
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
