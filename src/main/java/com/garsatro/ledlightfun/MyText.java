/*
 * Draws text in the Bienvenu asset font onto a bitmap turned 90 degrees and returns the position
 * of every pixel the text changed, keyed as "x,y", for the LedActivity owning the context. The map
 * is cached and rebuilt only when empty or when action is 1; getTextSize measures the text to size
 * the bitmap.
 */
package com.garsatro.ledlightfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class MyText {
	
	private Context mContext;
	private Map<String, Integer[]> mapWord = new HashMap<String, Integer[]>();
	private Map<String, Integer> textSize = new HashMap<String, Integer>();
	private Integer[] xyPixel;
	private Typeface mFace;
	
	public MyText(Context context) {
		mContext = context;
	}
	
	public Map<String, Integer[]> getCoordinate(String text, int fontsize, int action)
	{
		
		// Any other action returns the cached map, even for another text or size.
		if (action == 1)
			mapWord.clear();
		
		String temp = text.replaceAll(" ", "");
		if (temp.length() == 0)
			text = "Test";
		
		if (mapWord.size() == 0) {
			Paint paint = new Paint();
			mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Bienvenu.ttf");
			paint.setTypeface(mFace);
			// Example: a 750-pixel width gives 50; a 30-pixel text height leaves margin (50 - 30)
			// / 2 = 10, so the bitmap is 41 wide and text width plus 10 tall.
			int margin = (((LedActivity)mContext).getWidth()/15 - getTextSize(text, fontsize).get("height")) / 2;
			Bitmap b = Bitmap.createBitmap(getTextSize(text, fontsize).get("height")+margin+1,
										   getTextSize(text, fontsize).get("width")+10, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(Color.GREEN);
			c.rotate(90);
			paint.setTextSize(fontsize);
			c.drawText(text, 1, -margin-1, paint);
			paint.setColor(Color.RED);
			c.drawBitmap(b, 0, 0, paint);
			// collect every pixel that differs from the green background
		    for(int i = 0; i < b.getWidth(); i++)
		    {
		       for(int j = 0; j < b.getHeight(); j++)
		       {
		    	   // Anti-aliased edge pixels also differ from pure green, so they count as lit.
		    	   if (b.getPixel(i, j) != Color.GREEN)
		    	   {
		    		   xyPixel = new Integer[] {i, j};
		    		   mapWord.put(i + "," + j, xyPixel);
		    	   }
		       }
		    }
		}
		
		return mapWord;
	}
	
	public Map<String, Integer> getTextSize(String text, int fontsize)
	{
		
		String temp = text.replaceAll(" ", "");
		if (temp.length() == 0)
			text = "Test";
		
		Paint p = new Paint(); 
		mFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/Bienvenu.ttf");
		p.setTypeface(mFace);
		Rect bounds = new Rect();
		
		p.setTextSize(fontsize);
		
		p.getTextBounds(text, 0, text.length(), bounds);

		textSize.put("width", bounds.width());
		textSize.put("height", bounds.height());
		
		// The same map object is overwritten and returned each call, so a held reference changes
		// with later calls.
		return textSize;
	}
}
