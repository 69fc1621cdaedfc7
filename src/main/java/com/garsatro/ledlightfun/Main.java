/*
 * Opens one activity per light mode from image tiles, telling FlashLightActivity that the start
 * came from here. At startup a background thread counts launches in the default shared preferences
 * and, on every fourth while the prompt is still on, posts a rate dialog to the UI thread through
 * a Handler. The static helpers take the caller's context, so both this menu and
 * LedViewPreferences reuse them. BACK needs two presses to finish, and MENU opens the options menu
 * with a size adjustment for extra-large screens.
 */
package com.garsatro.ledlightfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Launcher screen. It opens each light mode, counts app starts for the rate prompt, and holds the
 * dialogs and actions that the other screens call with themselves as the context.
 */
public class Main extends Activity{
	
	/**
	 * Set to the most recent Main in onCreate and returned by getInstance; null until one has been
	 * created.
	 */
	public static Main instance;
	private Handler mHandler;
	/**
	 * appname, appid and appversion feed dialog titles, store and web links and the feedback
	 * subject; being static, the helpers can use them without an instance.
	 */
	private static String appname = "LED Light Fun";
	private static String appid = "ledlightfun";
	private static String appversion = "1.8";
	private String TAG = "LedLightAPP";
	private String newversion;
	/**
	 * Counts BACK presses for this activity's life and is never reset, so the first press is
	 * swallowed and the second finishes.
	 */
	private int ecount = 0;
	private String ref = "playstore";
	/**
	 * Filled in by the checkRate thread from the stored launch count; UI-thread reads before that
	 * thread runs see 0.
	 */
	private int startAppCounter;
	private ImageView text;
	private ImageView touch;
	private ImageView clock;
	private ImageView policelight;
	private ImageView colorlight;
	private ImageView flashlight;
	private ImageView info;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        instance = this;
    	initialize();
    }
    
    public void initialize(){
    	AdView adView = (AdView) this.findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder().build();
    	adView.loadAd(adRequest);
    	
	    text = (ImageView) this.findViewById(R.id.Text);
	    text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, LedActivity.class);
				Main.this.startActivity(intent);
			}
		});
	    
	    touch = (ImageView) this.findViewById(R.id.Touch);
	    touch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, TouchActivity.class);
				Main.this.startActivity(intent);
			}
		});
	    
	    clock = (ImageView) this.findViewById(R.id.Clock);
	    clock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, ClockActivity.class);
				Main.this.startActivity(intent);
			}
		});
	    
	    policelight = (ImageView) this.findViewById(R.id.PoliceLight);
	    policelight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, PoliceLightActivity.class);
				Main.this.startActivity(intent);
			}
		});
	    
	    colorlight = (ImageView) this.findViewById(R.id.ColorLight);
	    colorlight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, ColorLightActivity.class);
				Main.this.startActivity(intent);
			}
		});
	    
	    flashlight = (ImageView) this.findViewById(R.id.FlashLight);
	    flashlight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Main.this, FlashLightActivity.class);
				Bundle b = new Bundle();
				// Marks the start as coming from this screen; the home widget sends the same key
				// as false.
				b.putBoolean("isMainActive", true);
				intent.putExtras(b);
				Main.this.startActivity(intent);
			}
		});
	    
	    info = (ImageView) this.findViewById(R.id.InfoIcon);
	    info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAboutDialog(Main.this);
			}
		});
	    
	    // The handler binds to the UI thread here and has to exist before checkRate starts,
	    // because the thread posts the rate dialog through it.
	    mHandler = new Handler();
	    checkRate.start();
	    setOverflowMenuButton();
	    
    }
    
    public static Main getInstance(){
        return instance;
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu, menu);
		return true;
	}

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        // Invalidating after each close makes onCreateOptionsMenu inflate the menu afresh the next
        // time it opens.
        invalidateOptionsMenu();
    }
    
    @Override
    public void openOptionsMenu() {
        try {
            Configuration config = getResources().getConfiguration();
            // On screens whose size bits exceed LARGE, the configuration reports LARGE just for
            // the base call and is then restored; any exception is printed and swallowed.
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

    public void setOverflowMenuButton() {
    	// needed is fixed at false, so the flag is always attempted.
    	final boolean needed = false;
        if (!needed)        // try to show the legacy overflow button
            try {
                // The flag is looked up by reflection because it is not public API; where the
                // field is absent the exception is ignored and the window is left unchanged.
                final Field flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
                getWindow().addFlags(flag.getInt(null));
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                Log.w("Optionmenus", "Could not access FLAG_NEEDS_MENU_KEY in " + "addLegacyOverflowButton()", e);
            }
    }
    
    public void showToast(String toast){
    	// Shows only while the launch count is under 6, or before checkRate has read it and the
    	// counter is still 0.
    	if(startAppCounter < 6) {
    		Toast msg = Toast.makeText(this, toast, Toast.LENGTH_LONG);
      	  	msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
      	  	msg.show();
    	}
    }
    
    private Thread checkRate = new Thread() {
        public void run() {
        	try {
                final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                startAppCounter = settings.getInt("numStartsApp", 0);
                final Boolean showRateDialogOnStart = settings.getBoolean("showRateDialogOnStart", true);
                // The count grows only while the prompt is enabled, so after Rate Now or Don't
                // Remind Me it freezes and the prompt is never posted again.
                if(showRateDialogOnStart){
	                final SharedPreferences.Editor editor = settings.edit();
	                startAppCounter++;
	                editor.putInt("numStartsApp", startAppCounter);
	                editor.commit();
                }
                // Example: a stored 3 becomes 4, 4 % 4 is 0, so the dialog is posted; 5, 6 and 7
                // are skipped and 8 posts again. Posting is needed because dialogs must be shown
                // on the UI thread.
                if(showRateDialogOnStart && ((startAppCounter % 4) == 0))
                {
                	mHandler.post(showRateOnStart);
                }
                Log.i(TAG, "showRateDialogOnStart: " + showRateDialogOnStart + ", startAppCounter: " + startAppCounter);
        	} catch (Exception e) {	}
        }
    };
	
	private Runnable showRateOnStart = new Runnable() {
		public void run() {
			// Type 2 adds the Don't Remind Me button, which the menu's type 1 leaves out.
			showRateDialog(2, Main.this);
		}
	};
	
	@SuppressWarnings("unused")
	public static void showRateDialog(final int type, final Context context){
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		// Not cancelable, so it closes only through a button; Rate Now also turns the start-up
		// prompt off before opening the store page.
		alt_bld.setMessage("If you love this application please rate on google play store!")
			   .setCancelable(false)
			   .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				   final SharedPreferences.Editor editor = settings.edit();
				   editor.putBoolean("showRateDialogOnStart", false);
				   editor.commit();
				   dialog.cancel();
				   Intent i = new Intent(Intent.ACTION_VIEW);
				   i.setData(Uri.parse("market://details?id=com.garsatro."+appid));
				   context.startActivity(i);
			   }
		   })
		   .setNeutralButton("Not Now", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
		   });
		
		if(type == 2)
			   alt_bld.setNegativeButton("Don't Remind Me", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				   final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				   final SharedPreferences.Editor editor = settings.edit();
				   editor.putBoolean("showRateDialogOnStart", false);
				   editor.commit();
				   dialog.cancel();
			   }
			   });
		
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Rate "+appname+" app");
		alert.show();
	}
	
	/**
	 * prefid picks which XML defaults are written back: 1 ledviewpreferences, 2
	 * touchviewpreferences, 3 clockviewpreferences; any other value only clears the store.
	 */
	@SuppressWarnings("unused")
	public static void resetSettingsDialog(final int prefid, final Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Are you sure you want to revert all app settings to their default values?")
			   .setTitle("Reset Settings");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The rate prompt's start count and answer are no settings, so they are kept.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
				// Both getters run while the editor is built, before commit, so they return the
				// values that clear is about to drop and put them back in the same commit.
				settings.edit().clear().putInt("numStartsApp", settings.getInt("numStartsApp", 0))
						.putBoolean("showRateDialogOnStart", settings.getBoolean("showRateDialogOnStart", true)).commit();
				// With readAgain true, setDefaultValues applies the XML defaults again; it fills
				// keys missing from the store, which after clear is all of this screen's keys.
				if(prefid == 1)
					PreferenceManager.setDefaultValues(context, R.xml.ledviewpreferences, true);
				else if(prefid == 2)
					PreferenceManager.setDefaultValues(context, R.xml.touchviewpreferences, true);
				else if(prefid == 3)
					PreferenceManager.setDefaultValues(context, R.xml.clockviewpreferences, true);
					
				dialog.cancel();
			}
			});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
			});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
	}
	
	/**
	 * Builds a plain-text send intent and binds it to an activity whose package ends in .gm or
	 * whose class name contains gmail; with several matches the last one wins, and with none the
	 * system chooses a handler.
	 */
	@SuppressWarnings("deprecation")
	public static void feedback(Context context){
        Intent intent = new Intent(Intent.ACTION_SEND);  
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@ledapps.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + appname + " v" + appversion);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        ResolveInfo best = null;
        // prefer the Gmail app when it is installed
        for (ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
        if (best != null)
            intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        context.startActivity(intent);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK and MENU report handled either way, so the system never runs its own handling for
		// them.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ecount++;
			if (ecount == 2) {
				super.onDestroy();
				finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Goes through the override above, so the extra-large adjustment applies.
			this.openOptionsMenu();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public static void shareApp(Context context){
		Intent intent = new Intent(Intent.ACTION_SEND);
		String shareBody = "http://ledapps.example/"+appid;
		String subject = "A great android "+appname+" app";
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT,
				  "Hey, I just found a great android application "+appname+" it's worth your while! Just visit: "+shareBody);
		context.startActivity(Intent.createChooser(intent, "Select an action for sharing"));
	}
	
	public static void showAboutDialog(Context context){
    	MyDialog myDialog = new MyDialog(context, "about");
    	myDialog.show();
    }
	
	public static void getMoreApp(Context context){
    	Intent im = new Intent(Intent.ACTION_VIEW);
        im.setData(Uri.parse("http://ledapps.example/moreapps-"+appid));
        context.startActivity(im);
    }
	
	public void closeApp(){
		Log.i(TAG, "terminated!!");
		super.onDestroy();
		finish();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ic_menu_share:
			shareApp(this);
			break;
		case R.id.ic_menu_rate:
			// Type 1 has no Don't Remind Me, so from the menu only Rate Now switches the start-up
			// prompt off.
			showRateDialog(1, Main.this);
			break;
		case R.id.ic_menu_more:
			getMoreApp(this);
			break;
		case R.id.ic_menu_feedback:
			feedback(this);
			break;
		case R.id.ic_menu_about:
			showAboutDialog(Main.this);
			break;
		case R.id.ic_menu_exit:
			closeApp();
			break;
		}
		// Every item, matched or not, is reported as handled.
		return true;
	}
}
