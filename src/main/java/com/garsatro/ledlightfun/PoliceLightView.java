/*
 * Draws a two-tone flashing police light, red on the top half and blue on the bottom, and runs a
 * timed control popup in its host PoliceLightActivity. The constructor wires the activity's
 * controls through initialize() and starts two loops that post themselves again. updateGUI steps
 * the red and blue brightness levels and redraws every loopspeed milliseconds. counterThread posts
 * updateCounter once a second to count down and hide the popup. Touches and control changes reset
 * the shared counter to 5, which keeps the popup open for five more ticks.
 */
package com.garsatro.ledlightfun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

public class PoliceLightView extends View implements View.OnTouchListener {
	private static final String TAG = "LedLightApp";
	
	private SeekBar seekBar;

	private Paint paint = new Paint();

	private Handler mHandler = new Handler();

	/**
	 * Delay between brightness steps in ms; 25 matches speedArray[6], the seek bar's starting
	 * position.
	 */
	private int loopspeed = 25;

	/**
	 * Levels passed to getBackgroundColor; red starts at 8 and blue at 0, so they run in opposite
	 * phase (red 7,6,5... while blue 1,2,3...), and 6 or more draws black.
	 */
	private int redIter = 8;
	private int blueIter = 0;
	private Boolean incRed = false;
	private Boolean incBlue = true;

	/**
	 * Seconds left before the popup hides itself; every user action puts it back to 5.
	 */
	private int counter = 5;
	/**
	 * Sum of the last accepted touch's x and y; a new ACTION_DOWN with the same sum is ignored,
	 * e.g. (200,100) after (100,200).
	 */
	private float prevXY = 0;

	private int sirenID = 1;

	/**
	 * Seek bar progress indexes this table, so higher progress means a shorter delay and faster
	 * flashing.
	 */
	private int[] speedArray = new int[]{500, 300, 150, 75, 50, 35, 25, 20, 15, 10, 5};
	/**
	 * Stays false while any lookup in initialize() throws, so updateCounter retries it every
	 * second.
	 */
	private boolean initResult = false;
	
	private Context mContext;
	private int screenWidth;
	private int screenHeight;

	public PoliceLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setKeepScreenOn(true);
		setOnTouchListener(this);

		mContext = context;
		
		// Needs the context to be a PoliceLightActivity; the size is read once, and drawing uses
		// it instead of the view's own bounds.
		screenWidth = ((PoliceLightActivity) mContext).getWidth();
		screenHeight = ((PoliceLightActivity) mContext).getHeight();
		
		initialize();
		// Each thread's run() executes once on its own thread, then posts itself to mHandler, so
		// later passes run on the handler's thread.
		counterThread.start();
		updateGUI.start();

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setColor(getBackgroundColor(Color.RED, redIter)); // Set paint color to red color
		canvas.drawRect(0, 0, screenWidth, screenHeight / 2, paint);
		
		paint.setColor(getBackgroundColor(Color.BLUE, blueIter)); // Set paint color to blue color
		canvas.drawRect(0, screenHeight / 2, screenWidth, screenHeight, paint);
	}

	// Both loops end with the screen, so a closed screen no longer holds the view.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (prevXY != event.getX() + event.getY()) {
				startCounter();
				prevXY = event.getX() + event.getY();
			}
		}

		return true;
	}

	/**
	 * Toggles the popup and, on KitKat and later, hides or shows the system bars with it; the
	 * counter text shows "-" until the next tick shows 5.
	 */
	private void startCounter() {
		counter = 5;

		LinearLayout popup = (LinearLayout) ((PoliceLightActivity) mContext).findViewById(R.id.PopupLayout);
		if (popup.isShown()) {
			popup.setVisibility(View.INVISIBLE);

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				try {
					((PoliceLightActivity) mContext).hideSystemUI();
				} catch (Exception ex) {
				}
			}

		} else {
			popup.setVisibility(View.VISIBLE);

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				try {
					((PoliceLightActivity) mContext).showSystemUI();
				} catch (Exception ex) {
				}
			}
		}

		TextView textViewCounter = (TextView) ((PoliceLightActivity) mContext).findViewById(R.id.TextViewCounter);
		textViewCounter.setText("-");

	}

	public void initialize() {
		try {
			seekBar = (SeekBar) ((PoliceLightActivity) mContext).findViewById(R.id.SeekbarSpeed);
			seekBar.setProgress(6);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

					// Maps progress to a delay, e.g. 10 gives 5 ms; updateGUI uses it on its next
					// repost.
					loopspeed = speedArray[progresValue];
					counter = 5;
					postInvalidate(); // invalidate() is a method of View which will cause a paint event 
					// to be enqueued in the message system. 
				}
				
				public void onStartTrackingTouch(SeekBar seekBar) {

				}
				
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

			final ToggleButton toggleButton = (ToggleButton) ((PoliceLightActivity) mContext).findViewById(R.id.tg_alarm);
			toggleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (toggleButton.isChecked()) {
						((PoliceLightActivity) mContext).playAlarm(sirenID);
						counter = 5;
					} else {
						((PoliceLightActivity) mContext).stopAlarm();
						counter = 5;
					}

				}

			});

			RadioGroup rg_siren = (RadioGroup) ((PoliceLightActivity) mContext).findViewById(R.id.rg_siren);
			rg_siren.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					counter = 5;

					// At most one id matches; an unknown id keeps the previous siren.
					if (checkedId == R.id.rb_siren1) {
						sirenID = 1;
					} if (checkedId == R.id.rb_siren2) {
						sirenID = 2;
					} if (checkedId == R.id.rb_siren3) {
						sirenID = 3;
					} if (checkedId == R.id.rb_siren4) {
						sirenID = 4;
					} if (checkedId == R.id.rb_siren5) {
						sirenID = 5;
					}

					// Restarts a playing alarm so a new siren is heard at once.
					if (toggleButton.isChecked()) {
						((PoliceLightActivity) mContext).playAlarm(sirenID);
					}
				}
			});

			LinearLayout popup = (LinearLayout) ((PoliceLightActivity) mContext).findViewById(R.id.PopupLayout);
			// Consuming every touch on the popup keeps taps on its empty area from being passed on
			// to views beneath it.
			popup.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			initResult = true;
			
		} catch (Exception ex) {
			Log.e(TAG, "Error: " + ex.toString(), ex);
		}
	}

	private Thread updateGUI = new Thread() {
		@Override
		public void run() {
			try {

				// Bounces each level between 0 and 6; a full cycle takes 12 steps, e.g. 300 ms at
				// 25 ms each.
				if (redIter == 0) {
					incRed = true;
				}
				if (redIter == 6) {
					incRed = false;
				}

				if (incRed)
					redIter++;
				else
					redIter--;

				if (blueIter == 0) {
					incBlue = true;
				}
				if (blueIter == 6) {
					incBlue = false;
				}

				if (incBlue)
					blueIter++;
				else
					blueIter--;

				invalidate();
				// An exception before this line ends the loop, since nothing posts it again.
				mHandler.postDelayed(updateGUI, loopspeed);
			} catch (Exception ex) {
			}
		}
	};

	private Thread counterThread = new Thread() {
		@Override
		public void run() {
			try {

				mHandler.post(updateCounter);
				mHandler.postDelayed(counterThread, 1000);
			} catch (Exception ex) {
			}
		}
	};

	private Runnable updateCounter = new Runnable() {
		public void run() {
			if (!initResult)
				initialize();
			
			try {
				// Shows 5,4,3,2,1 on successive ticks; the tick after 1 hides the popup and system
				// bars and starts over, even if the popup is already hidden.
				if (counter != 0) {
					TextView textViewCounter = (TextView) ((PoliceLightActivity) mContext).findViewById(R.id.TextViewCounter);
					textViewCounter.setText(counter + "");
					counter--;
				} else {

					counter = 5;

					LinearLayout popup = (LinearLayout) ((PoliceLightActivity) mContext).findViewById(R.id.PopupLayout);
					popup.setVisibility(View.INVISIBLE);

					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						try {
							((PoliceLightActivity) mContext).hideSystemUI();
						} catch (Exception ex) {
						}
					}

				}

			} catch (Exception ex) {
				Log.e(TAG, "Error: " + ex.toString(), ex);
			}

		}
	};
	
	/**
	 * Dims the color's HSV value by level: 0 keeps it, 1 to 5 scale it by 0.9, 0.75, 0.6, 0.45 or
	 * 0.3, and any other level gives black. For example Color.RED at level 3 goes from value 1.0
	 * to 0.6.
	 */
	public int getBackgroundColor(int bgcolor, int brightness) {
		try {
			float[] hsv = new float[3];
			Color.colorToHSV(bgcolor, hsv);
			if (brightness == 0)
				hsv[2] = hsv[2]; // value component : brighter 
			else if (brightness == 1)
				hsv[2] = hsv[2] * 0.9f; // ....darker
			else if (brightness == 2)
				hsv[2] = hsv[2] * 0.75f;
			else if (brightness == 3)
				hsv[2] = hsv[2] * 0.60f;
			else if (brightness == 4)
				hsv[2] = hsv[2] * 0.45f;
			else if (brightness == 5)
				hsv[2] = hsv[2] * 0.30f;
			else
				hsv[2] = 0; // value component : pitch black / empty lamp
			return Color.HSVToColor(hsv);
		} catch (Exception ex) {
		}
		
		return Color.BLACK;
	}
	
}
