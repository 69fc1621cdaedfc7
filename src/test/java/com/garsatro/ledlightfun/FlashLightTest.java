/*
 * Robolectric tests of the flashlight screen, reached from Main, from the widget and from the
 * menu. cameraWithTorch runs before each test and gives the camera FLASH_MODE_OFF and
 * FLASH_MODE_TORCH as supported modes. flashMode opens the camera afresh to read the mode that
 * FlashLightActivity last set. The tests step main-looper time with idle to drive the strobe and
 * the popup timeout. controller is kept so a test can take the activity through pause, stop and
 * destroy.
 */
package com.garsatro.ledlightfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashLightTest {

	/**
	 * Kept so the exit test can check that Main finishes too.
	 */
	private Main main;
	private ActivityController<FlashLightActivity> controller;

	@Before
	public void cameraWithTorch() {
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		// Released right away, leaving the camera free for the activity under test.
		camera.release();
	}

	private FlashLightActivity startFromMain() throws Exception {
		main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.FlashLight).performClick();
		controller = Robolectric.buildActivity(FlashLightActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		FlashLightActivity flash = controller.get();
		Threads.join(flash);
		return flash;
	}

	/**
	 * Opens and releases the camera just to read its current flash mode.
	 */
	private String flashMode() {
		Camera camera = Camera.open();
		String mode = camera.getParameters().getFlashMode();
		camera.release();
		return mode;
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void torchIsOnAtStartAndTheButtonTurnsItOffAndOn() throws Exception {
		FlashLightActivity flash = startFromMain();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		ImageView button = (ImageView) flash.findViewById(R.id.Flashlight);
		button.performClick();
		// After the first click, the button shows turn_off, the window dims to 0.2 and the speed
		// bar is disabled.
		assertEquals(R.drawable.turn_off, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(0.2f, flash.getWindow().getAttributes().screenBrightness, 0.001f);
		assertFalse(flash.findViewById(R.id.SeekbarSpeed).isEnabled());
		button.performClick();
		assertEquals(R.drawable.turn_on, shadowOf(button.getDrawable()).getCreatedFromResId());
		assertEquals(1f, flash.getWindow().getAttributes().screenBrightness, 0.001f);
		// The second click restores the turn_on image, full brightness and the torch.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
	}

	@Test
	public void strobeFollowsTheSpeedBarAndStopsAtZero() throws Exception {
		FlashLightActivity flash = startFromMain();
		SeekBar speed = (SeekBar) flash.findViewById(R.id.SeekbarSpeed);
		// At progress 13, the flash is expected to go off after 25 ms and on again after 25 more,
		// with the window brightness following it between 0.2 and 1.
		speed.setProgress(13);
		idle(25);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertEquals(0.2f, flash.getWindow().getAttributes().screenBrightness, 0.001f);
		idle(25);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertEquals(1f, flash.getWindow().getAttributes().screenBrightness, 0.001f);
		idle(25);
		// Progress 0 stops the strobe with a toast and leaves the torch on.
		speed.setProgress(0);
		assertEquals("Flashing is turned off.", ShadowToast.getTextOfLatestToast());
		assertEquals(1f, flash.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		String mode = flashMode();
		// A whole idle second with no change in mode shows that no further toggles remain queued.
		idle(1000);
		assertEquals(mode, flashMode());
	}

	@Test
	public void pickedColourBecomesTheBackgroundAndATapTogglesThePopup() throws Exception {
		FlashLightActivity flash = startFromMain();
		View screen = flash.findViewById(R.id.LinearLayoutMain);
		screen.performLongClick();
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		((GridView) picker.findViewById(R.id.gridViewColors)).performItemClick(null, 2, 0);
		// Grid item 2 is expected to be red, and picking it closes the dialog.
		assertFalse(picker.isShowing());
		assertEquals(Color.RED, ((ColorDrawable) screen.getBackground()).getColor());
		flash.findViewById(R.id.button_colors).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ColorPickerDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		View popup = flash.findViewById(R.id.PopupLayout);
		// The first tap hides the popup and the second shows it; after six idle seconds it hides
		// again on its own.
		screen.performClick();
		assertEquals(View.INVISIBLE, popup.getVisibility());
		screen.performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());
		idle(6000);
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}

	@Test
	public void menuItemsOfTheFlashlight() throws Exception {
		FlashLightActivity flash = startFromMain();
		// The check that the menu key opens the menu each time is left to MainTest.
		MainTest.menuOpensEachTime(() -> MainTest.menuKey(flash));
		shadowOf(flash).clickMenuItem(R.id.ic_menu_more);
		// Each menu item is expected to start its own intent or show a dialog.
		assertEquals("http://apps.example/moreapps-ledlightfun", shadowOf(flash).getNextStartedActivity().getDataString());
		shadowOf(flash).clickMenuItem(R.id.ic_menu_feedback);
		assertEquals("support@mail.example", shadowOf(flash).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		shadowOf(flash).clickMenuItem(R.id.ic_menu_share);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(flash).getNextStartedActivity().getAction());
		shadowOf(flash).clickMenuItem(R.id.ic_menu_about);
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog);
		shadowOf(flash).clickMenuItem(R.id.ic_menu_exit);
		// Exit is expected to finish both the flashlight and Main.
		assertTrue(flash.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void closingTheFlashlightReleasesTheCameraAndEndsItsLoops() throws Exception {
		FlashLightActivity flash = startFromMain();
		((SeekBar) flash.findViewById(R.id.SeekbarSpeed)).setProgress(13);
		// Reflection reaches the private cam field so the test can check that the camera the
		// activity held was released.
		Field cam = FlashLightActivity.class.getDeclaredField("cam");
		cam.setAccessible(true);
		// The lifecycle is run down to destroy while the strobe is running.
		controller.pause().stop().destroy();
		assertTrue(shadowOf((Camera) cam.get(flash)).isReleased());
		idle(5000);
		// After five idle seconds, no task may remain on the main looper, so every repeating loop
		// must have ended.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		flash = startFromMain();
		// With Main.instance cleared, exit must still finish the flashlight.
		Main.instance = null;
		shadowOf(flash).clickMenuItem(R.id.ic_menu_exit);
		assertTrue(flash.isFinishing());
	}

	@Test
	public void widgetOpensTheFlashlightAndBackLeadsToMain() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
		// Creates a widget from the widget layout; a click on its button is expected to start the
		// flashlight.
		int widget = shadowOf(manager).createWidget(MyAppWidgetProvider.class, R.layout.widget);
		shadowOf(manager).getViewFor(widget).findViewById(R.id.ButtonWidget).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), FlashLightActivity.class), intent.getComponent());
		// The default of true makes a missing extra fail the check as well.
		assertFalse(intent.getExtras().getBoolean("isMainActive", true));

		FlashLightActivity flash = Robolectric.buildActivity(FlashLightActivity.class, intent).setup().get();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		// Back from a flashlight started by the widget is expected to open Main and finish the
		// flashlight.
		flash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Main.class.getName(), shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(flash.isFinishing());
	}
}
