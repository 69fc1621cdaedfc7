/*
 * Shows the clock preference screen from R.xml.clockviewpreferences and sends a tap on its reset
 * entry to Main's reset dialog.
 */
package com.garsatro.ledlightfun;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Settings screen for the clock.
 */
public class ClockViewPreferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.clockviewpreferences);

		// findPreference gives null if the XML has no entry with this key, and the next line would
		// then throw.
		Preference resetsettings = findPreference(getString(R.string.preferences_resetsettings_key));
		resetsettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Prefid 3 makes the reset re-apply the defaults from clockviewpreferences.
				Main.resetSettingsDialog(3, ClockViewPreferences.this);
				// True marks the click as handled.
				return true;
			}
		});
	}
}
