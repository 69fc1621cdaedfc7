/*
 * Robolectric tests of the touch drawing screen. Touches light LEDs on a grid of 20 px cells in
 * the picked colour, drawings are saved to and opened from files, and blink modes switch colours
 * on the looper's clock. The touch settings tab shares a PNG of the drawing and deletes saved
 * files. startTouch opens TouchActivity from Main's Touch image; touch and led send motion events
 * to, and read pixels from, the view with id 1; touchSettings opens the settings tab that the
 * screen's settings button starts.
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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {

	/**
	 * Blink settings are seeded in this store, and the share test reads the blink mode back from
	 * it.
	 */
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private TouchActivity startTouch() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.Touch).performClick();
		return (TouchActivity) Robolectric.buildActivity(TouchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private void touch(TouchActivity touch, int action, float x, float y) {
		// The TouchView has id 1; each event has down time and event time 0 at the given
		// coordinates.
		touch.findViewById(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** The colour at the centre of the LED in that column and row, LEDs being 20 px. */
	private int led(TouchActivity touch, int column, int row) {
		TouchView view = (TouchView) touch.findViewById(1);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The centre of a 20 px cell, e.g. column 1, row 1 samples pixel (30, 30).
		return bitmap.getPixel(column * 20 + 10, row * 20 + 10);
	}

	private void click(DialogInterface dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idling lets the button's work that is posted to the main looper complete.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PreferenceActivity touchSettings(TouchActivity touch) {
		touch.findViewById(R.id.button_settings).performClick();
		Intent intent = shadowOf(touch).getNextStartedActivity();
		// The touch screen's settings button asks for the tab with prefID 2.
		assertEquals(2, intent.getExtras().getInt("prefID"));
		SettingsTabActivity tabs = Robolectric.buildActivity(SettingsTabActivity.class, intent).setup().get();
		return (PreferenceActivity) tabs.getCurrentActivity();
	}

	@Test
	public void closingTheTouchScreenEndsItsBlinking() {
		Robolectric.buildActivity(TouchActivity.class).setup().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		// Closing the screen must leave no blinking task scheduled after 5 s of clock.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void touchesLightLedsInThePickedColourAndDrawingsAreSavedAndOpened() {
		TouchActivity touch = startTouch();
		// Unlit LEDs draw dark grey; a down at (30, 30) and a move to (50, 30) light cells (1, 1)
		// and (2, 1) in red.
		assertEquals(Color.DKGRAY, led(touch, 1, 1));
		touch(touch, MotionEvent.ACTION_DOWN, 30, 30);
		touch(touch, MotionEvent.ACTION_MOVE, 50, 30);
		assertEquals(Color.RED, led(touch, 1, 1));
		assertEquals(Color.RED, led(touch, 2, 1));

		touch.findViewById(R.id.button_colors).performClick();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		GridView colors = (GridView) picker.findViewById(R.id.gridViewColors);
		// Picking grid position 26 closes the picker, and later touches draw green.
		colors.performItemClick(null, 26, 0);
		assertFalse(picker.isShowing());
		touch(touch, MotionEvent.ACTION_DOWN, 70, 30);
		assertEquals(Color.GREEN, led(touch, 3, 1));

		touch.findViewById(R.id.button_save).performClick();
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(save).getView()).setText("smile");
		// The name typed into the save dialog's EditText becomes the file smile.led in the app's
		// files directory.
		click(save, DialogInterface.BUTTON_POSITIVE);
		assertTrue(touch.getFileStreamPath("smile.led").exists());

		// Clear returns every lit LED to dark grey.
		touch.findViewById(R.id.button_clear).performClick();
		assertEquals(Color.DKGRAY, led(touch, 1, 1));
		assertEquals(Color.DKGRAY, led(touch, 3, 1));

		touch.findViewById(R.id.button_open).performClick();
		// The open dialog lists saved files; item 0 is smile.led, the only file, and opening it
		// restores both red and green LEDs.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Color.RED, led(touch, 2, 1));
		assertEquals(Color.GREEN, led(touch, 3, 1));

		touch.findViewById(R.id.button_save).performClick();
		// After a file is opened, the save dialog is prefilled with that file's name.
		assertEquals("smile", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
	}

	@Test
	public void savingWithoutANameIsRefusedAndOpeningWithoutFilesSaysSo() {
		TouchActivity touch = startTouch();
		touch.findViewById(R.id.button_save).performClick();
		// Saving with an empty name is refused with a toast, and no file is written.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Please enter a file name.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, touch.fileList().length);
		touch.findViewById(R.id.button_open).performClick();
		// With no saved files, open shows a toast instead of a list.
		assertEquals("No saved files.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blinkModesSwitchAllLitLedsOrEveryOtherInTurn() {
		// Blinking is on, with blink colour "4" and a 300 ms interval; the assertions below expect
		// white as the alternate colour.
		prefs.edit().putBoolean("touch_blink", true).putString("touch_blinkcolor", "4").putString("touch_speedblinking", "300").commit();
		TouchActivity touch = startTouch();
		touch(touch, MotionEvent.ACTION_DOWN, 10, 10);
		touch(touch, MotionEvent.ACTION_MOVE, 30, 10);
		assertEquals(Color.RED, led(touch, 0, 0));
		// In the default mode all lit LEDs switch together between red and white every 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Color.WHITE, led(touch, 0, 0));
		assertEquals(Color.WHITE, led(touch, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Color.RED, led(touch, 0, 0));

		// Blink mode "2" takes effect at once: neighbouring lit LEDs show opposite colours and
		// swap after 300 ms.
		prefs.edit().putString("touch_blinkmode", "2").commit();
		assertEquals(Color.WHITE, led(touch, 0, 0));
		assertEquals(Color.RED, led(touch, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Color.RED, led(touch, 0, 0));
		assertEquals(Color.WHITE, led(touch, 1, 0));
	}

	@Test
	public void touchSettingsShareAPhotoAndDeleteTheSavedFiles() throws Exception {
		TouchActivity touch = startTouch();
		// Lights LED (1, 1), so the shared photo has red at pixel (30, 30).
		touch(touch, MotionEvent.ACTION_DOWN, 30, 30);
		PreferenceActivity settings = touchSettings(touch);
		assertTrue(settings instanceof TouchViewPreferences);
		// The blink mode stays disabled until blinking is turned on.
		assertFalse(settings.findPreference("touch_blinkmode").isEnabled());
		settings.findPreference("touch_blink").performClick(settings.getPreferenceScreen());
		assertTrue(settings.findPreference("touch_blinkcolor").isEnabled());
		assertTrue(settings.findPreference("touch_blinkmode").isEnabled());
		assertTrue(settings.findPreference("touch_speedblinking").isEnabled());

		((ListPreference) settings.findPreference("touch_blinkmode")).setValue("2");
		// Sharing with blink mode "2" resets the mode to "1", shows a toast, finishes the settings
		// activity and makes the touch screen start a chooser for a PNG stream.
		settings.findPreference("sharephoto").performClick(settings.getPreferenceScreen());
		assertEquals("1", prefs.getString("touch_blinkmode", null));
		assertEquals("You can create image only in blink mode 'Normal'", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		Intent chooser = shadowOf(touch).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		File photo = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		Bitmap png = BitmapFactory.decodeStream(new FileInputStream(photo));
		// The photo keeps the view's pixel layout, so the lit cell shows red at (30, 30).
		assertEquals(Color.RED, png.getPixel(30, 30));

		for (String name : new String[] { "one.led", "two.led" })
			new FileOutputStream(new File(touch.getFilesDir(), name)).close();
		// deletefiles removes both files created in the files directory and reports it with a
		// toast.
		settings.findPreference("deletefiles").performClick(settings.getPreferenceScreen());
		assertFalse(new File(touch.getFilesDir(), "one.led").exists());
		assertFalse(new File(touch.getFilesDir(), "two.led").exists());
		assertEquals("Files successfully deleted.", ShadowToast.getTextOfLatestToast());
	}
}
