/*
 * Settings screen for the touch light, built from the touchviewpreferences XML. It disables the
 * blink color, blink mode and blink speed lists whenever the stored blink flag is off, both when
 * the screen opens and after each click on the blink option. Other entries pass control to Main
 * for the more-apps and reset actions. Another asks the shared TouchActivity instance for a
 * screenshot, and one deletes saved files through WriteReadFile.
 */
package com.garsatro.ledlightfun;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

public class TouchViewPreferences extends PreferenceActivity {
	/**
	 * Set in onCreate; the screenshot action uses it only when it is not null.
	 */
	public TouchActivity ta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.touchviewpreferences);
		// Shared instance used by the screenshot action below; null when the touch screen has not
		// run in this process.
		ta = TouchActivity.getInstance();
		
		// The flag defaults to false, so the three dependent lists start disabled when nothing is
		// stored yet.
		SharedPreferences startprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Boolean blinkCheckBox = startprefs.getBoolean(getString(R.string.touchviewpreferences_blink_key), false);
		
		ListPreference blinkcolorList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.touchviewpreferences_blinkcolor_key));
		ListPreference blinkmodeList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.touchviewpreferences_blinkmode_key));
		// The three lists are always enabled or disabled together; each lookup expects its key to
		// exist in the XML.
		ListPreference speedblinkingList = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.touchviewpreferences_speedblinking_key));
		if(blinkCheckBox){
			blinkcolorList.setEnabled(true);
			blinkmodeList.setEnabled(true);
			speedblinkingList.setEnabled(true);
		} else{
			blinkcolorList.setEnabled(false);
			blinkmodeList.setEnabled(false);
			speedblinkingList.setEnabled(false);
		}
		
		Preference blinkPref = findPreference(getString(R.string.touchviewpreferences_blink_key));
		// Reads the stored flag again instead of the preference object, then applies the same
		// enable rule as at startup.
		blinkPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				Boolean blinkCheckBox = prefs.getBoolean(getString(R.string.touchviewpreferences_blink_key), false);
				
				ListPreference blinkcolorList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.touchviewpreferences_blinkcolor_key));
				ListPreference blinkmodeList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.touchviewpreferences_blinkmode_key));
				ListPreference speedblinkingList = (ListPreference)getPreferenceScreen().findPreference(getString(R.string.touchviewpreferences_speedblinking_key));
				if(blinkCheckBox){
					blinkcolorList.setEnabled(true);
					blinkmodeList.setEnabled(true);
					speedblinkingList.setEnabled(true);
				} else{
					blinkcolorList.setEnabled(false);
					blinkmodeList.setEnabled(false);
					speedblinkingList.setEnabled(false);
				}
				return true;
			}
		});
		

		Preference moreapps = findPreference(getString(R.string.preferences_moreapps_key));
		moreapps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Each click handler returns true to mark the click as handled.
				Main.getMoreApp(TouchViewPreferences.this);
				return true;
			}
		});

		Preference resetsettings = findPreference(getString(R.string.preferences_resetsettings_key));
		resetsettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Main.resetSettingsDialog(1, TouchViewPreferences.this);
				return true;
			}
		});

		Preference sharephoto = findPreference(getString(R.string.preferences_sharephoto_key));
		sharephoto.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				// Read before the mode is changed and passed to makeScreenShot.
				Boolean blinkCheckBox = prefs.getBoolean(getString(R.string.touchviewpreferences_blink_key), false);
				
				ListPreference blinkmodeList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.touchviewpreferences_blinkmode_key));
				// A screenshot is allowed only in blink mode "1", which the toast calls 'Normal';
				// any other mode is switched to the list's first entry first.
				if(!blinkmodeList.getValue().equals("1")){
					blinkmodeList.setValueIndex(0);
					
					Toast msg = Toast.makeText(TouchViewPreferences.this,"You can create image only in blink mode 'Normal'", Toast.LENGTH_LONG);
							msg.setGravity(Gravity.BOTTOM, msg.getXOffset() / 2, msg.getYOffset() / 2);
							msg.show();
				}
				// This screen closes right after the screenshot is requested, or at once when there
				// is no touch screen to take it from.
				if (ta != null)
					ta.makeScreenShot(blinkCheckBox);
				TouchViewPreferences.this.finish();
				return true;
			}
		});
		
		Preference deletefiles = findPreference(getString(R.string.preferences_deletefiles_key));
		deletefiles.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				@SuppressWarnings("unused")
				WriteReadFile wrf = new WriteReadFile(TouchViewPreferences.this, "FileDelete", null, null, new WriteReadFile.WriteReadFileListener() {
					public void onChosenFile(String chosenFile, String dataFromFile) {
						Toast msg = Toast.makeText(TouchViewPreferences.this, "Files successfully deleted.",
								Toast.LENGTH_LONG);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
						msg.show();
					}
				});
				return true;
			}
		});
	}
}
