package com.garsatro.ledlightfun;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

/**
 * Hosts the ColorLightView, which reads the screen size from here before it is laid out.
 * PoliceLightActivity hosts its view the same way, with its own layout.
 */
public class ColorLightActivity extends Activity {

	protected int layout = R.layout.colorlight;
	private View mDecorView;
	private int width = 0;
	private int height = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDecorView = getWindow().getDecorView();
		// The size is set before the layout inflates the view that asks for it.
		Point screensize = LedActivity.getRealScreenSize(this);
		width = screensize.x;
		height = screensize.y;
		setContentView(layout);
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
		mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}
}
