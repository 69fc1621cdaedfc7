/*
 * Runs a full-screen flashlight screen that lights the camera flash as a torch, can blink it
 * together with screen brightness, lets the user pick a background color and offers menu actions
 * such as share, rate, feedback, about and exit. ledON opens the camera and applies a flash mode,
 * and ledOFF stops and releases it, so every switch-on opens the camera again. A seek bar chooses
 * a blink period from speedArray, and the updateGUI loop reposts itself on mHandler at that
 * period, flipping flash and brightness on each run. A second loop ticks once per second and hides
 * the popup and the system bars after a few idle seconds. Taps reset that countdown, and the
 * state, Blink and ledIsOn flags are shared between the click handlers, both loops and the surface
 * callbacks.
 */
package com.garsatro.ledlightfun;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Serves as its own click, long-click and SurfaceHolder callback: root taps toggle the popup, long
 * presses on the main layout open the color picker, and surface events attach the camera preview.
 */
public class FlashLightActivity extends Activity implements OnLongClickListener, OnClickListener, SurfaceHolder.Callback {
	
	private ImageView flashlight;
	/**
	 * Static, so it outlives this instance; setBackgroundColor paints it with the same color as
	 * the main layout.
	 */
	public static SurfaceView preview;
	private SeekBar seekBar;
	private LinearLayout mainLinearLayout;
	
	private Button button_colors;
	
	/**
	 * True while the user has the light switched on; Back, exit and onDestroy call ledOFF only
	 * when it is true, and the blink loop toggles nothing while it is false.
	 */
	private Boolean state = true;

	private String appname = "LED Light Fun";
	private String appid = "ledlightfun";
	private String appversion = "1.8";	
	
    /**
     * Read from the launching intent; when false Back opens Main first, and when true closeApp
     * finishes Main as well.
     */
    private Boolean isMainActive = true;
    
    private WindowManager.LayoutParams lp;
    
    /**
     * Blink half-period in milliseconds, taken from speedArray; 0 means no blinking, and the blink
     * loop stops reposting itself when it sees 0.
     */
    private int loopspeed = 0;
    /**
     * Blink phase: 0 is the lit phase (100% brightness), 1 the dark phase (20% brightness, flash
     * off).
     */
    private int flashState = 0;	
    
    private View mDecorView;

    private Handler mHandler = new Handler();
    
    /**
     * Cleared on Back and on exit so the blink loop stops; onDestroy also reads it to tell whether
     * the camera was already released.
     */
    private boolean Blink = true;
    
    /**
     * Opened by ledON and released by ledOFF; params is the parameter set last applied, reused by
     * the blink loop to switch the flash mode.
     */
    private Camera cam;
    private Camera.Parameters params;
    
    /**
     * 1 when torch mode was applied, 2 when FLASH_MODE_ON was applied; the blink loop turns the
     * torch back on only for 1.
     */
    private int flashmode = 0;
    
    private static final String TAG = "garsatroAPP";
    /**
     * Static; set here and in surfaceCreated, null after surfaceDestroyed; ledON hands it to the
     * camera as the preview display.
     */
    public static SurfaceHolder mHolder;

    
	/**
	 * Ticks left before the popup hides; every interaction resets it to 5.
	 */
	private int counter = 5;
	/**
	 * 1 once ledON has run without an error, 0 after any error in ledON; surfaceCreated calls
	 * ledON again when it is 0.
	 */
	public int ledIsOn = 1;

    
    /**
     * Indexed directly by seek bar progress, so progress must stay within 0..13; index 0 is left
     * at 0 and means no blinking.
     */
    private int[] speedArray = new int[14];
	
    
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		mDecorView = getWindow().getDecorView();
        
		// The second setContentView replaces the first with a freshly inflated copy whose root
		// gets the tap listener, so the lookups below resolve against that copy.
		setContentView(R.layout.flashlight);		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.flashlight, null);
		setContentView(view);
		view.setOnClickListener(this);
		
		AdView adview = (AdView) findViewById(R.id.adView);    	
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adview.loadAd(adRequest);
		
		// The launching intent must carry extras, as getExtras returns null without them and this
		// line would then throw.
		isMainActive = getIntent().getExtras().getBoolean("isMainActive");
		showToast("For change background color tap on screen and hold.");
    		
		mainLinearLayout = (LinearLayout)findViewById(R.id.LinearLayoutMain);
		
		mainLinearLayout.setOnLongClickListener(this);
		
		preview = (SurfaceView) findViewById(R.id.MySurfaceView); 
		// Registering this class as callback makes surfaceCreated attach the camera once the
		// surface exists.
		mHolder = preview.getHolder();
		mHolder.addCallback(this);

		// Full brightness at start matches the light being on at start, since state starts true
		// and ledON runs at the end of onCreate.
		lp = this.getWindow().getAttributes();  
		lp.screenBrightness = 1.0f;
		this.getWindow().setAttributes(lp);		
		
		LinearLayout popup= (LinearLayout)findViewById(R.id.PopupLayout);
		
		// Consumes long presses on the popup itself and does nothing with them.
		popup.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		
		// Tapping inside the popup restarts its countdown, keeping it visible about six more
		// seconds.
		popup.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				counter = 5;
			}
		});
	
		button_colors = (Button)findViewById(R.id.button_colors);	
		button_colors.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				counter = 5;
				showColorPicker();
			}
		});
		
		flashlight = (ImageView)findViewById(R.id.Flashlight);
		flashlight.setOnClickListener(new OnClickListener(){			
			@Override
			public void onClick(View v) {	
				// Switching off releases the camera and dims the screen to 20%; switching on
				// reopens it and restores 100%. The blink loop keeps its schedule either way and
				// resumes toggling when state is true again.
				if (state == true){			
									
					flashlight.setImageResource(R.drawable.turn_off);					
					ledOFF();					
					setScreenBrightness(20);
					
					state = false;
				} 
				else {
					
					flashlight.setImageResource(R.drawable.turn_on);					
					ledON();
					setScreenBrightness(100);
										
					state = true;
				}
			}
		});					
		
		
		// Example: progress 4 gives 1000 ms, so the light flips every second and one on/off cycle
		// lasts 2000 ms; progress 13 flips every 25 ms.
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
		// Any error while wiring the seek bar is only logged and onCreate carries on.
		try {
	        seekBar= (SeekBar)findViewById(R.id.SeekbarSpeed);
	        seekBar.setProgress(0);
	        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				
	        	@Override
	        	public void onStopTrackingTouch(SeekBar seekBar) {            
	        	}
	        	
	        	@Override
	        	public void onStartTrackingTouch(SeekBar seekBar) {            
	        	}
	        	
	        	@Override
	        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        		
	        		// Removing pending callbacks first keeps a single blink chain running; without
	        		// it each slider move would add another chain and the light would flip more
	        		// often. At progress 0 the post runs once, sees loopspeed 0 and does not
	        		// repost, which ends blinking.
	        		loopspeed = speedArray[progress];           
	        	    counter = 5;
	        	    mHandler.removeCallbacks(updateGUI);
	        	    mHandler.postDelayed(updateGUI, loopspeed);
	        	    
	        	    // Restores full brightness in case blinking stopped in its dark phase.
	        	    if (progress == 0) {
	        	    	setScreenBrightness(100);
	        	    	// Blinking may stop in its dark phase: the light comes back on as at the start.
	        	    	if (state == true && flashState == 1) {
	        	    		flashState = 0;
	        	    		ledOFF();
	        	    		ledON();
	        	    	}
		        	    showToast("Flashing is turned off.");
	        	    }
	    		}});
			}
			catch (Exception ex){
				Log.e(TAG, "Error: " + ex.toString());
			}	
		
		ledON();
		// Each start() runs its run() once on a new thread. Here loopspeed is still 0, so this
		// first blink run does nothing and blinking only begins from the seek bar. The counter
		// loop's first run posts to mHandler, so every later tick arrives through the handler
		// created with the activity.
		updateGUI.start();
		counterThread.start();
		setOverflowMenuButton();
	}
	
	//---------------------------------------------------------------------------------------------------------------

	// Toggles the flash and screen brightness while blinking is active; keeps rescheduling itself
	private Thread updateGUI = new Thread(){
		@Override
		public void run(){
			// Stops for good when Blink is false or loopspeed is 0, because nothing is reposted
			// then.
			if(Blink){
				if (loopspeed != 0) {
					try {
						// While the light is switched off only the repost below happens, so the
						// period is kept for when the light comes back on.
						if(state){
							if (flashState == 0) { 	
								flashState = 1;						
								setScreenBrightness(20);
								
								params.setFlashMode(Parameters.FLASH_MODE_OFF);
				     			cam.setParameters(params);
							}
							else {							
								flashState = 0;			
								setScreenBrightness(100);
								
								// In flashmode 2 the lit phase also sets FLASH_MODE_OFF, so only
								// the screen brightness blinks.
								if (flashmode == 1)
									params.setFlashMode(Parameters.FLASH_MODE_TORCH);
								else 
									params.setFlashMode(Parameters.FLASH_MODE_OFF);
								
				     			cam.setParameters(params);
							}
						}
						
						mHandler.postDelayed(this, loopspeed);				
					} 
					catch (Exception e) {
						Log.e(TAG, "Error: " + e.toString(), e);	
						mHandler.postDelayed(this, loopspeed);
					}		
				}	
			}
		}
	};		
	
	//---------------------------------------------------------------------------------------------------------------

	private Thread counterThread = new Thread(){
		@Override
		public void run(){
			try {
				mHandler.post(updateCounter);
				mHandler.postDelayed(this, 1000);
			}							
			catch (Exception e) { }
		}
	};
	
	//---------------------------------------------------------------------------------------------------------------
	
	void ledON() {
		try {
			try {
				ledIsOn = 1;				
				// The seek bar is re-enabled here because ledOFF disables it; at the first call
				// from onCreate it may still be null.
				if (seekBar != null) {
					seekBar.setEnabled(true);
				}
		         cam = Camera.open();
		         cam.setPreviewDisplay(mHolder);
		         
		         //Get all supported flash modes.
		         List <String> pList = cam.getParameters().getSupportedFlashModes();
		         Log.d(TAG,"cam.getParameters().getSupportedFlashModes()" + pList);
		         
		         // A null flash-mode list throws here and lands in the retry below.
		         if(pList.contains("torch")) {
		        	flashmode = 1;
				 	params = cam.getParameters();
				 	params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				 	cam.setParameters(params);
				 	cam.startPreview();
				 	cam.autoFocus(new Camera.AutoFocusCallback(){
		                    public void onAutoFocus(boolean success, Camera camera){
		                    }
		            });
		         }
		         else{
		        	flashmode = 2;
		        	params = cam.getParameters();
		     		params.setFlashMode(Parameters.FLASH_MODE_ON);
		     		cam.setParameters(params);
		     		cam.startPreview();  
		     		cam.autoFocus(new Camera.AutoFocusCallback(){
		                    public void onAutoFocus(boolean success, Camera camera){
		                    }
		            });
		         }
			 }
	         catch (Exception ex){
	        	 // ledIsOn is 0 from here on, whichever way the retry ends, so a later
	        	 // surfaceCreated will call ledON again.
	        	 ledIsOn = 0;	        	 
	        	 Log.e(TAG, "Error1: " + ex.toString(), ex);	 	        	 
	        	    // The retry picks the mode not just tried: a failure under FLASH_MODE_ON
	        	    // retries torch, while a failure under torch or before any mode was chosen
	        	    // (flashmode 0 or 1) retries FLASH_MODE_ON.
	        	    if(flashmode == 2)	        	    	
	        	    {
	        	    	flashmode = 1;
	        	    	params = cam.getParameters();
	        	    	params.setFlashMode(Parameters.FLASH_MODE_TORCH);
				     	cam.setParameters(params);
					 	cam.startPreview();
					 	cam.autoFocus(new Camera.AutoFocusCallback(){
			                    public void onAutoFocus(boolean success, Camera camera){
			                    }
			            });
	        	    }
	        	    else
	        	    {
	        	    	flashmode = 2;
	        	    	params = cam.getParameters();
	     		 		params.setFlashMode(Parameters.FLASH_MODE_ON);
	     		 		cam.setParameters(params);
	     		 		cam.startPreview();	
	     		 		cam.autoFocus(new Camera.AutoFocusCallback(){
			                    public void onAutoFocus(boolean success, Camera camera){
			                    }
			            });
			 	 	 }
	        	 }    
		}
		catch (Exception e) {
			// Errors thrown during the retry end up here and are only logged.
			ledIsOn = 0;
			Log.e(TAG, "Error2: " + e.toString(), e);
		} 
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	void ledOFF() {
		  try {
			  cam.stopPreview();  
		      cam.release();
		      seekBar.setEnabled(false);			      
		  }
          catch (Exception ex){
         	 Log.e(TAG, "Error: " + ex.toString(), ex);		         	  
          }  
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	// Counts down once per second and hides the popup when it reaches zero
	private Runnable updateCounter = new Runnable() {   	
		@Override
		public void run() {
			try {	               
			    // Example from a reset to 5: ticks take it to 4, 3, 2, 1, 0, and the sixth tick
			    // resets it and hides the popup, so the popup hides about six seconds after the
			    // last interaction and is hidden again every six seconds after that.
			    if (counter != 0) {
			    	counter--;
			    }
			    else {
			    	counter = 5;
			    	
			      	LinearLayout popup = (LinearLayout)findViewById(R.id.PopupLayout);
			    	popup.setVisibility(View.INVISIBLE);
			    	
					// Below KitKat only the popup hides; the immersive flags are not applied.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){ return; }  
					else { 
						try { hideSystemUI(); }
					    catch (Exception ex) {							    
					    }
					}
			    }
			}
			catch (Exception e){
				Log.e(TAG, "Error: " + e.toString());	
			}
		}	
	};
	
	//---------------------------------------------------------------------------------------------------------------
	
	private void startCounter()
	{			
		counter = 5;
		LinearLayout popup = (LinearLayout)findViewById(R.id.PopupLayout);
		
		if(popup.isShown()) {
			popup.setVisibility(View.INVISIBLE);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){ return; }  
			else { 
				try { hideSystemUI();	}
			    catch (Exception ex) {}
			}
		}							
		else {
			popup.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){ return; }  
			 else { 
				 try { showSystemUI(); }
			     catch (Exception ex) {	}			    
			}
		}       	
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	public void setScreenBrightness(int brightnessValue) {
		try {
			  // Converts a percentage to the 0.0–1.0 window range, e.g. 20 gives 0.2; the float
			  // cast comes before the division so 20 / 100 does not become integer 0.
			  lp.screenBrightness = (float)(brightnessValue) / 100 ;  
			  getWindow().setAttributes(lp);  			
		}
		catch (Exception ex){
			 Log.e(TAG, "Error: " + ex.toString(), ex);	
		}
	}
		
	//---------------------------------------------------------------------------------------------------------------
	
	public void openOptionsMenu() {
        try {
                // Temporarily reports a smaller screen layout so the options menu opens on xlarge screens
                Configuration config = getResources().getConfiguration();
                // Example: an xlarge layout (size 4) is above large (3), so large is reported
                // while the menu opens and the real value is put back right after.
                if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        int originalScreenLayout = config.screenLayout;
                        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
                        super.openOptionsMenu();
                        config.screenLayout = originalScreenLayout;
                } else {
                        super.openOptionsMenu();
                }
        } catch (Exception e) {
                e.printStackTrace();
        }
	}
	
	/**
	 * hasMenu is always false, so the reflective lookup always runs; it adds FLAG_NEEDS_MENU_KEY
	 * when the platform declares that public field and silently skips it when the field is absent.
	 */
	public void setOverflowMenuButton (){
        boolean hasMenu = false;
 
        if (!hasMenu) {
                try {
                        Field hardwareMenuKeyField = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
                        getWindow().addFlags(hardwareMenuKeyField.getInt(null));
                } catch (NoSuchFieldException e) {
                        // do nothing;
                } catch (IllegalAccessException e) {
                        Log.w("Optionmenus", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
                }
       }
	} 	
	
	//---------------------------------------------------------------------------------------------------------------
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (!isMainActive)  {
                Intent intent = new Intent(FlashLightActivity.this, Main.class);
                startActivity(intent);
            }
        	
    		if (state == true) {
    			ledOFF();
    		}             
    		Blink = false;             
    		
            finish();            	 
            
            flag = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU) {
        	openOptionsMenu();        	
        } 
        else {
            flag = super.onKeyDown(keyCode, event);
        }		
        return flag;
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	public void showToast(String toast) {
		
		// Shows the toast only while the stored numStartsApp count is below 5; a missing key reads
		// as 0, so the toast shows.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int numStartsApp = prefs.getInt("numStartsApp", 0);	    	
	    if(numStartsApp < 5) {
	        Toast msg=Toast.makeText (this, toast, Toast.LENGTH_LONG);
		    // Centers the toast and halves its default offsets.
		    msg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,msg.getXOffset() / 2, msg.getYOffset() / 2);
		    msg.show();
	    }
	}	
		
	//---------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onClick(View v) {
		startCounter();		
	}	
	
	//---------------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press so it produces no further click.
		showColorPicker();
		return true;
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	public void showColorPicker() {
		Dialog dialog = new ColorPickerDialog(this);
		// The title feature is requested before show so the dialog is built without a title bar.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	public void setBackgroundColor(int bgcolor) {
		// Both views get the same color so the preview surface matches the layout around it.
		mainLinearLayout.setBackgroundColor(bgcolor);
		preview.setBackgroundColor(bgcolor);
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	public void onDestroy(){
		super.onDestroy();			
		// Back and Exit have already released the camera and cleared Blink; any other end of
		// the screen releases it here, and every loop stops with the screen.
		if (state == true && Blink) {
			ledOFF();
		}
		// A null token removes every pending post on mHandler: the blink loop, the counter loop
		// and updateCounter.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return true;
    }

	//---------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		// Invalidating makes onCreateOptionsMenu run again before the menu is next shown.
		invalidateOptionsMenu();
	}

	//---------------------------------------------------------------------------------------------------------------
	
	@Override
	public void surfaceChanged(SurfaceHolder _holder, int format, int width, int height) {
	
	}

	//---------------------------------------------------------------------------------------------------------------
	
	@Override
	public void surfaceCreated(SurfaceHolder _holder) {
		// Attaches the camera to the new surface and, if the last ledON failed, retries it; a null
		// cam gives a NullPointerException and a camera error a RuntimeException, both printed
		// only.
		mHolder = _holder;
		try {
			cam.setPreviewDisplay(mHolder);
			if(ledIsOn == 0){
				ledON();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		 catch (NullPointerException e) {
	            e.printStackTrace();
	        }
		 catch(RuntimeException e) {
			e.printStackTrace();
		}
	    
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	    // Clearing the holder means a later ledON passes null as preview display until
	    // surfaceCreated runs again.
	    mHolder = null;
	}
	
    //---------------------------------------------------------------------------------------------------------------
    // when user clicks rateDialog button
    //---------------------------------------------------------------------------------------------------------------

    public void showRateDialog(int type, final Context context){
	    AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
	    alt_bld.setMessage("If you love this application please rate on google play store!");
	    alt_bld.setCancelable(false);
	    alt_bld.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    	    SharedPreferences.Editor editor = prefs.edit();
            	editor.putBoolean("showRateDialogOnStart", false);
            	editor.commit();	   
	            
	        	dialog.cancel();

            	Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com." + "garsatro." + appid));
                startActivity(i);
	        }
	    });
	    alt_bld.setNeutralButton("Not Now", new DialogInterface.OnClickListener() {	        	
	        public void onClick(DialogInterface dialog, int id) {
	            dialog.cancel();
	        }
	    });
	    
	    if(type == 2){
		    alt_bld.setNegativeButton("Don't Remind Me", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		    	    	SharedPreferences.Editor editor = prefs.edit();
		            	editor.putBoolean("showRateDialogOnStart", false);	       
		            	editor.commit();
		        
		            	dialog.cancel();
			        }
			    });
	    }
	    AlertDialog alert = alt_bld.create();
	    alert.setTitle("Rate " + appname + " app" );
	    alert.show();		
	}
	
	//---------------------------------------------------------------------------------------------------------------
	
    public void feedback(){
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        String aEmail = "support@mail.example";
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
        new String[] { aEmail });  

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback " + appname + " v" + appversion);        

        PackageManager pm = this.getPackageManager();  
        List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);  
      
        ResolveInfo best = null;  
        for (ResolveInfo info : matches)  
            if (info.activityInfo.packageName.endsWith(".gm") ||   
                    info.activityInfo.name.toLowerCase().contains("gmail"))   
                best = info;  
        if (best != null)  
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);        
        
        startActivity(emailIntent);
    }
	
    //---------------------------------------------------------------------------------------------------------------
    // when user clicks shareApp button
    //---------------------------------------------------------------------------------------------------------------

    public void shareApp(){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "A great android " + appname + " app");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I just found a great android application " + appname + " it's worth your while! Just visit: http://apps.example/" + appid);
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(sendIntent, "Select an action for sharing"));
    }
	
    //---------------------------------------------------------------------------------------------------------------
    // shows the about dialog
    //---------------------------------------------------------------------------------------------------------------
    public void showAboutDialog(final Context context){
    	
    	MyDialog myDialog = new MyDialog(context,"about");
    	myDialog.show();
    }
    
    //---------------------------------------------------------------------------------------------------------------
    // when users click moreApps buttons
    //---------------------------------------------------------------------------------------------------------------
    public void getMoreApp(){			    	
        Intent im = new Intent(Intent.ACTION_VIEW);
        im.setData(Uri.parse("http://apps.example/moreapps-" + appid));
        startActivity(im);
    }
    
    //---------------------------------------------------------------------------------------------------------------
    // closes the app
    //---------------------------------------------------------------------------------------------------------------
    public void closeApp()
    {      
        // Releases the camera if the light is on, stops blinking, then runs the platform onDestroy
        // and finish directly.
        Log.i("garsatroAPP", "terminated!!");	
        // Finishes Main through its shared instance so exit closes both screens; the instance is
        // null when Main has not run in this process.
        if (isMainActive && Main.getInstance() != null)  {
            Main.getInstance().finish();  
        }    
        
        if (state == true) {
			ledOFF();
		}
        
		Blink = false;
        
        super.onDestroy();           
        
        finish(); 
    }
	
    //---------------------------------------------------------------------------------------------------------------
    // event handler when the user clicks menu buttons
    //---------------------------------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.ic_menu_share:
        	//share the app
        	shareApp();
        	break;
        case R.id.ic_menu_rate:
        	showRateDialog(1,this);
        	break;
        case R.id.ic_menu_more:
        	//get more apps
        	getMoreApp();
        	break;
        case R.id.ic_menu_feedback:
        	//send feedback
        	feedback();
        	break;
        case R.id.ic_menu_about:
        	showAboutDialog(this);
        	break;
        case R.id.ic_menu_exit:
        	//close the app
            closeApp();
            super.onDestroy();           
            finish();      
            break;
        default:
        	break;
    	}
		return true;
	}	

    /**
     * Hides both bars and lays the content out under them; callers check for KitKat or later
     * before calling.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideSystemUI() {
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Clearing every flag brings both bars back and ends immersive mode.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showSystemUI() {
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
	
}
