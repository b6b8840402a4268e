package com.dalrinex.util;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text until it fits the view's width and height.
 */
public class TextViewAutoResize extends TextView {

	// Smallest size, in sp, that resizeText goes down to.
	private static final float MIN_TEXT_SIZE = 8;

	// Same unit as setTextSize(float), sp. 0 means no cap.
	private float maxTextSize = 0;

	public TextViewAutoResize(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

	/**
	 * Starts from the current size, capped by the max size, and steps down one pixel at a time
	 * until the text fits. The width and height are the laid-out ones, or else those given by
	 * setWidth and setHeight.
	 */
	public void resizeText() {
		int width = (getWidth() > 0 ? getWidth() : getMaxWidth()) - getPaddingLeft() - getPaddingRight();
		int height = (getHeight() > 0 ? getHeight() : getMaxHeight()) - getPaddingTop() - getPaddingBottom();
		CharSequence text = getText();
		if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
			return;
		}
		float size = getTextSize();
		if (maxTextSize > 0) {
			size = Math.min(size, toPixels(maxTextSize));
		}
		float minSize = toPixels(MIN_TEXT_SIZE);
		TextPaint paint = new TextPaint(getPaint());
		while (size > minSize && !fits(text, paint, size, width, height)) {
			size--;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		for (int i = 0; i < layout.getLineCount(); i++) {
			if (layout.getLineWidth(i) > width) {
				return false;
			}
		}
		return layout.getHeight() <= height;
	}

	private float toPixels(float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}
}
