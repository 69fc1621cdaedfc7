/*
 * Shows the color palette in a grid inside a dialog. A tap reads the chosen color from the adapter
 * and passes it to the activity that opened the dialog: to the TouchView with id 1 in a
 * TouchActivity, or as the background of a FlashLightActivity. The dialog then closes.
 */
package com.garsatro.ledlightfun;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class ColorPickerDialog extends Dialog {
	private int colorGridColumnWidth;
	private Context mContext;
	private ColorPickerAdapter cpa;
	public ColorPickerDialog(Context context) {
		super(context);
		mContext = context;
		cpa = new ColorPickerAdapter(getContext());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorpicker);  
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = mContext.getResources().getDisplayMetrics();
		int screenHeight = metrics.heightPixels;
		int gridColCount = 14;
		colorGridColumnWidth = screenHeight/gridColCount;
  
        GridView gridViewColors = (GridView) findViewById(R.id.gridViewColors);
        // The grid width holds 6 columns of the adapter's square size plus 12 px, for example 137
        // * 6 + 12 = 834 px. It uses the same height / 14 rule as the adapter so that the columns
        // line up.
        int width =  colorGridColumnWidth * 6 + 12;
		gridViewColors.getLayoutParams().width = width;
        gridViewColors.setAdapter (cpa);

		gridViewColors.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			 
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        Log.d("TAG", "Color:" + cpa.getItem(position));
		        int color = cpa.getItem(position);
		        // For any other kind of context the color is dropped, but the dialog still closes.
		        if (mContext instanceof TouchActivity){
			        // A view with id 1 must exist in the activity and be a TouchView, or this line
			        // fails.
			        TouchView calledView = (TouchView)((TouchActivity)mContext).findViewById(1);
				    calledView.setLedColor(color);
		        } else if (mContext instanceof FlashLightActivity) {
		        	((FlashLightActivity)mContext).setBackgroundColor(color);
		        }
		        dismiss();	        
		    }
		});   }
}
