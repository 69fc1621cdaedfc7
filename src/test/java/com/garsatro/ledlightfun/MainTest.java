/*
 * Robolectric tests of the Main screen. Image clicks start their screens, Back twice closes, a
 * rating prompt appears on starts counted in shared preferences, and menu items and the about
 * dialog send their intents. startMain launches Main with the launcher intent, joins its Thread
 * fields and idles the looper, so the start counting is finished before any check.
 * menuOpensEachTime and menuKey are static so that LedTest reuses them for the LED screen's menu.
 */
package com.garsatro.ledlightfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * numStartsApp is read from and seeded in this store to check the start counting.
	 */
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Starts Main as the launcher does and waits for its start counting. */
	private Main startMain() throws Exception {
		// The launcher intent is resolved from the package manager, so Main starts through the
		// same entry the launcher uses.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Main main = (Main) Robolectric.buildActivity(Main.class, launch).setup().get();
		// Joining Main's Thread fields, then idling, lets the work those threads post finish
		// before the test reads preferences or dialogs.
		Threads.join(main);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Clicks a dialog's button, whose work runs from the main looper. */
	private void click(android.view.View button) {
		button.performClick();
		// Idling runs the button's work, which goes through the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The options menu's panel window while it is attached and shown, else null. */
	private static View menuPanel() {
		// Returns the first shown window of the attached-dialog type, which is how the open
		// options menu panel is found; a dismissed panel no longer counts.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews())
			if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
					&& window.isShown())
				return window;
		return null;
	}

	/** Opens the options menu as the screen does and closes it with Back, three times, checking that it shows each time. */
	static void menuOpensEachTime(Runnable open) {
		// Each round opens the menu, sends Back down and up to the panel, idles, and expects the
		// panel gone; three rounds check that the menu still opens after being closed.
		for (int i = 0; i < 3; i++) {
			open.run();
			View panel = menuPanel();
			assertNotNull(panel);
			panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(menuPanel());
		}
	}

	/** Presses the menu key on the screen. */
	static void menuKey(Activity activity) {
		// Calls onKeyDown directly, with no key-up event.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	@Test
	public void eachImageOpensItsScreen() throws Exception {
		Main main = startMain();
		int[] images = { R.id.Text, R.id.Touch, R.id.Clock, R.id.PoliceLight, R.id.ColorLight, R.id.FlashLight };
		Class<?>[] screens = { LedActivity.class, TouchActivity.class, ClockActivity.class, PoliceLightActivity.class,
				ColorLightActivity.class, FlashLightActivity.class };
		for (int i = 0; i < images.length; i++) {
			assertTrue(main.findViewById(images[i]).performClick());
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// Only the FlashLight intent is checked for the isMainActive extra, which must be
			// true.
			if (images[i] == R.id.FlashLight)
				assertTrue(intent.getExtras().getBoolean("isMainActive"));
		}
	}

	@Test
	public void backTwiceCloses() throws Exception {
		Main main = startMain();
		// The first Back leaves Main running; only the second finishes it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void everyFourthStartAsksForRatingUntilDontRemindMe() throws Exception {
		// Starts 1 to 3 show no dialog; the fourth start shows the rate prompt with numStartsApp
		// at 4.
		for (int start = 1; start <= 3; start++) {
			startMain();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		startMain();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		assertEquals(4, prefs.getInt("numStartsApp", 0));
		// The negative button stops the counting: starts 5 to 8 leave the count at 4, and the
		// latest dialog is still the first prompt.
		click(rate.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(rate.isShowing());

		for (int start = 5; start <= 8; start++)
			startMain();
		assertEquals(4, prefs.getInt("numStartsApp", 0));
		assertEquals(rate, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateNowOpensTheMarketAndStopsTheCounting() throws Exception {
		// With 7 stored, this start is the eighth, a multiple of four, so the prompt shows.
		prefs.edit().putInt("numStartsApp", 7).commit();
		Main main = startMain();
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("market://details?id=com.garsatro.ledlightfun", shadowOf(main).getNextStartedActivity().getDataString());
		// After Rate now, a further start leaves the count at 8, so counting has stopped.
		startMain();
		assertEquals(8, prefs.getInt("numStartsApp", 0));
	}

	@Test
	public void menuItemsSendTheirIntentsAndOpenTheirDialogs() throws Exception {
		Main main = startMain();
		menuOpensEachTime(() -> menuKey(main));
		shadowOf(main).clickMenuItem(R.id.ic_menu_share);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps a send intent whose text contains the app's package name.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("ledlightfun"));

		shadowOf(main).clickMenuItem(R.id.ic_menu_rate);
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		// The rate dialog opened from the menu shows no negative button, unlike the prompt shown
		// at start.
		assertFalse(rate.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

		shadowOf(main).clickMenuItem(R.id.ic_menu_more);
		assertEquals("http://ledapps.example/moreapps-ledlightfun", shadowOf(main).getNextStartedActivity().getDataString());

		shadowOf(main).clickMenuItem(R.id.ic_menu_feedback);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@ledapps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		shadowOf(main).clickMenuItem(R.id.ic_menu_about);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog);

		shadowOf(main).clickMenuItem(R.id.ic_menu_exit);
		// The menu item with this id finishes Main.
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutDialogButtons() throws Exception {
		Main main = startMain();
		// The info icon opens the about dialog, whose privacy, rate and OK buttons are then
		// clicked in turn.
		main.findViewById(R.id.InfoIcon).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		click(about.findViewById(R.id.PrivacyPolicyButton));
		assertEquals("http://ledapps.example/ledlightfun/privacy.php", shadowOf(main).getNextStartedActivity().getDataString());
		click(about.findViewById(R.id.RateAppButton));
		assertEquals("market://details?id=com.garsatro.ledlightfun", shadowOf(main).getNextStartedActivity().getDataString());
		click(about.findViewById(R.id.OkButton));
		assertFalse(about.isShowing());
	}
}
