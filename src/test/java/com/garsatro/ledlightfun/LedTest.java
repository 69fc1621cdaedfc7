/*
 * Robolectric tests of the LED text screen. They start LedActivity, either directly or from Main,
 * draw frames of its LedView into bitmaps and read pixels to check scrolling, blinking, colours
 * and backgrounds. They also drive the screen's menu and its settings tab. The helpers frame,
 * count, top, firstLed and lastLed turn a drawn frame into numbers, so most checks compare pixel
 * counts or row positions between consecutive frames. A setting needed at creation is written to
 * the default SharedPreferences before startLeds; a setting written after it checks that the view
 * follows the change. idle moves the paused main looper's clock so that delayed work runs.
 */
package com.garsatro.ledlightfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LedTest {

	/**
	 * Exact ARGB values looked for in drawn frames; count and top match only on full equality, so
	 * blended edge pixels are never counted.
	 */
	private static final int RED_LED = 0xFFFF0000;
	private static final int GREEN_LED = 0xFF00FF00;
	private static final int BLUE_LED = 0xFF3050FF;
	/**
	 * The default preference store of the test application, where tests put settings before or
	 * after start and read back what a reset wrote.
	 */
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private LedActivity startLeds() {
		// setup runs create, start, resume and visible, and no intent is given, so the screen
		// starts from stored preferences alone.
		return Robolectric.buildActivity(LedActivity.class).setup().get();
	}

	private LedView ledView(LedActivity activity) {
		// Relies on the LedView being the first child of the content frame; any other layout there
		// makes this cast fail.
		return (LedView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Draws one frame of the LED view, as the display would. */
	private Bitmap frame(LedView view) {
		// The bitmap takes the view's laid-out size, so the view must be measured first, which
		// setup does; a zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing can also advance the view's animation, and the tests comparing consecutive
		// frames rely on this, so each call to frame changes state as well as reading it.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Scans every pixel and returns 0 for a colour never drawn.
	 */
	private int count(Bitmap bitmap, int color) {
		int found = 0;
		for (int x = 0; x < bitmap.getWidth(); x++)
			for (int y = 0; y < bitmap.getHeight(); y++)
				if (bitmap.getPixel(x, y) == color)
					found++;
		return found;
	}

	/** The first row, from the top, that holds a pixel of the colour; -1 if none does. */
	private int top(Bitmap bitmap, int color) {
		// Rows form the outer loop, so the first match is the topmost row holding the colour.
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if (bitmap.getPixel(x, y) == color)
					return y;
		return -1;
	}

	private void idle(long millis) {
		// Runs every task due within the span, including tasks posted while it runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void textScreenShowsTheTextInLedsAndItsSettingsIcon() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.Text).performClick();
		// Builds LedActivity from the intent Main started, so the screen gets exactly the extras
		// the Text image sends.
		LedActivity leds = (LedActivity) Robolectric.buildActivity(LedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		LedView view = ledView(leds);
		// Five frames are drawn and discarded, so the comparison starts from a running animation
		// rather than the first draw.
		for (int i = 0; i < 5; i++)
			frame(view);
		int firstTop = top(frame(view), RED_LED);
		Bitmap shown = frame(view);
		assertTrue(count(shown, RED_LED) > 0);
		// Between two consecutive frames the topmost red row rises by exactly 15, e.g. from row
		// 300 to row 285.
		assertEquals(firstTop - 15, top(shown, RED_LED));
		// Pixel (1, 1) stands for the background, away from the text; the large-screen tests below
		// expect the same value there.
		assertEquals(0xFF500000, shown.getPixel(1, 1));

		view.performClick();
		assertEquals(View.VISIBLE, view.settingsIcon.getVisibility());
		// The icon hides on a delayed task, so six seconds of looper time are needed before it
		// reads invisible.
		idle(6000);
		assertEquals(View.INVISIBLE, view.settingsIcon.getVisibility());
		// The second tap shows the icon again so that its click can start the settings tab; prefID
		// 1 selects the tab that hosts LedViewPreferences.
		view.performClick();
		view.settingsIcon.performClick();
		Intent settings = shadowOf(leds).getNextStartedActivity();
		assertEquals(SettingsTabActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(1, settings.getExtras().getInt("prefID"));

		// Both the menu key and a long press must open the options menu, three times each.
		MainTest.menuOpensEachTime(() -> MainTest.menuKey(leds));
		MainTest.menuOpensEachTime(() -> view.performLongClick());
		RoboMenu menu = new RoboMenu(leds);
		// The activity fills a fresh RoboMenu through its own create and prepare callbacks, so the
		// asserted title is the one left after the prepare step.
		leds.onCreateOptionsMenu(menu);
		leds.onPrepareOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(R.id.ic_menu_exit).getTitle());
		// The item with this id starts the same settings tab as the icon does.
		shadowOf(leds).clickMenuItem(R.id.ic_menu_exit);
		assertEquals(1, shadowOf(leds).getNextStartedActivity().getExtras().getInt("prefID"));
	}

	@Test
	public void settingsChangeTheScreenAtOnce() {
		// Main is built first because the more-apps link below is started from Main, not from the
		// settings activity.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		LedActivity leds = startLeds();
		Intent intent = new Intent(leds, SettingsTabActivity.class).putExtra("prefID", 1);
		SettingsTabActivity tabs = Robolectric.buildActivity(SettingsTabActivity.class, intent).setup().get();
		// The settings activity runs inside the tab only because the empty RealTabs shadows let
		// the real TabHost start it.
		PreferenceActivity settings = (PreferenceActivity) tabs.getCurrentActivity();
		assertTrue(settings instanceof LedViewPreferences);

		CheckBoxPreference scroll = (CheckBoxPreference) settings.findPreference("scroll");
		// Clicking the scroll box turns scrolling off, which disables the direction and speed
		// settings and shows a toast.
		scroll.performClick(settings.getPreferenceScreen());
		assertFalse(settings.findPreference("scrollway").isEnabled());
		assertFalse(settings.findPreference("speedscrolling").isEnabled());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please note"));
		CheckBoxPreference blink = (CheckBoxPreference) settings.findPreference("blink");
		// Turning blink on enables its colour and speed and disables the LED colour; the second
		// click turns it off again, so the drawing checks below run without blinking.
		blink.performClick(settings.getPreferenceScreen());
		assertTrue(settings.findPreference("blinkcolor").isEnabled());
		assertTrue(settings.findPreference("speedblinking").isEnabled());
		assertFalse(settings.findPreference("ledcolor").isEnabled());
		blink.performClick(settings.getPreferenceScreen());
		assertTrue(settings.findPreference("ledcolor").isEnabled());

		LedView view = ledView(leds);
		frame(view);
		// The red pixel count of the default text, measured on the second frame.
		int before = count(frame(view), RED_LED);
		((EditTextPreference) settings.findPreference("text")).setText("HI");
		((ListPreference) settings.findPreference("ledcolor")).setValue("2");
		((ListPreference) settings.findPreference("background")).setValue("3");
		// The three setting changes above reach the view with no restart: the very next frame
		// shows "HI" with no red LEDs, lit in what the test expects as GREEN_LED, with fewer lit
		// pixels than the longer default text and a new background colour at (1, 1).
		Bitmap shown = frame(view);
		assertEquals(0, count(shown, RED_LED));
		assertTrue(count(shown, GREEN_LED) > 0);
		assertTrue(count(shown, GREEN_LED) < before);
		assertEquals(0xFF000050, shown.getPixel(1, 1));

		settings.findPreference("moreapps").performClick(settings.getPreferenceScreen());
		assertEquals("http://ledapps.example/moreapps-ledlightfun", shadowOf(main).getNextStartedActivity().getDataString());

		// The reset dialog's positive button does its work through the main looper, so the looper
		// is idled before the stored values are read.
		settings.findPreference("resetsettings").performClick(settings.getPreferenceScreen());
		AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
		reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", prefs.getString("ledcolor", null));
		assertEquals("Hello World. THIS IS LED SHOW.", prefs.getString("text", null));
		// Reset restores scroll to true even though this test turned it off above.
		assertTrue(prefs.getBoolean("scroll", false));
	}

	@Test
	public void menuAndSettingsWorkWhenTheProcessStartsAgainInThem() throws Exception {
		// With both static instances cleared, no Main or TouchActivity exists, as when the process
		// starts again directly in the LED screen; every menu and settings action must still work.
		Main.instance = null;
		TouchActivity.instance = null;
		LedActivity leds = startLeds();
		shadowOf(leds).clickMenuItem(R.id.ic_menu_more);
		assertEquals("http://ledapps.example/moreapps-ledlightfun", shadowOf(leds).getNextStartedActivity().getDataString());
		shadowOf(leds).clickMenuItem(R.id.ic_menu_share);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(leds).getNextStartedActivity().getAction());
		shadowOf(leds).clickMenuItem(R.id.ic_menu_feedback);
		assertEquals(Intent.ACTION_SEND, shadowOf(leds).getNextStartedActivity().getAction());
		shadowOf(leds).clickMenuItem(R.id.ic_menu_about);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog);
		shadowOf(leds).clickMenuItem(R.id.ic_menu_rate);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) runs only the tasks already due, without moving the clock, so the rate button's
		// work completes.
		idle(0);
		assertEquals("market://details?id=com.garsatro.ledlightfun", shadowOf(leds).getNextStartedActivity().getDataString());

		// Opens each of the three settings tabs in turn; the more-apps check runs only for tabs 1
		// and 2.
		for (int prefID = 1; prefID <= 3; prefID++) {
			Intent intent = new Intent(leds, SettingsTabActivity.class).putExtra("prefID", prefID);
			PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(SettingsTabActivity.class, intent).setup().get().getCurrentActivity();
			if (prefID < 3) {
				settings.findPreference("moreapps").performClick(settings.getPreferenceScreen());
				assertEquals("http://ledapps.example/moreapps-ledlightfun", shadowOf(leds).getNextStartedActivity().getDataString());
			}
			// ledcolor is set to "2" before every reset, so each tab's reset is seen to change it.
			prefs.edit().putString("ledcolor", "2").commit();
			settings.findPreference("resetsettings").performClick(settings.getPreferenceScreen());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
			assertFalse("2".equals(prefs.getString("ledcolor", null)));
			// In tab 2, sharephoto must finish the settings activity even though no touch screen
			// exists.
			if (prefID == 2) {
				settings.findPreference("sharephoto").performClick(settings.getPreferenceScreen());
				assertTrue(settings.isFinishing());
			}
		}
	}

	@Test
	public void closingTheTextScreenEndsItsTicks() throws Exception {
		ActivityController<LedActivity> controller = Robolectric.buildActivity(LedActivity.class).setup();
		// Threads.join waits for the Thread fields of the activity and of the view to finish, so
		// their first posts are on the looper before the screen closes.
		Threads.join(controller.get());
		Threads.join(ledView(controller.get()));
		controller.pause().stop().destroy();
		idle(5000);
		// getNextScheduledTaskTime gives Duration.ZERO only when nothing is queued, so any loop
		// still re-posting itself after destroy and 5 s of clock would break this check.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** The first row of the LED panel, from the top, that differs from the background; -1 if none does. */
	private int firstLed(Bitmap bitmap, LedActivity leds) {
		// Scans only the area the activity reports as its width and height, and counts any pixel
		// unlike (1, 1) as lit, whatever its colour, so blinking colours are found too.
		for (int y = 0; y < leds.getHeight(); y++)
			for (int x = 0; x < leds.getWidth(); x++)
				if (bitmap.getPixel(x, y) != bitmap.getPixel(1, 1))
					return y;
		return -1;
	}

	/** The last row of the LED panel that differs from the background; -1 if none does. */
	private int lastLed(Bitmap bitmap, LedActivity leds) {
		// Same scan from the bottom row upward, giving the lower edge of the drawn text.
		for (int y = leds.getHeight() - 1; y >= 0; y--)
			for (int x = 0; x < leds.getWidth(); x++)
				if (bitmap.getPixel(x, y) != bitmap.getPixel(1, 1))
					return y;
		return -1;
	}

	@Test
	public void scrollingSlowerThanBlinkingMovesEveryThirdFrame() {
		// With scroll speed 300 and blink speed 100, the text moves on one frame in three, and the
		// six frame-to-frame steps read "0 0 15 0 0 15".
		prefs.edit().putString("speedscrolling", "300").putBoolean("blink", true).putString("speedblinking", "100").commit();
		LedActivity leds = startLeds();
		LedView view = ledView(leds);
		for (int i = 0; i < 10; i++)
			frame(view);
		String moves = "";
		int previous = firstLed(frame(view), leds);
		for (int i = 0; i < 6; i++) {
			int now = firstLed(frame(view), leds);
			// previous minus now is positive when the top edge rises; 15 is one step up.
			moves += (previous - now) + " ";
			previous = now;
		}
		assertEquals("0 0 15 0 0 15 ", moves);
	}

	@Test
	public void blinkingSlowerThanTheTickChangesColourEveryThirdFrame() {
		// Scrolling is off, so only the colour changes; each frame adds one letter for the known
		// colour it contains, or "-" if none.
		prefs.edit().putBoolean("scroll", false).putBoolean("blink", true).putString("speedblinking", "300")
				.putString("blinkcolor", "12").putString("ledcolor", "3").commit();
		LedView view = ledView(startLeds());
		frame(view);
		String colours = "";
		for (int i = 0; i < 7; i++) {
			Bitmap shown = frame(view);
			colours += count(shown, RED_LED) > 0 ? "R" : count(shown, GREEN_LED) > 0 ? "G" : count(shown, BLUE_LED) > 0 ? "B" : "-";
		}
		// Two blue frames, then three red, then two green: each colour lasts three frames, and the
		// first run is cut short because one frame was drawn before the loop.
		assertEquals("BBRRRGG", colours);
	}

	@Test
	public void scrollingBothWaysTurnsBackAtTheTop() {
		// A single letter with scrollway "3" keeps the lit area small, so its bottom edge is easy
		// to follow.
		prefs.edit().putString("text", "I").putString("scrollway", "3").commit();
		LedActivity leds = startLeds();
		LedView view = ledView(leds);
		frame(view);
		List<Integer> bottoms = new ArrayList<Integer>();
		for (int i = 0; i < 45; i++)
			bottoms.add(lastLed(frame(view), leds));
		// Early on the bottom edge moves up by 15 per frame (frame 4 to 5); by frames 43 to 44 it
		// moves down by 15, so the direction has turned.
		assertEquals(-15, bottoms.get(5) - bottoms.get(4));
		assertEquals(15, bottoms.get(44) - bottoms.get(43));
	}

	@Test
	public void twoLettersLightTwiceTheLedsOfOne() {
		// With scrolling off nothing moves between frames, so the red count depends only on the
		// text.
		prefs.edit().putBoolean("scroll", false).putString("fontsize", "35").putString("text", "I").commit();
		LedView view = ledView(startLeds());
		frame(view);
		int one = count(frame(view), RED_LED);
		// The new text is picked up on the next frame without a restart, and "II" must light
		// exactly twice the red pixels of "I".
		prefs.edit().putString("text", "II").commit();
		assertEquals(2 * one, count(frame(view), RED_LED));
	}

	@Test
	public void scrollingDownStartsAtTheTopEdgeAndMovesDown() {
		prefs.edit().putString("scrollway", "2").commit();
		LedActivity leds = startLeds();
		LedView view = ledView(leds);
		frame(view);
		int bottom = lastLed(frame(view), leds);
		// The text starts within one 15-pixel step of the top, and the next frame moves its bottom
		// edge down by exactly 15.
		assertTrue(bottom < 15);
		assertEquals(bottom + 15, lastLed(frame(view), leds));
	}

	@Test
	public void backgroundChoicesAndBrightness() {
		LedView view = ledView(startLeds());
		// Each pair is a background and a brightness value; colours holds the pixel expected at
		// (1, 1) of bgrBitmap for the pair at the same index.
		String[][] choices = { { "7", "3" }, { "7", "1" }, { "7", "2" }, { "16", "3" }, { "19", "3" } };
		int[] colours = { 0xFFFFFFFF, 0xFFCCCCCC, 0xFFE6E6E6, 0xFF5A68FF, Color.BLACK };
		for (int i = 0; i < choices.length; i++) {
			prefs.edit().putString("background", choices[i][0]).putString("backgroundbrightness", choices[i][1]).commit();
			// Hex strings are compared so that a mismatch prints both colours readably; bgrBitmap
			// changes right after the commit, with no frame drawn.
			assertEquals(Integer.toHexString(colours[i]), Integer.toHexString(view.bgrBitmap.getPixel(1, 1)));
		}
		prefs.edit().putString("background", "6").putString("backgroundbrightness", "1").commit();
		// Only alpha is checked for background "6": the unsigned shift by 24 keeps the top byte,
		// e.g. 0x82xxxxxx gives 130 for brightness "1" and 180 for brightness "2".
		assertEquals(130, view.bgrBitmap.getPixel(1, 1) >>> 24);
		prefs.edit().putString("backgroundbrightness", "2").commit();
		assertEquals(180, view.bgrBitmap.getPixel(1, 1) >>> 24);
	}

	@Test
	@Config(qualifiers = "w2000dp-h2000dp-mdpi")
	public void largeScreensTakeTheBigImages() {
		// At 2000 dp square, bgrBitmap holds the same colour at (1, 1) that the default screen
		// draws.
		assertEquals(0xFF500000, ledView(startLeds()).bgrBitmap.getPixel(1, 1));
	}

	@Test
	@Config(qualifiers = "w1920dp-h1920dp-mdpi")
	public void anImageTheSizeOfTheScreenIsShown() {
		// A screen of exactly 1920 dp square gets that colour as well, checked here on a drawn
		// frame.
		assertEquals(0xFF500000, frame(ledView(startLeds())).getPixel(1, 1));
	}

	@Test
	@Config(qualifiers = "w3000dp-h3000dp-mdpi")
	public void anImageSmallerThanTheScreenFallsBackToBlack() {
		// At 3000 dp square the background is black instead.
		assertEquals(Color.BLACK, ledView(startLeds()).bgrBitmap.getPixel(1, 1));
	}
}
