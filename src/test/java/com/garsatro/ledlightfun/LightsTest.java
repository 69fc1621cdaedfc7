/*
 * Robolectric tests of the police and colour light screens, each opened by clicking its image on
 * Main and building whatever activity class Main's intent names. start keeps the
 * ActivityController in a field so that a test can later pause, stop and destroy that screen. It
 * also joins the view's Thread fields and idles one second before returning, so the views have
 * found their controls. Tests then read pixels of the drawn view, tap controls and advance the
 * paused main looper to check timing, siren playback, brightness steps and that closing leaves
 * nothing scheduled.
 */
package com.garsatro.ledlightfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightsTest {

	/**
	 * Set by each call to start, so it always controls the most recently started light.
	 */
	private ActivityController<? extends Activity> controller;

	private Activity start(int image) throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(image).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Class.forName on the intent's component lets one helper build either light screen.
		controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		Activity light = controller.get();
		// The view to join is found inside the content root: PoliceLightView01 for the police
		// light, ColorLightView01 for any other image.
		Threads.join(((android.view.ViewGroup) light.findViewById(android.R.id.content)).getChildAt(0).findViewById(
				image == R.id.PoliceLight ? R.id.PoliceLightView01 : R.id.ColorLightView01));
		// The views find their controls on the first tick of their countdown.
		idle(1000);
		return light;
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private int pixel(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void policeLightPulsesRedAndBlueAndPlaysTheChosenSiren() throws Exception {
		// Every media source reports a duration of 100 ms and no preparation delay, and the create
		// listener records each MediaPlayer in the order it is made.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Activity police = start(R.id.PoliceLight);
		View view = police.findViewById(R.id.PoliceLightView01);
		int top = pixel(view, 10, 10);
		int bottom = pixel(view, 10, view.getHeight() - 10);
		// Near the top the light is red with no blue; near the bottom it is blue with no red.
		assertTrue(Color.red(top) > 0 && Color.blue(top) == 0);
		assertTrue(Color.blue(bottom) > 0 && Color.red(bottom) == 0);
		idle(25);
		// Within 25 ms the top pixel has already changed, so the pulse runs on a short interval.
		assertNotEquals(top, pixel(view, 10, 10));

		// The alarm toggle creates one looping, playing player for siren1.
		police.findViewById(R.id.tg_alarm).performClick();
		assertEquals(1, players.size());
		assertEquals(R.raw.siren1, shadowOf(players.get(0)).getSourceResId());
		assertTrue(players.get(0).isLooping());
		assertTrue(players.get(0).isPlaying());
		// Choosing siren3 releases the first player (state END) and makes a second, which plays at
		// once.
		police.findViewById(R.id.rb_siren3).performClick();
		assertEquals(2, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(R.raw.siren3, shadowOf(players.get(1)).getSourceResId());
		assertTrue(players.get(1).isPlaying());
		police.findViewById(R.id.tg_alarm).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void popupCountsDownHidesAndATapShowsIt() throws Exception {
		Activity police = start(R.id.PoliceLight);
		View popup = police.findViewById(R.id.PopupLayout);
		TextView counter = (TextView) police.findViewById(R.id.TextViewCounter);
		// The counter already reads "4" after start's one second; three more seconds give "1" with
		// the popup still shown, and the fourth second hides it.
		assertEquals("4", counter.getText().toString());
		idle(3000);
		assertEquals("1", counter.getText().toString());
		assertEquals(View.VISIBLE, popup.getVisibility());
		idle(1000);
		assertEquals(View.INVISIBLE, popup.getVisibility());
		// A touch on the light view shows the popup again with the counter at "-".
		police.findViewById(R.id.PoliceLightView01).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("-", counter.getText().toString());
	}

	@Test
	public void closingALightEndsItsLoops() throws Exception {
		// Both lights share the controller field, and each is closed before the next is started.
		for (int image : new int[] { R.id.PoliceLight, R.id.ColorLight }) {
			start(image);
			controller.pause().stop().destroy();
			idle(5000);
			assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		}
	}

	@Test
	public void brightnessStepsOfThePoliceLight() throws Exception {
		PoliceLightView view = (PoliceLightView) start(R.id.PoliceLight).findViewById(R.id.PoliceLightView01);
		// The brightness step scales the colour: 0 keeps it, 3 gives 0x99 red, 5 gives 0x4D blue,
		// and steps 6 and -1 both give black.
		assertEquals(Color.RED, view.getBackgroundColor(Color.RED, 0));
		assertEquals(0xFF990000, view.getBackgroundColor(Color.RED, 3));
		assertEquals(0xFF00004D, view.getBackgroundColor(Color.BLUE, 5));
		assertEquals(Color.BLACK, view.getBackgroundColor(Color.RED, 6));
		assertEquals(Color.BLACK, view.getBackgroundColor(Color.RED, -1));
	}

	@Test
	public void colourLightChangesAtTheChosenSpeedAndHoldsAtZero() throws Exception {
		Activity colour = start(R.id.ColorLight);
		View view = colour.findViewById(R.id.ColorLightView01);
		SeekBar speed = (SeekBar) colour.findViewById(R.id.SeekbarSpeed);
		// At progress 4 the colour holds through 900 ms and has changed by 1100 ms, and the new
		// colour is fully opaque.
		speed.setProgress(4);
		int before = pixel(view, 10, 10);
		idle(900);
		assertEquals(before, pixel(view, 10, 10));
		idle(200);
		int after = pixel(view, 10, 10);
		assertNotEquals(before, after);
		assertEquals(255, Color.alpha(after));

		speed.setProgress(0);
		// At progress 0, ten queued tasks are run one at a time and the colour must not change.
		for (int i = 0; i < 10; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(after, pixel(view, 10, 10));
	}
}
