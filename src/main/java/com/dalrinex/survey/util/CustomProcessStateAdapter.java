/*
 * Supplies one ImageView per resource ID in the array given to the constructor, and the item count
 * equals the array length.
 */
package com.dalrinex.survey.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Class for visualization of check marks.
 * 
 * 
 */
public class CustomProcessStateAdapter extends BaseAdapter {
	private Context ctx;

	// Array of the images to show (check marks).
	private Integer[] thumbIDs;
	
	public CustomProcessStateAdapter(Context ctx, Integer[] thumbIDs) {
		this.ctx = ctx;
		this.thumbIDs = thumbIDs;
	}
	
	@Override
	public int getCount() {
		return thumbIDs.length;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView imageView;
		// Only a newly created ImageView gets the crop and bounds settings; a recycled one already
		// has them and only its image changes.
		if (convertView == null) {
			imageView = new ImageView(ctx);
			// Custom image settings.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setAdjustViewBounds(true);
			imageView.setPadding(0, 0, 0, 0);
		} else {
			imageView = (ImageView) convertView;
		}
		
		// The position indexes the array directly, and getCount keeps adapter positions below
		// thumbIDs.length.
		imageView.setImageResource(thumbIDs[position]);
		return imageView;
	}

}
