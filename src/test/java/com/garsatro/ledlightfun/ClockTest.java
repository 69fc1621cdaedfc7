/*
 * Drives the clock from Main's clock button through Robolectric. It checks the default 24-hour red
 * display, then changes settings through the real preference screen hosted in SettingsTabActivity,
 * then confirms the reset dialog and checks that the defaults come back. One TextView is checked
 * throughout, so each assertion sees the live effect of ClockActivity's preference listener.
 */
package com.garsatro.ledlightfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

	/** The clock shows the real time, set a moment before this check, so a second may have passed since. */
	private void assertShowsNow(String pattern, TextView time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String shown = time.getText().toString();
		// This accepts the previous second or the current one. For example, "12:00:00" passes when
		// checked at 12:00:00.4 and also at 12:00:01.2.
		if (!shown.equals(format.format(new Date(System.currentTimeMillis() - 1000))))
			assertEquals(format.format(new Date()), shown);
	}

	@Test
	public void clockShowsTheTimeAsItsSettingsSay() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.Clock).performClick();
		// The intent Main started is used to build the clock activity.
		ClockActivity clock = (ClockActivity) Robolectric.buildActivity(ClockActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView time = (TextView) clock.findViewById(R.id.ClockView1);
		assertShowsNow("HH:mm:ss", time);
		assertEquals(Color.RED, time.getCurrentTextColor());
		// Advancing the main looper one second runs the reposted tick, so the text has moved on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertShowsNow("HH:mm:ss", time);

		time.performClick();
		Intent intent = shadowOf(clock).getNextStartedActivity();
		assertEquals(3, intent.getExtras().getInt("prefID"));
		SettingsTabActivity tabs = Robolectric.buildActivity(SettingsTabActivity.class, intent).setup().get();
		// getCurrentActivity gives the activity hosted in the single tab.
		PreferenceActivity settings = (PreferenceActivity) tabs.getCurrentActivity();
		assertTrue(settings instanceof ClockViewPreferences);

		((CheckBoxPreference) settings.findPreference("clock_hourformat")).performClick(settings.getPreferenceScreen());
		((CheckBoxPreference) settings.findPreference("clock_date")).performClick(settings.getPreferenceScreen());
		((ListPreference) settings.findPreference("clock_textcolor")).setValue("#00FF00");
		((ListPreference) settings.findPreference("clock_background")).setValue("#FFFFFF");
		((ListPreference) settings.findPreference("clock_brightness")).setValue("1");
		// Each setting change reaches onSharedPreferenceChanged, which redraws at once, so no
		// idling is needed. The two clicks turned 24-hour off and the date on.
		assertShowsNow("hh:mm:ss a\ndd.MM.yyyy", time);
		assertEquals(Color.GREEN, time.getCurrentTextColor());
		// White at brightness 1 scales the value by 0.8, giving 0xCC in each channel.
		assertEquals(0xFFCCCCCC, ((ColorDrawable) time.getBackground()).getColor());

		settings.findPreference("resetsettings").performClick(settings.getPreferenceScreen());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets any work queued on the main looper by the reset run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertShowsNow("HH:mm:ss", time);
		assertEquals(Color.RED, time.getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) time.getBackground()).getColor());
	}
}
