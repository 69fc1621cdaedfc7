package com.garsatro.ledlightfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does and writes target/start-Main.png; with -Dview=ID it taps
 * that view and writes target/start-ID.png of the screen that opens. Not a test: surefire leaves
 * it out unless -Dtest=Start names it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity main = open(launch, "Main");
		String view = System.getProperty("view");
		if (view != null) {
			main.findViewById(main.getResources().getIdentifier(view, "id", main.getPackageName())).performClick();
			open(shadowOf(main).getNextStartedActivity(), view);
		}
	}

	private Activity open(Intent intent, String name) throws Exception {
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		// Robolectric has no display that redraws: a frame is drawn every 100 ms for 1.5 s.
		for (int frame = 0; frame < 15; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			window.draw(new Canvas(bitmap));
		}
		FileOutputStream out = new FileOutputStream("target/start-" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + activity.getClass().getSimpleName() + ": target/start-" + name + ".png");
		return activity;
	}
}
