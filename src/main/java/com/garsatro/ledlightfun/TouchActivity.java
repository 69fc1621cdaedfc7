package com.garsatro.ledlightfun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import java.io.FileOutputStream;

/**
 * Touch LED screen: a TouchView over the bar of layout touchled. Its settings screen reaches it
 * through getInstance().
 */
public class TouchActivity extends Activity {

	private static final String TAG = "garsatroAPP";
	public static TouchActivity instance;
	private TouchView touchView;
	/**
	 * The drawing last saved or opened, offered again when saving.
	 */
	private String fileName;

	private WriteReadFile.WriteReadFileListener fileListener = new WriteReadFile.WriteReadFileListener() {
		public void onChosenFile(String chosenFile, String dataFromFile) {
			fileName = chosenFile;
			touchView.setDrawing(dataFromFile);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touchled);
		instance = this;

		touchView = new TouchView(this);
		// ColorPickerDialog finds the TouchView by this id.
		touchView.setId(1);
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayout03);
		layout.addView(touchView, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		findViewById(R.id.button_colors).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new ColorPickerDialog(TouchActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}
		});

		findViewById(R.id.button_clear).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				touchView.clear();
			}
		});

		findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new WriteReadFile(TouchActivity.this, "FileSave", fileName, touchView.getDrawing(), fileListener);
			}
		});

		findViewById(R.id.button_open).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new WriteReadFile(TouchActivity.this, "FileOpen", null, null, fileListener);
			}
		});

		findViewById(R.id.button_settings).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent settingsActivity = new Intent(TouchActivity.this, SettingsTabActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("prefID", 2);
				settingsActivity.putExtras(extras);
				startActivity(settingsActivity);
			}
		});
	}

	public static TouchActivity getInstance() {
		return instance;
	}

	/**
	 * Draws the TouchView into ledlightfun.png in the app's files and offers it for sharing. With
	 * blink on, the lit LEDs are drawn in their own colour.
	 */
	@SuppressWarnings("deprecation")
	public void makeScreenShot(Boolean blink) {
		try {
			if (blink)
				touchView.blinkPhase = false;
			Bitmap bitmap = Bitmap.createBitmap(touchView.getWidth(), touchView.getHeight(), Bitmap.Config.ARGB_8888);
			touchView.draw(new Canvas(bitmap));
			// World readable, so that the app it is shared with can read it.
			FileOutputStream out = openFileOutput("ledlightfun.png", Context.MODE_WORLD_READABLE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getFileStreamPath("ledlightfun.png")));
			startActivity(Intent.createChooser(share, "Share photo"));
		} catch (Exception e) {
			Log.e(TAG, "Error: " + e.toString());
		}
	}
}
