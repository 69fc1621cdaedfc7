package com.garsatro.ledlightfun;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Hosts the PoliceLightView as ColorLightActivity hosts its view, and plays its sirens.
 */
public class PoliceLightActivity extends ColorLightActivity {

	private static final String TAG = "garsatroAPP";
	private MediaPlayer mPlayer;
	private int[] sirens = new int[] { R.raw.siren1, R.raw.siren2, R.raw.siren3, R.raw.siren4, R.raw.siren5 };

	{
		layout = R.layout.policelight;
	}

	/**
	 * Plays siren 1 to 5 in a loop, in place of any siren that plays.
	 */
	public void playAlarm(int sirenID) {
		stopAlarm();
		try {
			mPlayer = MediaPlayer.create(this, sirens[sirenID - 1]);
			mPlayer.setLooping(true);
			mPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "Error: " + e.toString());
		}
	}

	public void stopAlarm() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAlarm();
	}
}
