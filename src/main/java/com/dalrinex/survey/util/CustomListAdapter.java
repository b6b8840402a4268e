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
 * Button-style list of answer alternatives. Colors, text color and side padding come from
 * CustomerConfig.
 */
public class CustomListAdapter extends ArrayAdapter<String> {

	private final Context ctx;


	/**
	 * The Strings which will be used for the individual buttons,
	 * one per button.
	 */
	private List<String> answerList = new ArrayList<String>();

	private String longestAnswerAlternative = "";

	/**
	 * button colors and size from the customer configuration
	 */
	private CustomerConfig customerConfig;

	/** 
	 * 
	 * @param context
	 * @param answerList the answer alternatives
	 * @param buttonPressed to know if a list click occured.
	 * @param answerPosition positions of the list entries shown as pressed.
	 * @param screenSizeIsBig
	 */
	public CustomListAdapter(Context context, List<String> answerList,
			boolean buttonPressed, int[] answerPosition,
			boolean screenSizeIsBig) {
		// The same list instance goes to ArrayAdapter and to answerList, so both see the same
		// entries.
		super(context, R.layout.survey_regular_list_vertical,
				R.id.textview_adapter_question, answerList);

		this.ctx = context;
		this.answerList = answerList;
		customerConfig = new CustomerConfig(ctx);
		this.buttonPressed = buttonPressed;
		this.answerPosition = answerPosition;
		this.screenSizeIsBig = screenSizeIsBig;

		/*
		 * determine the longest answerString to scale font size down
		 * accordingly.
		 */
		for (String answer : answerList) {
			// Length counts raw characters, HTML markup included, because Html.fromHtml is applied
			// only when the text is shown.
			if (answer.length() > longestAnswerAlternative.length()) {
				longestAnswerAlternative = answer;
			}
		}
	}

	/**
	 * Declared after the constructor but assigned in it.
	 */
	private boolean buttonPressed;
	private int[] answerPosition;

	private boolean screenSizeIsBig;

	/**
	 * Paddings are set depending on the number of answers and the
	 * screen size.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/**
		 * Drawable - defines the background gradient of a single list entry in
		 * unpressed state.
		 */
		int[] coloursUnpressed = new int[2];
		// Both drawables are rebuilt on every getView call. Color.parseColor throws
		// IllegalArgumentException if a configured color string cannot be parsed.
		coloursUnpressed[0] = Color.parseColor(customerConfig
		        .getButtonColorGradientOne());
		coloursUnpressed[1] = Color.parseColor(customerConfig
		        .getButtonColorGradientTwo());
		GradientDrawable unpressedShape = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, coloursUnpressed);
		unpressedShape.setCornerRadius(50);
		unpressedShape.setStroke(3, Color.parseColor(customerConfig
				.getButtonColorGradientTwo()));

		/**
		 * Drawable - defines the background of a single list entry in pressed
		 * state.
		 */
		int[] coloursPressed = { Color.parseColor(customerConfig
		        .getButtonColorFocused()),
		        Color.parseColor(customerConfig.getButtonColorFocused()) };
		GradientDrawable pressedShape = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, coloursPressed);
		pressedShape.setCornerRadius(50);
		pressedShape.setStroke(3, Color.parseColor(customerConfig
				.getButtonColorFocused()));

		/**
		 * The rectangular view (button) for a new - recycled - listview entry.
		 */
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.survey_regular_list_vertical, parent, false);
		}
		@SuppressWarnings("deprecation")
		TextView tv = (TextView) convertView
				.findViewById(R.id.textview_adapter_question);
		// Answer text is rendered as HTML.
		tv.setText(Html.fromHtml(answerList.get(position)));

		// All rows share the longest answer, so they all get one text size: over 50 characters
		// gives 20, over 40 gives 25, over 30 gives 30, and over 20 gives 35. For example, a
		// longest answer of 45 characters gives 25. With 20 or fewer, the layout's own size stays.
		if (longestAnswerAlternative.length() > 50) {
			((TextView) convertView
					.findViewById(R.id.textview_adapter_question))
					.setTextSize(20);
		} else if (longestAnswerAlternative.length() > 40) {
			((TextView) convertView
					.findViewById(R.id.textview_adapter_question))
					.setTextSize(25);
		} else if (longestAnswerAlternative.length() > 30) {
			((TextView) convertView
					.findViewById(R.id.textview_adapter_question))
					.setTextSize(30);
		} else if (longestAnswerAlternative.length() > 20) {
			((TextView) convertView
					.findViewById(R.id.textview_adapter_question))
					.setTextSize(35);
		}
		/**
		 * Important setting the size of the buttons into relation to the
		 * customerConfig's buttonsize
		 */
		if (answerList.size() > 9)
			convertView.setPadding(customerConfig.getButtonSize(), 0,
					customerConfig.getButtonSize(), -15);
		else
			convertView.setPadding(customerConfig.getButtonSize(), 0,
					customerConfig.getButtonSize(), -5);

		tv.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		// More than 9 answers on a small screen gives no text padding, and more than 8 on a big
		// screen gives 8. On a small screen, 6 to 9 answers give 10. Anything else keeps the
		// layout's padding.
		if (answerList.size() > 9 && !screenSizeIsBig)
			tv.setPadding(0, 0, 0, 0);
		else if (answerList.size() > 8 && screenSizeIsBig)
			tv.setPadding(0, 8, 0, 8);
		else if (answerList.size() > 5 && !screenSizeIsBig)
			tv.setPadding(0, 10, 0, 10);
		// Reset to unpressed first, so a recycled view that was pressed does not keep the pressed
		// background.
		tv.setBackgroundDrawable(unpressedShape);
		// answerPosition is read only when buttonPressed is true, so it must be non-null then.
		// Every listed position is drawn pressed.
		if (buttonPressed) {
			for (int x = 0; x < answerPosition.length; x++) {
				if (position == answerPosition[x]) {
					tv.setBackgroundDrawable(pressedShape);
				}
			}
		}
		return convertView;
	}

	public boolean isButtonPressed() {
		return buttonPressed;
	}
}
