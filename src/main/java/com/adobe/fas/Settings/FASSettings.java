/*
 * Shows the settings as a preference screen: the activity titles itself and places one
 * SettingsFragment in its content root, and the fragment builds its rows from fas_settings.
 */
package com.adobe.fas.Settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.adobe.fas.R;
import com.adobe.fas.Util.BaseActivity;

/**
 * The settings screen: word suggestions while filling ("chk_suggest_word", read through
 * FileUtils.getBooleanPref), the crash-report choice (FASSettingsCrashPref) and the about row.
 */
public class FASSettings extends BaseActivity {

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.fas_settings);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and replacing it again would discard that copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
