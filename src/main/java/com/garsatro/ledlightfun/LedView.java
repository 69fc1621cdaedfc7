/*
 * Renders a scrolling, optionally blinking LED-style text display: an LED bitmap is drawn at each
 * coordinate MyText returns for the text, over a background bitmap. The constructor loads bitmaps
 * and settings through initialize and setValues, then starts the updateGUI tick. That tick
 * re-posts itself every loopspeed milliseconds and invalidates the view, so onDraw runs once per
 * tick. onDraw advances shared counters (step, scrollIter, blinkIter, frameCount,
 * scrollRightAndLeft) to decide when the text moves and which LED bitmap to use, then draws every
 * coordinate. Any preference change calls setValues, which rereads all settings, resets those
 * counters and rebuilds the LED and background bitmaps.
 */
package com.garsatro.ledlightfun;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Must be built with a LedActivity as its context: the long-click handler, the preference lookup
 * and every size query cast mContext to LedActivity, so any other context fails with
 * ClassCastException.
 */
public class LedView extends LinearLayout	implements OnSharedPreferenceChangeListener{
	/**
	 * Text coordinates from MyText, keyed by string; when drawn, value [0] is multiplied by 15 for
	 * x and value [1] by 15 for y, so one unit is one 15-pixel LED cell.
	 */
	private Map<String, Integer[]> mapWord = new HashMap<String, Integer[]>();
	private Paint paint = new Paint();
	/**
	 * The six colored LED bitmaps are decoded once in initialize. ledBitmap points at one of them,
	 * or at a dimmed copy while blinking, and is what onDraw stamps at each coordinate. bgrBitmap
	 * is the full-size background rebuilt by setBackgroundBitmap.
	 */
	public Bitmap redBitmap, greenBitmap, blueBitmap, whiteBitmap, blackBitmap, yellowBitmap, bgrBitmap, ledBitmap;
	private Context mContext;
	/**
	 * Created on the constructing thread, so it posts to that thread's looper; updateGUI re-posts
	 * itself here.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Pixel offset added to every LED's y coordinate; onDraw sets it to step*15 on scroll ticks
	 * and to 0 when scrolling is off.
	 */
	private int scrollby;
	/**
	 * Counts blink ticks only; its remainder by 2, 3 or 6 picks the LED bitmap in the blink
	 * patterns.
	 */
	private int frameCount = 0;
	/**
	 * False until the first onDraw finishes, so the first frame paints only the background.
	 */
	private Boolean startDraw = false;
	/**
	 * Scroll position in 15-pixel cells. Example: with an activity height of 1080 it starts at 72,
	 * giving scrollby 1080, so the text begins at the bottom of the visible height.
	 */
	private int step = 0;
	/**
	 * Direction state for back-and-forth scrolling (scrollway 3): 0 not started, 1 moving toward
	 * smaller step, 2 moving toward larger step.
	 */
	private int scrollRightAndLeft = 0;
	/**
	 * Compared directly with step as the point where the text has moved fully out; recomputed
	 * whenever the text or font size changes.
	 */
	private int textWidth;
	/**
	 * Tick period in milliseconds, the smaller of the two speed settings, recomputed on every
	 * tick.
	 */
	private int loopspeed = 100;
	/**
	 * Lets the first scroll check fire at once; after that, scrolling waits for scrollIter to
	 * reach the speed ratio.
	 */
	private Boolean scrollingStarted = false;
	/**
	 * Scroll and blink tick counters; each counts up to the ratio of its own speed to loopspeed,
	 * fires there and resets to 1.
	 */
	private int scrollIter = 1;
	private int blinkIter = 1;
	/**
	 * These boxed Booleans start null; onDraw assigns them in its speed logic before reading them,
	 * and timeForBlinking is read only while blinking is on.
	 */
	private Boolean timeForScrolling;
	private Boolean timeForBlinking;
	private MyText mytext;
	
	/**
	 * Far end for an increasing step, the larger of textWidth/15+1 and height/15; set only while
	 * moving toward a larger step, and reaching it exactly turns a back-and-forth scroll around.
	 */
	private int yheight;

	//### PREFERENCES DEFAULT VALUES ####
	public ImageView settingsIcon;
	/**
	 * All these defaults are overwritten by setValues during construction, before any drawing.
	 */
	private String ptext = "Hello World. THIS IS LED SHOW.";
	public int pbackground = 1;
	public int pbackgroundbrightness = 3;
	private int pfontsize = 21;
	private int pledcolor = 1;
	private Boolean pscroll = true;
	private int pscrollway = 1;
	private int pspeedscrolling = 100;
	private Boolean pblink = false;
	public int pblinkcolor = 1;
	private int pspeedblinking = 100;


    /**
     * Order matters: mytext must exist before initialize, because setValues asks it for the text
     * width and coordinates, and the tick starts only once bitmaps and settings are ready.
     */
    public LedView(Context context) {
        super(context);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout with this view as its parent, then looks up the settings icon inside
        // it.
        View myview = inflater.inflate(R.layout.ledview, this);
        settingsIcon = (ImageView) myview.findViewById(R.id.SettingsIcon);
        // Keeps the display on while the view is shown.
        this.setKeepScreenOn(true);
        // A long press anywhere on the view opens the host activity's options menu; returning true
        // consumes the press.
        this.setOnLongClickListener(new OnLongClickListener() {

        	  public boolean onLongClick(View v) {
        		  ((LedActivity) mContext).openOptionsMenu();
        		    Log.d("TAG", "openOptionsMenu");
        		    return true;
        	  }
        	});
        mytext = new MyText(mContext);
        SharedPreferences startprefs = PreferenceManager
                .getDefaultSharedPreferences(((LedActivity)this.mContext).getBaseContext());
        // The view itself is the listener, so every preference change reaches setValues.
        startprefs.registerOnSharedPreferenceChangeListener(this);
        // This color also shows through the background bitmap wherever it has reduced alpha, which
        // is how the image brightness levels darken it.
        this.setBackgroundColor(Color.BLACK);
        initialize();
        textWidth = mytext.getTextSize(ptext, pfontsize).get("width");
        // start() runs the first tick on a new thread; that tick posts the same Runnable to
        // mHandler, so each later tick runs on the handler's thread.
        updateGUI.start();
    }

		
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    	// A change to any key rereads every setting and restarts the animation counters, not just
    	// the setting that changed.
    	setValues(sharedPreferences);
        }
    

    
    /**
     * Self-rescheduling tick: each run schedules the next and requests a redraw, so onDraw runs
     * about once per loopspeed milliseconds until onDetachedFromWindow removes it.
     */
    private Thread updateGUI = new Thread()
    {
       public void run()
       {
           try
           {
        	   // Example: blinking at 100 and scrolling at 300 gives a 100 ms tick, and onDraw
        	   // then moves the text on every third tick.
        	   if(pspeedblinking<pspeedscrolling)
        		   loopspeed=pspeedblinking;
        	   else
        		   loopspeed=pspeedscrolling;
        	   // The next tick is scheduled before the redraw is requested; the catch below
        	   // swallows any exception from either call.
        	   mHandler.postDelayed(this, loopspeed);
        	   invalidate();
           }
           catch (Exception ae)
           {

           }
       }
    };

    // The ticks end with the screen, so a closed screen no longer holds the view.
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Removes pending posts of the same Runnable instance that run() posted.
        mHandler.removeCallbacks(updateGUI);
    }
    
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The background is drawn on every frame, the first one included.
        canvas.drawBitmap(bgrBitmap, 0, 0, paint);

        // The first call only paints the background; startDraw becomes true at the end of it.
        if(startDraw){

        	//############## SPEED LOGIC
        	if(pscroll){
        		// When the scroll speed equals the tick period, the text moves on every tick.
        		// Otherwise, with ratio 300/100=3, the first frame fires, then scrollIter goes 1,
        		// 2, 3 with no move; at 3 it fires and resets to 1, so one move every three ticks.
        		if(pspeedscrolling==loopspeed)
        			timeForScrolling=true;
        		else if((pspeedscrolling/loopspeed)!=scrollIter && scrollingStarted){
        			timeForScrolling=false;
        			scrollIter++;
        		}
        		else
        		{
        			timeForScrolling=true;
        			scrollingStarted = true;
        			scrollIter = 1;
        		}
        	}
        	// Blink gate like the scroll gate but with no start flag: with 300/100=3, blinkIter
        	// passes 1 and 2 without a blink, and at 3 it blinks and resets to 1, so the first
        	// blink comes on the third tick.
        	if(pblink){
        		if(pspeedblinking==loopspeed)
	        		timeForBlinking=true;
	        	else if((pspeedblinking/loopspeed)==blinkIter){
	        		timeForBlinking=true;
	        		blinkIter = 1;
	        	}
	        	else{
	        		timeForBlinking=false;
	        		blinkIter++;
	        	}
        	}
        	//############ END OF SPEED LOGIC 
        	if(pscroll){
        		// scrollby uses step as the previous frame left it, since step itself is updated
        		// further down.
        		if(timeForScrolling)
        			scrollby=step*15;
        	}
        	else{
        		// Without scrolling the text sits at its unshifted coordinates, and the step
        		// updates below stay frozen because timeForScrolling is false.
        		scrollby=0;
        		timeForScrolling=false;
        	}
	        	
	        // Between blink ticks ledBitmap keeps its last choice, so the shown color holds until
	        // the next tick.
	        if(pblink && timeForBlinking){
	        	// Patterns by remainder of frameCount: 1 to 6 alternate one LED color with an
	        	// 80-alpha copy of it, 7 to 14 alternate two colors, 15 to 19 cycle three colors,
	        	// 20 cycles all six, and any other value alternates red with a 50-alpha copy.
	        	switch (pblinkcolor) {
                    case 1:
                        if (frameCount % 2 == 0)
                            ledBitmap = redBitmap;
                        else
                            ledBitmap = adjustOpacity(redBitmap, 80);
                        break;

                    case 2:
                        if (frameCount % 2 == 0)
                            ledBitmap = greenBitmap;
                        else
                            ledBitmap = adjustOpacity(greenBitmap, 80);
                        break;

                    case 3:
                        if (frameCount % 2 == 0)
                            ledBitmap = blueBitmap;
                        else
                            ledBitmap = adjustOpacity(blueBitmap, 80);
                        break;

                    case 4:
                        if (frameCount % 2 == 0)
                            ledBitmap = whiteBitmap;
                        else
                            ledBitmap = adjustOpacity(whiteBitmap, 80);
                        break;

                    case 5:
                        if (frameCount % 2 == 0)
                            ledBitmap = blackBitmap;
                        else
                            ledBitmap = adjustOpacity(blackBitmap, 80);
                        break;

                    case 6:
                        if (frameCount % 2 == 0)
                            ledBitmap = yellowBitmap;
                        else
                            ledBitmap = adjustOpacity(yellowBitmap, 80);
                        break;

                    case 7:
                        if (frameCount % 2 == 0)
                            ledBitmap = whiteBitmap;
                        else
                            ledBitmap = blackBitmap;
                        break;

                    case 8:
                        if (frameCount % 2 == 0)
                            ledBitmap = whiteBitmap;
                        else
                            ledBitmap = yellowBitmap;
                        break;

                    case 9:
                        if (frameCount % 2 == 0)
                            ledBitmap = whiteBitmap;
                        else
                            ledBitmap = blueBitmap;
                        break;

                    case 10:
                        if (frameCount % 2 == 0)
                            ledBitmap = greenBitmap;
                        else
                            ledBitmap = yellowBitmap;
                        break;

                    case 11:
                        if (frameCount % 2 == 0)
                            ledBitmap = yellowBitmap;
                        else
                            ledBitmap = redBitmap;
                        break;

                    case 12:
                        if (frameCount % 2 == 0)
                            ledBitmap = redBitmap;
                        else
                            ledBitmap = greenBitmap;
                        break;

                    case 13:
                        if (frameCount % 2 == 0)
                            ledBitmap = redBitmap;
                        else
                            ledBitmap = blueBitmap;
                        break;

                    case 14:
                        if (frameCount % 2 == 0)
                            ledBitmap = blueBitmap;
                        else
                            ledBitmap = greenBitmap;
                        break;

                    // Example: frameCount 0, 1, 2, 3 shows red, green, blue, then red again.
                    case 15:
                        if (frameCount % 3 == 0)
                            ledBitmap = redBitmap;
                        else if (frameCount % 3 == 1)
                            ledBitmap = greenBitmap;
                        else
                            ledBitmap = blueBitmap;
                        break;

                    case 16:
                        if (frameCount % 3 == 0)
                            ledBitmap = whiteBitmap;
                        else if (frameCount % 3 == 1)
                            ledBitmap = yellowBitmap;
                        else
                            ledBitmap = blueBitmap;
                        break;

                    case 17:
                        if (frameCount % 3 == 0)
                            ledBitmap = whiteBitmap;
                        else if (frameCount % 3 == 1)
                            ledBitmap = redBitmap;
                        else
                            ledBitmap = greenBitmap;
                        break;

                    case 18:
                        if (frameCount % 3 == 0)
                            ledBitmap = blackBitmap;
                        else if (frameCount % 3 == 1)
                            ledBitmap = greenBitmap;
                        else
                            ledBitmap = yellowBitmap;
                        break;

                    case 19:
                        if (frameCount % 3 == 0)
                            ledBitmap = redBitmap;
                        else if (frameCount % 3 == 1)
                            ledBitmap = blackBitmap;
                        else
                            ledBitmap = blueBitmap;
                        break;

                    // Remainders 0 to 5 give red, green, blue, white, black and yellow in turn.
                    case 20:
                        if (frameCount % 6 == 0)
                            ledBitmap = redBitmap;
                        else if (frameCount % 6 == 1)
                            ledBitmap = greenBitmap;
                        else if (frameCount % 6 == 2)
                            ledBitmap = blueBitmap;
                        else if (frameCount % 6 == 3)
                            ledBitmap = whiteBitmap;
                        else if (frameCount % 6 == 4)
                            ledBitmap = blackBitmap;
                        else
                            ledBitmap = yellowBitmap;
                        break;

                    default:
                        if (frameCount % 2 == 0)
                            ledBitmap = redBitmap;
                        else
                            ledBitmap = adjustOpacity(redBitmap, 50);
                        break;

                }
	        // Counts only blink ticks, so the pattern advances at the blink speed, not at the
	        // frame rate.
	        frameCount++;
	    }

    	// Back-and-forth mode. The first frame enters state 1 starting from height/15. State 1
    	// turns to state 2 once step equals -textWidth, and state 2 turns back to state 1,
    	// restarting at height/15, once step equals yheight. Exact equality is reached because
    	// step changes by one per scroll tick.
    	if(pscrollway==3){
            if (scrollRightAndLeft == 0) {
                scrollRightAndLeft = 1;
                step = ((LedActivity) mContext).getHeight() / 15;
            } else if (scrollRightAndLeft == 1 && step == -textWidth) {
                scrollRightAndLeft = 2;
                step = -textWidth;
            } else if (scrollRightAndLeft == 2 && step == yheight) {
                scrollRightAndLeft = 1;
                step = ((LedActivity) mContext).getHeight() / 15;
            }
        }
        
        // Moving toward a smaller step (scrollway 1, or state 1 of back-and-forth); below
        // -textWidth it restarts at height/15+10, ten cells past the first start. Example:
        // textWidth 200 and height 1080 run step from 72 down to -201, then jump to 82.
        if (pscrollway==1 || scrollRightAndLeft == 1) {
            if(timeForScrolling)
                step = step - 1;
        	if(step<-textWidth){
		        step = ((LedActivity)mContext).getHeight()/15+10;
        	}
        }
        else if(pscrollway==2 || scrollRightAndLeft == 2){
        	if(timeForScrolling)
        		step = step + 1;
    		if(textWidth/15>((LedActivity)mContext).getHeight()/15)
                yheight = (textWidth/15+1);
            else
                yheight = ((LedActivity) mContext).getHeight() / 15;

            if(step>yheight)
		        step = -textWidth-10;
        }
        // Coordinates are fetched again on every frame, with 0 as the third argument, while
        // initialize and setValues pass 1.
        mapWord=mytext.getCoordinate(ptext, pfontsize, 0);
        // iterate the map to separate the keys and values
        Iterator it = mapWord.keySet().iterator();
        // One LED bitmap per map entry at (x*15-10, y*15+scrollby-10); for example, entry (3, 4)
        // with scrollby 0 lands at (35, 50).
        while (it.hasNext()) {
        	String key = (String) it.next();
        	canvas.drawBitmap(ledBitmap, mapWord.get(key)[0]*15 - 10, mapWord.get(key)[1]*15 + scrollby -10, paint);
        }
        // paint keeps this black color for later bitmap draws; the rectangle blanks the area from
        // the activity's height down to the display's height, across the display width, hiding
        // LEDs drawn below the activity height.
        paint.setColor(Color.BLACK);
        canvas.drawRect(0,((LedActivity) mContext).getHeight(),((LedActivity) mContext).getDisplay().getWidth() ,((LedActivity) mContext).getDisplay().getHeight(),paint);

		}
        // Set after the first call so that later frames draw the LEDs.
        startDraw = true;
    }
    

    
    /**
     * The constructor calls this. It decodes the six LED bitmaps before setValues, which needs
     * them for setLEDcolorBitmap, then loads the saved settings and requests a redraw.
     */
    public void initialize(){
    	
        // Decoding the raw stream, rather than going through decodeResource, applies no
        // screen-density scaling to the LED images.
        InputStream ins1 = getResources().openRawResource(R.drawable.led_10x10_red_light);
    	redBitmap = BitmapFactory.decodeStream(ins1);
    	InputStream ins2 = getResources().openRawResource(R.drawable.led_10x10_green_light);
    	greenBitmap = BitmapFactory.decodeStream(ins2);
        InputStream ins3 = getResources().openRawResource(R.drawable.led_10x10_blue_light);
    	blueBitmap = BitmapFactory.decodeStream(ins3);
        InputStream ins4 = getResources().openRawResource(R.drawable.led_10x10_white_light);
    	whiteBitmap = BitmapFactory.decodeStream(ins4);
        InputStream ins5 = getResources().openRawResource(R.drawable.led_10x10_black_light);
    	blackBitmap = BitmapFactory.decodeStream(ins5);
        InputStream ins6 = getResources().openRawResource(R.drawable.led_10x10_yellow_light);
    	yellowBitmap = BitmapFactory.decodeStream(ins6);
    	
        SharedPreferences sharedPreferences = 
                PreferenceManager.getDefaultSharedPreferences(mContext);

        setValues(sharedPreferences);
       		
    	textWidth = mytext.getTextSize(ptext, pfontsize).get("width");
		mapWord=mytext.getCoordinate(ptext, pfontsize, 1);
    	
    	invalidate();
    }

    /**
     * Rereads every setting, resets the animation state and rebuilds the LED and background
     * bitmaps; initialize and every preference change call it. Numeric settings are stored as
     * strings, so a non-numeric value makes Integer.valueOf throw NumberFormatException out of
     * this method.
     */
    public void setValues(SharedPreferences sharedPreferences) {
        //Resources object to acess String values
        Resources res = getResources();

        //Apply preference value
        ptext = sharedPreferences.getString(res.getString(R.string.preferences_text_key),
                res.getString(R.string.preferences_text_default));

        pbackground = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.preferences_background_key),
                res.getString(R.string.preferences_background_default)));
        pbackgroundbrightness = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.preferences_backgroundbrightness_key),
                res.getString(R.string.preferences_backgroundbrightness_default)));

        pfontsize = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.preferences_fontsize_key),
            res.getString(R.string.preferences_fontsize_default)));

        pledcolor = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.preferences_ledcolor_key),
                res.getString(R.string.preferences_ledcolor_default)));

        // Boolean.valueOf treats any resource default other than "true" (ignoring case) as false.
        pscroll = sharedPreferences.getBoolean(res.getString(R.string.preferences_scroll_key),
                Boolean.valueOf(res.getString(R.string.preferences_scroll_default)));

        pscrollway = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.preferences_scrollway_key),
                res.getString(R.string.preferences_scrollway_default)));

        pspeedscrolling = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.preferences_speedscrolling_key),
                res.getString(R.string.preferences_speedscrolling_default)));

        pblink = sharedPreferences.getBoolean(res.getString(R.string.preferences_blink_key),
                Boolean.valueOf(res.getString(R.string.preferences_blink_default)));

        pblinkcolor = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.preferences_blinkcolor_key),
                res.getString(R.string.preferences_blinkcolor_default)));
        pspeedblinking = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.preferences_speedblinking_key),
                res.getString(R.string.preferences_speedblinking_default)));

            //reset variables in case new values are set
        frameCount = 0;
        // With the state at 0, back-and-forth mode restarts from height/15 on the next frame;
        // counters at 1 restart both speed gates.
        scrollRightAndLeft = 0;
        scrollIter = 1;
        blinkIter = 1;

        // The width is refreshed before the initial step below, which depends on it.
        textWidth = mytext.getTextSize(ptext, pfontsize).get("width");
        mapWord = mytext.getCoordinate(ptext, pfontsize, 1);

        // set initial scroll step
        if (pscrollway==2)
            step = -textWidth;
        else
            step = ((LedActivity) mContext).getHeight()/15;

        // Relies on initialize having decoded the six LED bitmaps already.
        setLEDcolorBitmap(pledcolor);
        setBackgroundBitmap(pbackground, pbackgroundbrightness);
    }

    /**
     * Builds bgrBitmap at the activity's width and height. Values below 7 use a background image
     * and 7 or above a solid color; brightness 1 and 2 dim the result, and any other level leaves
     * it as is.
     */
    private void setBackgroundBitmap(int background,int brightness){
        InputStream ibgr;
        Bitmap bgrTempBitmap;
        String bcolor = "000000";
        // Any value below 7 other than 1 to 5, including 0 or a negative, gets the yellow image.
        if (background < 7) {
            try {
                // Pick the background image size that matches the screen size
                if (((LedActivity) mContext).getWidth() > 1920 || ((LedActivity) mContext).getHeight() > 1920) {
                    if (background == 1)
                        ibgr = getResources().openRawResource(R.drawable.background_red_big);
                    else if (background == 2)
                        ibgr = getResources().openRawResource(R.drawable.background_green_big);
                    else if (background == 3)
                        ibgr = getResources().openRawResource(R.drawable.background_blue_big);
                    else if (background == 4)
                        ibgr = getResources().openRawResource(R.drawable.background_white_big);
                    else if (background == 5)
                        ibgr = getResources().openRawResource(R.drawable.background_black_big);
                    else
                        ibgr = getResources().openRawResource(R.drawable.background_yellow_big);
                } else if (((LedActivity) mContext).getWidth() > 1280 || ((LedActivity) mContext).getHeight() > 1280) {
                    if (background == 1)
                        ibgr = getResources().openRawResource(R.drawable.background_red);
                    else if (background == 2)
                        ibgr = getResources().openRawResource(R.drawable.background_green);
                    else if (background == 3)
                        ibgr = getResources().openRawResource(R.drawable.background_blue);
                    else if (background == 4)
                        ibgr = getResources().openRawResource(R.drawable.background_white);
                    else if (background == 5)
                        ibgr = getResources().openRawResource(R.drawable.background_black);
                    else
                        ibgr = getResources().openRawResource(R.drawable.background_yellow);
                } else {
                    if (background == 1)
                        ibgr = getResources().openRawResource(R.drawable.background_red_small);
                    else if (background == 2)
                        ibgr = getResources().openRawResource(R.drawable.background_green_small);
                    else if (background == 3)
                        ibgr = getResources().openRawResource(R.drawable.background_blue_small);
                    else if (background == 4)
                        ibgr = getResources().openRawResource(R.drawable.background_white_small);
                    else if (background == 5)
                        ibgr = getResources().openRawResource(R.drawable.background_black_small);
                    else
                        ibgr = getResources().openRawResource(R.drawable.background_yellow_small);
                }
                Bitmap tempbgr = BitmapFactory.decodeStream(ibgr);
                // Crops from the top-left corner to the activity size; an image smaller than that
                // makes createBitmap throw IllegalArgumentException, which falls through to the
                // black fallback below.
                bgrTempBitmap = Bitmap.createBitmap(tempbgr, 0, 0, ((LedActivity) mContext).getWidth(), ((LedActivity) mContext).getHeight());
                // Alpha 130 (about 51%) for level 1 and 180 (about 71%) for level 2, seen against
                // the view's black background color.
                if (brightness == 1)
                    bgrTempBitmap = adjustOpacity(bgrTempBitmap, 130);
                else if (brightness == 2)
                    bgrTempBitmap = adjustOpacity(bgrTempBitmap, 180);
                // An image exactly the screen's size comes back from createBitmap as itself.
                if (tempbgr != bgrTempBitmap)
                    tempbgr.recycle();

            } catch (OutOfMemoryError ex) {
                Log.e("TAG", "Error: " + ex.toString(), ex);
                // Falls back to a solid black bitmap of the activity size.
                bgrTempBitmap = getBackground("000000", brightness);

            } catch (IllegalArgumentException ex) {
                Log.e("TAG", "Error: " + ex.toString(), ex);
                bgrTempBitmap = getBackground("000000", brightness);

            }
        } else {
            // Solid colors are hex RGB without the leading '#', which getBackground adds; 18 and
            // any unknown value give black.
            switch(background){
                case 7: bcolor = "FFFFFF";
                    break;
                case 8: bcolor = "F52887";
                    break;
                case 9: bcolor = "ee0000";
                    break;
                case 10: bcolor = "FFA500";
                    break;
                case 11: bcolor = "A52A2A";
                    break;
                case 12: bcolor = "FFFF00";
                    break;
                case 13: bcolor = "808080";
                    break;
                case 14: bcolor = "008000";
                    break;
                case 15: bcolor = "00FFFF";
                    break;
                case 16: bcolor = "5a68ff";
                    break;
                case 17: bcolor = "8D38C9";
                    break;
                case 18: bcolor = "000000";
                    break;
                default:
                    bcolor = "000000";
                    break;
            }
            bgrTempBitmap =getBackground(bcolor, brightness);
        }

        try {
            bgrBitmap = Bitmap.createBitmap(bgrTempBitmap);
            // createBitmap hands back an immutable bitmap itself, which must not be recycled.
            if (bgrBitmap != bgrTempBitmap)
                bgrTempBitmap.recycle();

        }catch (Exception e){
            bgrBitmap = Bitmap.createBitmap(bgrTempBitmap);
            bgrTempBitmap.recycle();
        }

    }

    /**
     * Sets the steady LED color: 1 to 6 pick red, green, blue, white, black or yellow, and
     * anything else picks red. Blinking replaces ledBitmap on its own ticks.
     */
    public void setLEDcolorBitmap(int ledcolor){
        switch (ledcolor){
            case 1:
                ledBitmap= redBitmap;
                break;
            case 2:
                ledBitmap= greenBitmap;
                break;
            case 3:
                ledBitmap= blueBitmap;
                break;
            case 4:
                ledBitmap= whiteBitmap;
                break;
            case 5:
                ledBitmap= blackBitmap;
                break;
            case 6:
                ledBitmap= yellowBitmap;
                break;
            default:
                ledBitmap= redBitmap;
                break;
        }
    }

    /**
     * Multiplies each pixel's alpha by opacity/255 and keeps its color: DST_IN keeps the
     * destination scaled by the source alpha. Example: 80 leaves about 31% of the original alpha.
     */
    private Bitmap adjustOpacity(Bitmap bitmap, int opacity)
    {
    	Bitmap mutableBitmap =null;
        try
        {
            // A mutable input is changed in place and returned, so the caller's bitmap changes
            // too; an immutable one is first copied as ARGB_8888.
            if(bitmap.isMutable())
                mutableBitmap = bitmap;
            else
                mutableBitmap =bitmap.copy(Bitmap.Config.ARGB_8888, true);

                Canvas canvas = new Canvas(mutableBitmap);
                // Only the low 8 bits count, so 300 acts like 44; the RGB part is zero and DST_IN
                // ignores it.
                int colour = (opacity & 0xFF) << 24;
                canvas.drawColor(colour, PorterDuff.Mode.DST_IN);

        }
        catch (Exception e)
        {
        	// On any exception the result is null, which is handed back to the caller as is.
        	mutableBitmap=null;
        }
    return mutableBitmap;
    	
    }

	//single background color
    public Bitmap getBackground(String bgcolor, int brightness) {
    	
    	// Builds a solid bitmap at the activity size. It returns null when creation or color
    	// parsing throws an Exception, such as a zero size or a malformed hex string; an
    	// OutOfMemoryError is not an Exception and is not caught here.
    	Bitmap toReturn = null;
    	int rgbColor;
    	try
        {
    		toReturn = Bitmap.createBitmap(((LedActivity) mContext).getWidth(), ((LedActivity) mContext).getHeight(), Bitmap.Config.ARGB_8888);
    		
			rgbColor = Color.parseColor("#"+bgcolor);
				
			float[] hsv = new float[3];
			Color.colorToHSV(rgbColor, hsv);
			// Brightness scales the HSV value, keeping 80% at level 1 and 90% at level 2 with hue
			// and saturation unchanged. Example: "FFFFFF" at level 1 goes from value 1.0 to 0.8,
			// giving gray 0xCCCCCC (204 per channel).
			if(brightness==1)
				hsv[2] *= 0.8f; // value component
			else if(brightness==2)
				hsv[2] *= 0.9f; // value component
			rgbColor = Color.HSVToColor(hsv);
			Canvas canvas = new Canvas(toReturn);
			// Fills the whole bitmap with the resulting opaque color.
			canvas.drawColor(rgbColor);
        }
        catch (Exception e)
        {
        	toReturn=null;
        }
		return toReturn;

    }

}
