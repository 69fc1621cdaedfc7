/*
 * Shows a clock that ticks once a second, with its format, text size and colours taken from the
 * default shared preferences. onCreate styles the view through setValues and then starts the
 * updateClock tick on mHandler. Any preference change rebuilds the format and restarts the tick at
 * once, and onDestroy stops both the tick and the listener. A tap on the clock opens
 * SettingsTabActivity with prefID 3.
 */
package com.garsatro.ledlightfun;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the current time, and the date if set, as the clock preferences say. A tap opens them.
 */
public class ClockActivity extends Activity implements OnSharedPreferenceChangeListener {

	private static final String TAG = "garsatroAPP";
	private TextView clockView;
	private Handler mHandler = new Handler();
	private SharedPreferences prefs;
	/**
	 * Null until setValues has run; it is rebuilt on every preference change, and updateClock
	 * reads it on each tick.
	 */
	private SimpleDateFormat timeFormat;

	/**
	 * Shows the time and reposts itself every second on mHandler.
	 */
	private Runnable updateClock = new Runnable() {
		public void run() {
			clockView.setText(timeFormat.format(new Date()));
			// The next tick is posted one second after this run ends, not at a fixed rate, so the
			// seconds can drift by the time each run takes.
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clockview);
		clockView = (TextView) findViewById(R.id.ClockView1);
		clockView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent settingsActivity = new Intent(ClockActivity.this, SettingsTabActivity.class);
				Bundle extras = new Bundle();
				// prefID 3 makes SettingsTabActivity host ClockViewPreferences.
				extras.putInt("prefID", 3);
				settingsActivity.putExtras(extras);
				startActivity(settingsActivity);
			}
		});
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Must come before the first post, because updateClock formats with timeFormat and would
		// throw while it is still null.
		setValues(prefs);
		mHandler.post(updateClock);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		setValues(sharedPreferences);
		// Drops the queued tick and runs one now, so the new format shows at once and only one
		// chain of ticks stays queued.
		mHandler.removeCallbacks(updateClock);
		updateClock.run();
	}

	/**
	 * Each value falls back to its string resource default. If a number or colour fails to parse,
	 * the error is logged and the settings after it are not applied, while those before it stay.
	 */
	public void setValues(SharedPreferences sharedPreferences) {
		Resources res = getResources();
		try {
			// Boolean.valueOf gives true only for "true", ignoring case, so any other default
			// string means false.
			Boolean hourformat = sharedPreferences.getBoolean(res.getString(R.string.clockpreferences_hourformat_key),
					Boolean.valueOf(res.getString(R.string.clockpreferences_hourformat_default)));
			Boolean date = sharedPreferences.getBoolean(res.getString(R.string.clockpreferences_date_key),
					Boolean.valueOf(res.getString(R.string.clockpreferences_date_default)));
			String dateformat = sharedPreferences.getString(res.getString(R.string.clockpreferences_dateformat_key),
					res.getString(R.string.clockpreferences_dateformat_default));
			// For 14:05:09, 24-hour gives "14:05:09" and 12-hour gives "02:05:09 PM".
			String pattern = hourformat ? "HH:mm:ss" : "hh:mm:ss a";
			if (date)
				pattern = pattern + "\n" + dateformat;
			timeFormat = new SimpleDateFormat(pattern);

			// Stored as a string and parsed to a float; TextView.setTextSize(float) takes sp
			// units.
			clockView.setTextSize(Float.valueOf(sharedPreferences.getString(res.getString(R.string.clockpreferences_textsize_key),
					res.getString(R.string.clockpreferences_textsize_default))));
			clockView.setTextColor(Color.parseColor(sharedPreferences.getString(res.getString(R.string.clockpreferences_textcolor_key),
					res.getString(R.string.clockpreferences_textcolor_default))));

			int background = Color.parseColor(sharedPreferences.getString(res.getString(R.string.clockpreferences_background_key),
					res.getString(R.string.clockpreferences_background_default)));
			int brightness = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.clockpreferences_brightness_key),
					res.getString(R.string.clockpreferences_brightness_default)));
			// As LedView.getBackground: brightness 1 scales the HSV value by 0.8 and 2 by 0.9.
			float[] hsv = new float[3];
			// For example, white at brightness 1 goes from value 1.0 to 0.8, which is #FFCCCCCC.
			// Any other brightness leaves the colour unchanged.
			Color.colorToHSV(background, hsv);
			if (brightness == 1)
				hsv[2] *= 0.8f;
			else if (brightness == 2)
				hsv[2] *= 0.9f;
			clockView.setBackgroundColor(Color.HSVToColor(hsv));
		} catch (Exception e) {
			Log.e(TAG, "Error: " + e.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this, the tick would keep posting and touching the view after the activity is
		// gone.
		mHandler.removeCallbacks(updateClock);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
}
