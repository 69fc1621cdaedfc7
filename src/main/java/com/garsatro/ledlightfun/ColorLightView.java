/*
 * Fills the whole view with one color and, on a timer, replaces it with a random opaque color, the
 * interval being chosen through a seekbar in the hosting activity. A second loop ticks once a
 * second, shows a countdown in a text view and, when it runs out, hides the popup layout and the
 * system UI. Touching the view toggles that popup and restarts the countdown. Both loops repost
 * themselves on mHandler, share the counter, loopspeed and bgrColor fields, and expect the popup,
 * seekbar and counter views that init looks up in the activity.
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
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Random;

public class ColorLightView extends View implements View.OnTouchListener {
	private static final String TAG="garsatroAPP";
	private Paint paint = new Paint();
	private Handler mHandler = new Handler();
	/**
	 * Delay in ms between color changes; it starts at 700 and from then on is set only by the
	 * seekbar listener.
	 */
	private int loopspeed = 700;
	private int[] speedArray = new int[14];
	private SeekBar seekBar;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Countdown before the popup hides itself; it is reset to 5 whenever the popup is toggled or
	 * the speed changes.
	 */
	private int counter = 5;
	/**
	 * Sum of x and y of the last handled press; a press whose sum is the same is ignored, so
	 * (100,200) after (200,100) does nothing, since both give 300.
	 */
	private float prevXY = 0;
	private TextView textViewCounter;
	private Context mContext;
	/**
	 * Stays false until every lookup in init succeeds; updateCounter calls init again on each tick
	 * until then.
	 */
	private boolean initResult = false;
	private Random rand = new Random();
	private int bgrColor = Color.RED;
	public ColorLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		//Keep the screen on while the view is shown
		setKeepScreenOn(true);
		//Toggle the popup when touched
		setOnTouchListener(this);
		//Color change interval in ms per seekbar position; 0 stops the color change
		speedArray[0] = 0;		
		speedArray[1] = 3000;
		speedArray[2] = 2000;
		speedArray[3] = 1500;
		speedArray[4] = 1000;
		speedArray[5] = 700;
		speedArray[6] = 600;
		speedArray[7] = 500;
		speedArray[8] = 300;
		speedArray[9] = 150;
		speedArray[10] = 110;
		speedArray[11] = 75;
		speedArray[12] = 50;	
		speedArray[13] = 25;
		mContext = context;
		// The context must be a ColorLightActivity; any other context makes this cast throw.
		screenWidth = ((ColorLightActivity)mContext).getWidth();
		screenHeight = ((ColorLightActivity)mContext).getHeight();			
		// After their first run, both loops are driven by mHandler; Thread is used only as a
		// Runnable there, and both are removed when the view leaves its window.
		counterThread.start();
		updateGUI.start();
		init();		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(bgrColor);
		// The rectangle spans the size the activity reports, not this view's own measured size.
		canvas.drawRect(0, 0, screenWidth,screenHeight, paint);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes every pending post of both loops, which is what stops them.
		mHandler.removeCallbacksAndMessages(null);
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (prevXY != (event.getX()+event.getY())) {				
					startCounter();
					prevXY = event.getX()+event.getY();					
			}
		}
		return true;
	}
	private void startCounter() {
		// Restarting the countdown gives the popup its full time after it is shown.
		counter = 5;		
		LinearLayout popUpLayout = (LinearLayout)((ColorLightActivity)mContext).findViewById(R.id.PopupLayout);
		if (popUpLayout.isShown()){
			popUpLayout.setVisibility(View.INVISIBLE);			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				try {
					((ColorLightActivity)mContext).hideSystemUI();
				} catch(Exception ex){} 
			}
		} else {
			popUpLayout.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				try {
					((ColorLightActivity)mContext).showSystemUI();
				} catch (Exception ex){}
			}
		}
		textViewCounter.setText("-");
	}
	public void init() {
		try {
			seekBar = (SeekBar)((ColorLightActivity)mContext).findViewById(R.id.SeekbarSpeed);			
			// This runs before the listener is attached, so loopspeed stays 700 until the user
			// moves the bar.
			seekBar.setProgress(6);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			    public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
					// pos indexes speedArray directly, so the seekbar maximum must not exceed 13.
					loopspeed = speedArray[pos];
					counter = 5;
					postInvalidate();
					// Removing the pending post first keeps a single color loop queued; otherwise
					// every move would add one more chain and the colors would change faster and
					// faster.
					mHandler.removeCallbacks(updateGUI);
					mHandler.postDelayed(updateGUI, loopspeed);		
			    }
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {									
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {				
				}							
			});
			LinearLayout popUpLayout = (LinearLayout)((ColorLightActivity)mContext).findViewById(R.id.PopupLayout);
			popUpLayout.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}				
			});
			textViewCounter = (TextView)((ColorLightActivity)mContext).findViewById(R.id.TextViewCounter);
			initResult = true;
		}catch(Exception ex) {
			Log.e(TAG, "Error: " +ex.toString());
		}
	}
	
	
	private Runnable updateCounter = new Runnable() {
	    public void run() {
	    	if (!initResult) { 
	    		init();
	    	}
	        try {
	        	// Starting from 5 the ticks show 5, 4, 3, 2, 1, and the popup hides on the sixth
	        	// tick; the counter then restarts, so the ticks go on while the popup is hidden.
	        	if (counter!=0) {
	        		textViewCounter.setText(counter+"");
	        		counter--;	        		
	        	
	        	} else {
	        		counter = 5;        		
	        		LinearLayout popUpLayout = (LinearLayout)((ColorLightActivity)mContext).findViewById(R.id.PopupLayout);
	        		popUpLayout.setVisibility(View.INVISIBLE);
	        			        		
	        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        			try {
	        				((ColorLightActivity)mContext).hideSystemUI();
	        			} catch (Exception ex){}
	        		}
	        	}
	        } catch(Exception ex) {
	        	Log.e(TAG, "Error: " +ex.toString());	    	
	        }
	    }
	};
	private Thread updateGUI = new Thread() {
	    public void run() {	
	    	try {
	    		// With a speed of 0 the color is kept, but the view is still redrawn and the loop
	    		// reposts itself with no delay.
	    		if (loopspeed != 0) {    		
		    		bgrColor = getRandColor();	    		
		    	}
		        invalidate();
		    	mHandler.postDelayed(updateGUI, loopspeed);	    	
	    	} catch (Exception ex) {	    		
	    	}
	    }
	};
	private Thread counterThread = new Thread() {
	    public void run() {
	    	try {
	    		mHandler.post(updateCounter);
	    		// Reposting itself every 1000 ms is what makes updateCounter run once a second.
	    		mHandler.postDelayed(counterThread, 1000);
	    	} catch (Exception ex) {	
	    	}
	    }
	};
	public int getRandColor() {
		int color = 0;
		try {
			// The alpha of 255 makes the color opaque, and nextInt(256) gives each channel a value
			// from 0 to 255.
			color = Color.argb(255,rand.nextInt(256),rand.nextInt(256),rand.nextInt(256));				
		} catch (Exception ex) {
			Log.e(TAG,"Error: " +ex.getMessage(),ex);
		}
		// If an exception is caught, 0 is returned, which is fully transparent black.
		return color;
	}
}
