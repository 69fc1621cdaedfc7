package com.garsatro.ledlightfun;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A grid of round LEDs; a touch or a drag lights the LED under the finger in the current colour.
 * The lit LEDs are kept as "column,row" with their colour, so a drawing can be saved as text.
 */
public class TouchView extends View implements OnSharedPreferenceChangeListener {
	/**
	 * The colours of the LED colour, background and blink colour lists, 1 to 6 as in LedView.
	 */
	private int[] colors = new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, Color.YELLOW };
	private Map<String, Integer> leds = new LinkedHashMap<String, Integer>();
	private Paint paint = new Paint();
	private Handler mHandler = new Handler();
	private int ledColor;
	private int pledsize;
	private int pbackground;
	private Boolean pblink;
	private int pblinkcolor;
	private int pblinkmode;
	private int pspeedblinking;
	/**
	 * Flips on every blink. In mode 1 the lit LEDs show the blink colour while it is true; in
	 * mode 2 every other lit LED shows it, the two halves taking turns.
	 */
	public boolean blinkPhase = false;

	public TouchView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		setKeepScreenOn(true);
		SharedPreferences startprefs = PreferenceManager.getDefaultSharedPreferences(context);
		startprefs.registerOnSharedPreferenceChangeListener(this);
		setValues(startprefs);
		mHandler.postDelayed(updateGUI, pspeedblinking);
	}

	/**
	 * Reposts itself every pspeedblinking ms and flips the blink phase while blinking is on.
	 */
	private Runnable updateGUI = new Runnable() {
		public void run() {
			if (pblink) {
				blinkPhase = !blinkPhase;
				invalidate();
			}
			mHandler.postDelayed(this, pspeedblinking);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(updateGUI);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		setValues(sharedPreferences);
	}

	public void setValues(SharedPreferences sharedPreferences) {
		Resources res = getResources();
		pledsize = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.touchviewpreferences_ledsize_key),
				res.getString(R.string.touchviewpreferences_ledsize_default)));
		ledColor = colors[Integer.valueOf(sharedPreferences.getString(res.getString(R.string.touchviewpreferences_ledcolor_key),
				res.getString(R.string.touchviewpreferences_ledcolor_default))) - 1];
		pbackground = colors[Integer.valueOf(sharedPreferences.getString(res.getString(R.string.touchviewpreferences_background_key),
				res.getString(R.string.touchviewpreferences_background_default))) - 1];
		pblink = sharedPreferences.getBoolean(res.getString(R.string.touchviewpreferences_blink_key),
				Boolean.valueOf(res.getString(R.string.touchviewpreferences_blink_default)));
		pblinkcolor = colors[Integer.valueOf(sharedPreferences.getString(res.getString(R.string.touchviewpreferences_blinkcolor_key),
				res.getString(R.string.touchviewpreferences_blinkcolor_default))) - 1];
		pblinkmode = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.touchviewpreferences_blinkmode_key),
				res.getString(R.string.touchviewpreferences_blinkmode_default)));
		pspeedblinking = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.touchviewpreferences_speedblinking_key),
				res.getString(R.string.preferences_speedblinking_default)));
		blinkPhase = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(pbackground);
		for (int column = 0; column < getWidth() / pledsize; column++) {
			for (int row = 0; row < getHeight() / pledsize; row++) {
				Integer color = leds.get(column + "," + row);
				if (color == null)
					paint.setColor(Color.DKGRAY);
				else if (pblink && (pblinkmode == 2 ? ((column + row) % 2 == 0) != blinkPhase : blinkPhase))
					paint.setColor(pblinkcolor);
				else
					paint.setColor(color);
				canvas.drawCircle(column * pledsize + pledsize / 2f, row * pledsize + pledsize / 2f, pledsize / 2f - 1, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			int column = (int) event.getX() / pledsize;
			int row = (int) event.getY() / pledsize;
			if (event.getX() >= 0 && event.getY() >= 0 && column < getWidth() / pledsize && row < getHeight() / pledsize) {
				leds.put(column + "," + row, ledColor);
				invalidate();
			}
		}
		return true;
	}

	public void setLedColor(int color) {
		ledColor = color;
	}

	public void clear() {
		leds.clear();
		invalidate();
	}

	/**
	 * One line per lit LED: column, row and colour.
	 */
	public String getDrawing() {
		StringBuilder data = new StringBuilder();
		for (Map.Entry<String, Integer> led : leds.entrySet())
			data.append(led.getKey()).append(",").append(led.getValue()).append("\n");
		return data.toString();
	}

	public void setDrawing(String data) {
		leds.clear();
		for (String line : data.split("\n")) {
			String[] led = line.split(",");
			if (led.length == 3)
				leds.put(led[0] + "," + led[1], Integer.valueOf(led[2]));
		}
		invalidate();
	}
}
