/*
 * Shows a full-screen LedView whose settings icon and system bars toggle on each tap and hide
 * again after a few idle seconds. A loop on mHandler ticks once a second and counts down the
 * shared counter. When the counter reaches zero, the tick hides the icon and, on KitKat or later,
 * re-enters immersive mode. A tap resets the counter to 5, so the icon hides on the sixth tick
 * after the last tap. The screen size is read once in onCreate, rounded down to a multiple of 15,
 * and exposed through getWidth and getHeight.
 */
package com.garsatro.ledlightfun;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

public class LedActivity extends Activity {

	private static final String TAG = "garsatroAPP"; 
	private View mDecorView;
	private LedView ledview;
	public Main mn; 
	private int width = 0;
	private int height = 0;
	private int counter = 5;
	private Handler mHandler = new Handler();

	/**
	 * The Thread is started only once. Its run posts one tick and then requeues itself on mHandler
	 * every 1000 ms, so later runs execute on the handler's looper, not on a new thread.
	 */
	private Thread counterThread = new Thread() {
		public void run() {
			try {
				mHandler.post(updateCounter);
				mHandler.postDelayed(this, 1000);
			} catch (Exception e) {
			}
		}
	};

	private Runnable updateCounter = new Runnable() {
		@TargetApi(Build.VERSION_CODES.KITKAT)
		public void run() {
			try {
				// Counts 5 down to 0 over five ticks. The sixth tick resets the counter to 5 and
				// hides the icon, even when the icon is already hidden.
				if (counter != 0) {
					counter--;
				} else {
					counter = 5;
					ledview.settingsIcon.setVisibility(View.INVISIBLE);
					// Below KitKat, only the icon is hidden, because the immersive flags in
					// hideSystemUI need API 19.
					if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
						return;
					try {
						hideSystemUI();
					} catch (Exception e) {

					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Error: " + e.toString());
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDecorView = getWindow().getDecorView();

		Point screensize = getRealScreenSize(this);
		width = screensize.x;
		// Integer division drops the remainder, so 1366 becomes 91 * 15 = 1365, while 1080 and
		// 1920 stay the same.
		width = width / 15 * 15;
		height = screensize.y;
		height = height / 15 * 15;

		ledview = new LedView(this);
		ledview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startCounter();

			}
		});

		// This opens the same settings screen, with prefID 1, as the menu item handled in
		// onOptionsItemSelected.
		ledview.settingsIcon.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent settingsActivity = new Intent(LedActivity.this,
						SettingsTabActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("prefID", 1);
				settingsActivity.putExtras(extras);

				startActivity(settingsActivity);
			}
		});

		setContentView(ledview);

		try {
			mn = Main.getInstance();
			mn.showToast("For settings click on settings icon.");
		} catch (Exception e) {
			Log.e("Garsatro", "Error mn = (Main) Main.getInstance(); " + e);
		}

		setOverflowMenuButton();

		// Starts the hide countdown right after the view is shown, so the icon disappears without
		// any tap.
		counterThread.start();
	}

	@Override
	public Display getDisplay() {
		return getWindowManager().getDefaultDisplay();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void hideSystemUI() {
		mDecorView
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showSystemUI() {
		mDecorView
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);

		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		// Invalidating makes onPrepareOptionsMenu run again before the menu is next shown.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The item with id ic_menu_exit is relabelled Settings with the options icon, and
		// selecting it opens SettingsTabActivity.
		MenuItem options = menu.findItem(R.id.ic_menu_exit);
		options.setIcon(R.drawable.ic_menu_options);
		options.setTitle("Settings");
		return true;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	@Override
	public void openOptionsMenu() {

		try {
			Configuration config = getResources().getConfiguration();
			// The framework skips the options panel on xlarge layouts, so the size is lowered to
			// LARGE for the super call and then restored.
			if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
				int originalScreenLayout = config.screenLayout;
				config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
				super.openOptionsMenu();
				config.screenLayout = originalScreenLayout;
			} else {
				super.openOptionsMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOverflowMenuButton() {
		// hasMenu is never set to true, so the flag is always attempted.
		boolean hasMenu = false;

		if (!hasMenu) {
			try {
				// The flag is looked up by reflection, and when the field does not exist, no flag
				// is added.
				getWindow()
						.addFlags(
								WindowManager.LayoutParams.class
										.getField("FLAG_NEEDS_MENU_KEY")
										.getInt(null));
			} catch (NoSuchFieldException exception) {
				// ignored
			} catch (IllegalAccessException e) {
				Log.w("Optionmenus",
						"Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()",
						e);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finish, the key still falls through to super.onKeyDown, because only the menu key
		// returns early.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		// Showing the menu on clicking on hardware menu button
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing every pending post stops the self-requeuing tick loop, so no tick touches
		// ledview after it is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		ledview.bgrBitmap.recycle();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.ic_menu_share:
			Main.shareApp(this);
			break;
		case R.id.ic_menu_rate:
			Main.showRateDialog(1, this);
			break;
		case R.id.ic_menu_more:
			Main.getMoreApp(this);
			break;
		case R.id.ic_menu_feedback:
			Main.feedback(this);
			break;
		case R.id.ic_menu_about:
			Main.showAboutDialog(this);
			break;
		case R.id.ic_menu_exit:

			Intent settingsActivity = new Intent(this,
					SettingsTabActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("prefID", 1);
			settingsActivity.putExtras(extras);
			startActivity(settingsActivity);

			break;
		}
		// Returns true for every item, including ids that match no case.
		return true;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void startCounter() {
		// Each tap restarts the countdown and flips the state: if the icon is visible, it and the
		// bars are hidden, and otherwise both are shown.
		counter = 5;
		if (ledview.settingsIcon.isShown()) {
			ledview.settingsIcon.setVisibility(View.INVISIBLE);
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				return;
			try {
				hideSystemUI();
			} catch (Exception e) {

			}
		} else {
			ledview.settingsIcon.setVisibility(View.VISIBLE);
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				return;
			try {
				showSystemUI();
			} catch (Exception e) {

			}
		}
	}

	@SuppressLint("NewApi")
	public static Point getRealScreenSize (final Context context) {
		final WindowManager windowManager = (WindowManager) context.getSystemService (Context.WINDOW_SERVICE);
		final Display        defaultDisplay = windowManager.getDefaultDisplay();
		final Point          size           = new Point ();

		// From API 17 the real size includes the system bars. From 14 to 16 it is read through
		// hidden methods. On older versions, or when reflection fails, the size stays 0x0, so
		// width and height become 0.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			defaultDisplay.getRealSize (size);
		else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) try {
			size.x = (Integer) Display.class.getMethod ("getRawWidth").invoke (defaultDisplay);
			size.y = (Integer) Display.class.getMethod ("getRawHeight").invoke (defaultDisplay);
		} catch (IllegalAccessException e) {} catch (InvocationTargetException e) {} catch (NoSuchMethodException e) {}
		Log.d(TAG,  "width:" + size.x + " height:" + size.y );
		return size;
	}

}
