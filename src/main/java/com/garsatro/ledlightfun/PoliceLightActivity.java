package com.garsatro.ledlightfun;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Hosts the PoliceLightView, which reads the screen size from here, and plays its sirens.
 */
public class PoliceLightActivity extends Activity {

	private static final String TAG = "garsatroAPP";
	private View mDecorView;
	private int width = 0;
	private int height = 0;
	private MediaPlayer mPlayer;
	private int[] sirens = new int[] { R.raw.siren1, R.raw.siren2, R.raw.siren3, R.raw.siren4, R.raw.siren5 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDecorView = getWindow().getDecorView();
		// The size is set before the layout inflates the view that asks for it.
		Point screensize = LedActivity.getRealScreenSize(this);
		width = screensize.x;
		height = screensize.y;
		setContentView(R.layout.policelight);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void hideSystemUI() {
		mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	public void showSystemUI() {
		mDecorView.setSystemUiVisibility(0);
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
