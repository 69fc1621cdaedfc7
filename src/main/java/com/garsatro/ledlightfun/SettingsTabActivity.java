package com.garsatro.ledlightfun;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Holds the settings screen that the "prefID" extra names in one tab: 1 the LED text, 2 the touch
 * LEDs and 3 the clock.
 */
@SuppressWarnings("deprecation")
public class SettingsTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingstablayout);

		int prefID = getIntent().getExtras().getInt("prefID");
		Class<?> preferences = LedViewPreferences.class;
		if (prefID == 2)
			preferences = TouchViewPreferences.class;
		else if (prefID == 3)
			preferences = ClockViewPreferences.class;

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("settings")
				.setIndicator(getString(R.string.settings_activity))
				.setContent(new Intent(this, preferences)));
	}
}
