/*
 * Title-less about dialog whose OK button dismisses it while its privacy and rate buttons open a
 * web page and the store listing through the owning activity, leaving the dialog open.
 */
package com.garsatro.ledlightfun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class MyDialog extends Dialog implements android.view.View.OnClickListener{
	
	Button okButton;
	Button privacyPolicyButton;
	Button rateAppButton;
	private String appid = "ledlightfun";
	Activity mActivity;
	
	public MyDialog(Context context, String dialogsource) {
		super(context);
		// Must come before setContentView, which the window requires for feature requests.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The cast means callers must pass an Activity, as Main and LedViewPreferences do; any
		// other Context throws ClassCastException.
		mActivity = (Activity) context;
		if(dialogsource.equals("about"))
			setContentView(R.layout.about);
		
		okButton=(Button)findViewById(R.id.OkButton);
		okButton.setOnClickListener(this);
		
		privacyPolicyButton=(Button)findViewById(R.id.PrivacyPolicyButton);
		privacyPolicyButton.setOnClickListener(this);
		
		rateAppButton=(Button)findViewById(R.id.RateAppButton);
		rateAppButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if(v==okButton){
			this.dismiss();
		}
		
		if(v==privacyPolicyButton){
			Intent im = new Intent(Intent.ACTION_VIEW);
	        im.setData(Uri.parse("http://ledapps.example/ledlightfun/privacy.php"));
	        mActivity.startActivity(im);
		}
		
		if(v==rateAppButton){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=com.garsatro."+appid));
			mActivity.startActivity(i);
		}
	}
	
}
