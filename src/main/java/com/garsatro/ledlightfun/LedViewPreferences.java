/*
 * Shows the LED text preference screen and keeps its dependent lists in step with two checkboxes.
 * Scrolling enables the scroll direction and speed lists, while blinking enables the blink color
 * and speed lists and disables the plain LED color list. The states are set from stored values
 * when the screen opens and set again on each click of either checkbox. Two more entries hand off
 * to Main's static helpers, one opening the more-apps page and one asking before resetting
 * settings.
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

public class LedViewPreferences extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.ledviewpreferences);
		// Values are read straight from the default store; the getBoolean fallbacks (true for
		// scrolling here, false for blinking below) decide the states before anything has been
		// stored.
		SharedPreferences startprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Boolean scrollCheckBox = startprefs.getBoolean(getString(R.string.preferences_scroll_key), true);
		// The casts and the setEnabled calls need these keys to resolve to ListPreference entries
		// in the loaded XML, otherwise the screen fails to open.
		ListPreference scrollwayList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preferences_scrollway_key));
		ListPreference speedscrollingList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preferences_speedscrolling_key));
		if (scrollCheckBox == true){
			scrollwayList.setEnabled(true);
			speedscrollingList.setEnabled(true);
		}
		else{
			scrollwayList.setEnabled(false);
			speedscrollingList.setEnabled(false);
		}
		
		Boolean blinkCheckBox = startprefs.getBoolean(getString(R.string.preferences_blink_key), false);
		ListPreference blinkcolorList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preferences_blinkcolor_key));
		ListPreference ledcolorList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preferences_ledcolor_key));
		ListPreference speedblinkingList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preferences_speedblinking_key));
		// Blink and plain LED color exclude each other: each branch enables exactly one of the two
		// color lists.
		if (blinkCheckBox == true){
			blinkcolorList.setEnabled(true);
			speedblinkingList.setEnabled(true);
			ledcolorList.setEnabled(false);
		}
		else{
			blinkcolorList.setEnabled(false);
			speedblinkingList.setEnabled(false);
			ledcolorList.setEnabled(true);
		}
		
		Preference scrollPref = findPreference(getString(R.string.preferences_scroll_key));
        // A click listener runs after the checkbox has toggled and stored its new value, so
        // reading the store here sees the state just picked.
        scrollPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        		Boolean scrollCheckBox = prefs.getBoolean(getString(R.string.preferences_scroll_key), true);
        		ListPreference scrollwayList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preferences_scrollway_key));
        		ListPreference speedscrollingList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preferences_speedscrolling_key));
        		if (scrollCheckBox == true){
        			scrollwayList.setEnabled(true);
        			speedscrollingList.setEnabled(true);
        		}
        		else{
        			scrollwayList.setEnabled(false);
        			speedscrollingList.setEnabled(false);
        			// Only turning scrolling off warns, and only on a click, not when the screen
        			// opens; halving the default offsets keeps the toast near the center.
        			Toast msg = Toast.makeText(getBaseContext(),
        							   "Please note that long text without scrolling will not be able to fit the entire on screen.", Toast.LENGTH_LONG);
        			msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
        			msg.show();
        		}
                // Returning true marks the click as handled, so the preference gets no further
                // default click handling.
                return true;
            }
        });
        
        Preference blinkPref = findPreference(getString(R.string.preferences_blink_key));
        blinkPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            	Boolean blinkCheckBox = prefs.getBoolean(getString(R.string.preferences_blink_key), true);
            	ListPreference blinkcolorList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preferences_blinkcolor_key));
            	ListPreference ledcolorList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preferences_ledcolor_key));
            	ListPreference speedblinkingList = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.preferences_speedblinking_key));
            	
            	if (blinkCheckBox == true){
        			blinkcolorList.setEnabled(true);
        			speedblinkingList.setEnabled(true);
        			ledcolorList.setEnabled(false);
        		}
        		else{
        			blinkcolorList.setEnabled(false);
        			speedblinkingList.setEnabled(false);
        			ledcolorList.setEnabled(true);
        		}
                
                return true;
            }
        });
        
        Preference moreapps = findPreference(getString(R.string.preferences_moreapps_key));
        moreapps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// Main's helpers work from this screen, even when Main has not run in this process.
            	Main.getMoreApp(LedViewPreferences.this);
            	return true;
            }
        });
        
        Preference resetsettings = findPreference(getString(R.string.preferences_resetsettings_key));
        resetsettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// Passing 1 makes the reset write this screen's XML defaults back after the store
            	// is cleared.
            	Main.resetSettingsDialog(1, LedViewPreferences.this);
            	return true;
            }
        });
	}
}
