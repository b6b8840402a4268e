/*
 * Renders each answer string as a rounded, colored button row in a list. Each row index from 0 to
 * 4 gets its own fixed fill color, and the row the caller marks as chosen gets a second fixed
 * color instead. The constructor stores the answers, the chosen index and the pressed flag, and
 * scans the answers once for the longest one. getView then reuses or inflates a row, picks the
 * background by position, sets the HTML-parsed text, and sizes the text from that longest length
 * so every row uses the same size. Last, it swaps in the chosen background when the flag and index
 * match.
 */
package com.dalrinex.survey.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrinex.activities.R;
import com.dalrinex.util.CustomerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing up to five answer alternatives as buttons with their own colors.
 * 
 */
public class CustomListFiveColorsAdapter extends ArrayAdapter<String> {
	
	private final Context ctx;
	/**
	 * Holds the same list the superclass receives, so getView reads the same entries the adapter
	 * counts.
	 */
	private List<String> answerList = new ArrayList<String>();

	private CustomerConfig customerConfig;
	/**
	 * Both this flag and answerPosition are fixed at construction, so showing a different chosen
	 * row needs a new adapter.
	 */
	private boolean buttonPressed;
	private int answerPosition;
	
	/**
	 * Longest raw answer string, HTML markup included, found once in the constructor; it stays
	 * empty for an empty list.
	 */
	private String longestAnswerAlternative = "";

	public CustomListFiveColorsAdapter(Context ctx, List<String> answerList, boolean buttonPressed, int answerPosition) {
		// The superclass gets the same layout and text view id that getView inflates and fills.
		super(ctx, R.layout.survey_colortext_list_vertical, R.id.textview_adapter_question, answerList);
		this.ctx = ctx;
		this.answerList = answerList;
		this.customerConfig = new CustomerConfig(ctx);
		this.buttonPressed = buttonPressed;
		this.answerPosition = answerPosition;
		
		// Strict greater-than keeps the first of equally long answers; only the length is used
		// later.
		for(String answer : answerList) {
			if (answer.length() > longestAnswerAlternative.length()) {
				longestAnswerAlternative = answer; 
			}
		}
	}
	
	@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	         // Reuses a recycled row when the list passes one and inflates the layout only when it
	         // is null; a recycled row keeps its earlier background until a branch below replaces
	         // it.
	         View view = convertView;
	         if (view == null) {
	             LayoutInflater inflater = (LayoutInflater) ctx
	                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	             view = inflater.inflate(R.layout.survey_colortext_list_vertical, parent, false);
	         }
	         // All later text, color and background calls target this one TextView. The text size
	         // set further down depends on the longest answer, not this row's: a longest answer of
	         // 45 characters gives size 25 on every row, and 20 or fewer keeps the layout's own
	         // size.
	         TextView buttonTextView = (TextView) view.findViewById(R.id.textview_adapter_question);
	         ((TextView) view.findViewById(R.id.textview_adapter_question)).setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
	         
	         ctx.getResources().getDrawable(R.drawable.button_selector);
	        
	         // Each normal and chosen drawable pair is built only inside the branch for its own
	         // position and stays null for every other row; the switch at the end reads only the
	         // pair for the current position, which that branch built.
	         GradientDrawable normalGrad0 = null;
	         GradientDrawable focusedGrad0 = null;
	        	
	        // A corner radius of 50 and a 3-pixel stroke in the fill color give the rounded button
	        // look; positions above 4 match no branch and set no background.
	        if (position == 0) {
	        	int[] colors = {Color.parseColor("#00cca8"), Color.parseColor("#00cca8")};
	        	normalGrad0 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	        	
	        	normalGrad0.setCornerRadius(50);
	        	normalGrad0.setStroke(3, Color.parseColor("#00cca8"));
	        	
	        	int[] colorsFocused = {Color.parseColor("#00805c"), Color.parseColor("#00805c")};
	        	focusedGrad0 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsFocused);
	        	focusedGrad0.setCornerRadius(50);
	        	focusedGrad0.setStroke(3, Color.parseColor("#00805c"));
        		
	        	buttonTextView.setBackgroundDrawable(normalGrad0);
	        	
	        }
	        
	        GradientDrawable normalGrad1 = null;
	        GradientDrawable focusedGrad1 = null;
	        
	        if (position == 1) {
	        	int[] colors = {Color.parseColor("#88cc99"), Color.parseColor("#88cc99")};
	        	normalGrad1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	        	normalGrad1.setCornerRadius(50);
	        	normalGrad1.setStroke(3, Color.parseColor("#88cc99"));
	        	
	        	int[] colorsFocused = {Color.parseColor("#3c804d"), Color.parseColor("#3c804d")};
	        	focusedGrad1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsFocused);
	        	focusedGrad1.setCornerRadius(50);
	        	focusedGrad1.setStroke(3, Color.parseColor("#3c804d"));
	        	buttonTextView.setBackgroundDrawable(normalGrad1);
	        	
        		
	        }
	        
	        GradientDrawable normalGrad2 = null;
	        GradientDrawable focusedGrad2 = null;
	        
	        if (position == 2) {
	        	int[] colors = {Color.parseColor("#ffcc66"), Color.parseColor("#ffcc66")};
	        	normalGrad2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	        	normalGrad2.setCornerRadius(50);
	        	normalGrad2.setStroke(3, Color.parseColor("#ffcc66"));
	        	
	        	int[] colorsFocused = {Color.parseColor("#b3801a"), Color.parseColor("#b3801a")};
	        	focusedGrad2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsFocused);
	        	focusedGrad2.setCornerRadius(50);
	        	focusedGrad2.setStroke(3, Color.parseColor("#b3801a"));
	        	buttonTextView.setBackgroundDrawable(normalGrad2);
	        	
	        }
	        
	        GradientDrawable normalGrad3 = null;
	        GradientDrawable focusedGrad3 = null;
	        
	        if (position == 3) {
	        	int[] colors = {Color.parseColor("#ff9966"), Color.parseColor("#ff9966")};
	        	normalGrad3 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	        	normalGrad3.setCornerRadius(50);
	        	normalGrad3.setStroke(3, Color.parseColor("#ff9966"));
	        	
	        	int[] colorsFocused = {Color.parseColor("#b34d1a"), Color.parseColor("#b34d1a")};
	        	focusedGrad3 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsFocused);
	        	focusedGrad3.setCornerRadius(50);
	        	focusedGrad3.setStroke(3, Color.parseColor("#b34d1a"));
	        	buttonTextView.setBackgroundDrawable(normalGrad3);
	        	
	        }
	        
	        GradientDrawable normalGrad4 = null;
	        GradientDrawable focusedGrad4 = null;
	        
	        if (position == 4) {
	        	int[] colors = {Color.parseColor("#ff6666"), Color.parseColor("#ff6666")};
	        	normalGrad4 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	        	normalGrad4.setCornerRadius(50);
	        	normalGrad4.setStroke(3, Color.parseColor("#ff6666"));
	        	
	        	int[] colorsFocused = {Color.parseColor("#b31a1a"), Color.parseColor("#b31a1a")};
	        	focusedGrad4 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorsFocused);
	        	focusedGrad4.setCornerRadius(50);
	        	focusedGrad4.setStroke(3, Color.parseColor("#b31a1a"));
	        	buttonTextView.setBackgroundDrawable(normalGrad4);
	        	
	        }
	        
	         ((TextView) view.findViewById(R.id.textview_adapter_question)).setTextColor(Color.parseColor("#ffffff"));
	         ((TextView) view.findViewById(R.id.textview_adapter_question)).setText(Html.fromHtml(answerList.get(position)));
	        // Changes the fontsize on textview depending on how long the text is.
	        if (longestAnswerAlternative.length() > 50) {
	        	 ((TextView) view.findViewById(R.id.textview_adapter_question)).setTextSize(20);
	        } else if (longestAnswerAlternative.length() > 40) {
	        	 ((TextView) view.findViewById(R.id.textview_adapter_question)).setTextSize(25);
	        } else if (longestAnswerAlternative.length() > 30) {
	        	 ((TextView) view.findViewById(R.id.textview_adapter_question)).setTextSize(30);
	        } else if (longestAnswerAlternative.length() > 20) {
	        	 ((TextView) view.findViewById(R.id.textview_adapter_question)).setTextSize(35);
	        }
	        
	     
	        	
		    // Left and right padding come from the configured button size in pixels, so a larger
		    // setting insets the button further from both sides.
		    view.setPadding(customerConfig.getButtonSize(), 0, customerConfig.getButtonSize(), -5);
		    
		    // The chosen background replaces the normal one only when a press is recorded and this
		    // row's index equals answerPosition; with buttonPressed true and answerPosition 2,
		    // only the third row switches to its second color.
		    if (this.buttonPressed && position == answerPosition) {
		    	switch(position) {
		    		case 0:
		    			((TextView) view.findViewById(R.id.textview_adapter_question)).setBackgroundDrawable(focusedGrad0);
		    			break;
		    		case 1:
		    			((TextView) view.findViewById(R.id.textview_adapter_question)).setBackgroundDrawable(focusedGrad1);
		    			break;
		    		case 2:
		    			((TextView) view.findViewById(R.id.textview_adapter_question)).setBackgroundDrawable(focusedGrad2);
		    			break;
		    		case 3:
		    			((TextView) view.findViewById(R.id.textview_adapter_question)).setBackgroundDrawable(focusedGrad3);
		    			break;
		    		case 4:
		    			((TextView) view.findViewById(R.id.textview_adapter_question)).setBackgroundDrawable(focusedGrad4);
		    			break;
		    	}
		    }
	        
	    return view;
	   }
	
	/**
	 * Returns if button has been pressed.
	 * 
	 * @return true 	if button pressed
	 * 			false 	if button not pressed
	 */
	public boolean isButtonPressed() {
		// Reports the flag passed to the constructor; nothing in this class changes it.
		return buttonPressed;
	}
	
}
