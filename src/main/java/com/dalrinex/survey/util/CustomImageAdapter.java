/*
 * Feeds a grid of smiley images from an array of drawable resource IDs, one cell per ID. It sizes
 * newly created cells by screen size and row count and reuses recycled views as they are.
 */
package com.dalrinex.survey.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class CustomImageAdapter extends BaseAdapter {
	private Context ctx;

	private int numberOfRows;
	private boolean bigScreenSize;

	private Integer[] smileyIDs;
	
	public CustomImageAdapter(Context context, Integer[] smileyIDs, 
			boolean bigScreenSize, int numberOfRows) {
		ctx = context;
		this.smileyIDs = smileyIDs;
		this.bigScreenSize = bigScreenSize;
		this.numberOfRows= numberOfRows;
	}

	public int getCount() {
		return smileyIDs.length;
	}

	/**
	 * getItem and getItemId return placeholders; getView works only from the position into
	 * smileyIDs.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Set the size of the smileys depending on the screen size and the answer quantity.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	    ImageView iview;
	    if (convertView == null) {
    	iview = new ImageView(ctx);
    	// Pixel sizes are chosen only for new views. On a big screen, 3 rows give 300 and 2 give
    	// 350, while 4 first sets 300 and is then overridden to 265. On a small screen, 2 or 3
    	// rows give 215 and 4 give 165. Any other row count, such as 1, leaves the layout params
    	// unset.
    	if(bigScreenSize){
    		if(numberOfRows > 2){
	    		iview.setLayoutParams(new AbsListView.LayoutParams(300, 300));
    		} else if( numberOfRows == 2){
	        	iview.setLayoutParams(new AbsListView.LayoutParams(350, 350));
    		}
    		if(numberOfRows == 4){
    			iview.setLayoutParams(new AbsListView.LayoutParams(265, 265));
    		}
    	} else {
    		if( numberOfRows == 2){
	        	iview.setLayoutParams(new AbsListView.LayoutParams(215, 215));
    		}
    		if(numberOfRows == 4){
    			iview.setLayoutParams(new AbsListView.LayoutParams(165, 165));
    		}
    		if(numberOfRows == 3){
    			iview.setLayoutParams(new AbsListView.LayoutParams(215, 215));
    		}
    	} 	
	    iview.setAdjustViewBounds(true);
	    iview.setPadding(0, 0, 0, 0);
	    } else {
	        iview = (ImageView) convertView;
	    }
	    iview.setImageResource(smileyIDs[position]);
	    return iview;
	}	
}
