package com.dalrinex.activities;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * On-screen keyboard of the free-text and form screens. It binds the activity's KeyboardView to
 * the keys of a keyboard definition and types into the registered field that has focus.
 */
public class CustomKeyboard {

	private KeyboardView keyboardView;
	private Activity hostActivity;

	public CustomKeyboard(Activity host, int viewId, int layoutId) {
		hostActivity = host;
		keyboardView = (KeyboardView) host.findViewById(viewId);
		keyboardView.setKeyboard(new Keyboard(host, layoutId));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
		// The system keyboard must not open over this one.
		host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private KeyboardView.OnKeyboardActionListener onKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			View focused = hostActivity.getWindow().getCurrentFocus();
			if (!(focused instanceof EditText)) {
				return;
			}
			EditText edittext = (EditText) focused;
			Editable editable = edittext.getText();
			int start = Math.max(edittext.getSelectionStart(), 0);
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else {
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	/**
	 * Shows the keyboard when the field gets focus or a tap, and hides it when the field loses
	 * focus.
	 */
	public void registerEditText(int id) {
		EditText edittext = (EditText) hostActivity.findViewById(id);
		edittext.setShowSoftInputOnFocus(false);
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showCustomKeyboard(v);
				} else {
					keyboardView.setVisibility(View.GONE);
				}
			}
		});
		edittext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});
	}

	private void showCustomKeyboard(View v) {
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
		if (v != null) {
			((InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
