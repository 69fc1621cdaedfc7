/*
 * Builds a fixed palette of 72 colors from 12 rows of 6 hex strings and serves each one as a
 * square ImageView for a grid. Each square's side is the screen height divided by 14. The list
 * position of a color is the index the grid uses to show it and to hand it back through getItem.
 */
package com.garsatro.ledlightfun;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends BaseAdapter {
	private List<Integer> colorList=new ArrayList<Integer>();
	private Context context;
	private int colorGridColumnWidth;
	public ColorPickerAdapter(Context context) {
		this.context = context;
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getResources().getDisplayMetrics();
		int screenHeight = metrics.heightPixels;
		int gridColCount = 14;
		// Integer division: a screen 1920 px high gives 1920 / 14 = 137 px squares.
		colorGridColumnWidth = screenHeight/gridColCount;

		String[][] colors =
			{
					{"ffaaaa", "ff5656", "ff0000",  "bf0000",  "7f0000", "ffffff"},
					{"ffd4aa", "ffaa56", "ff7f00",  "bf5f00",  "7f3f00", "e5e5e5"},
					{"ffffaa", "ffff56", "ffff00",  "bfbf00",  "7f7f00", "cccccc"},
					{"d4ffaa", "aaff56", "7fff00",  "5fbf00",  "3f7f00", "b2b2b2"},
					{"aaffaa", "56ff56", "00ff00",  "00bf00",  "007f00", "999999"},
					{"aaffd4", "56ffaa", "00ff7f",  "00bf5f",  "007f3f", "7f7f7f"},
					{"aaffff", "56ffff", "00ffff",  "00bfbf",  "007f7f", "666666"},
					{"aad4ff", "56aaff", "007fff",  "005fbf",  "003f7f", "4c4c4c"},
					{"aaaaff", "5656ff", "0000ff",  "0000bf",  "00007f", "333333"},
					{"d4aaff", "aa56ff", "7f00ff",  "5f00bf",  "3f007f", "191919"},
					{"ffaaff", "ff56ff", "ff00ff",  "bf00bf",  "7f007f", "070707"},
					{"ffaad4", "ff56aa", "ff007f",  "bf005f",  "7f003f", "000000"}
			};

		    colorList = new ArrayList<Integer>();
		    
			// Rows are added in order, so the color at [i][j] lands at position i*6+j, and a
			// 6-column grid keeps each array row as one grid row.
			for (int i = 0; i < colors.length; i++) {
				for (int j = 0; j < colors[i].length; j++) {
					// parseColor needs the leading '#'; with only six hex digits the parsed color
					// is opaque.
					colorList.add(Color.parseColor("#"+colors[i][j]));
				}
			} 
	}
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only new views get the square layout params; a recycled view keeps the ones it already
		// has.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams( colorGridColumnWidth, colorGridColumnWidth ));
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setBackgroundColor(colorList.get(position));
		// The view id is set to its position in the palette.
		imageView.setId(position);

		return imageView;
	}

	@Override
	public int getCount() {
		return colorList.size();
	}

	@Override
	public Integer getItem(int position) {
		return colorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item gets the id 0, so a click listener's id argument does not tell colors apart.
		return 0;
	}
}
