package com.dalrinex.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrinex.questions.QuestionBank;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;
import com.dalrinex.util.TextViewAutoResize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class contains all things specific for the send sms question type, such
 * as the phone number input, its validation and the highlighting of the
 * pressed button.
 */
public class SurveySendSms extends AbstractSurvey {
	// Declaring local info
	private EditText edittextSendSMS;
	private GradientDrawable drawableSendSMS, drawableFocused, drawableBack;
	private Button buttonSendSMS, buttonBack, buttonChangeSettings,
			buttonUpdateApk;
	private String phoneNumber = "";
	private boolean userInputedTextHasChanged = false;

	/**
	 * This runs first time the class is switched to. Initializes layout and
	 * ties handlers to components. Other stuff initialized:
	 * <ul>
	 * <li>Calls dataParser that parses the question string
	 * </ul>
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_send_sms);
		
		// Changing screensettings adding protectedlayers to the screen.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1f is the maximum window brightness. setDisplayBrightness runs later, at the end of
		// onCreate.
		lp.screenBrightness = 1f;
		getWindow().setAttributes(lp);

		// These flags let the survey show over the lock screen and keep the display on while it is
		// open.
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
						| android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// FORCE_NOT_FULLSCREEN is cleared so it cannot override the FLAG_FULLSCREEN set just
		// above.
		getWindow().clearFlags(
				android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		ctx = this;
		customerConfig = new CustomerConfig(this);
		
		// Initializing the layout components
		textviewQuestion = (TextViewAutoResize) findViewById(R.id.textview_question);
		textviewQuestion.setTextColor(Color.parseColor(customerConfig
				.getHeaderColor()));
		textviewQuestion.resizeText();
		if (customerConfig.getApplicationLanguage().equalsIgnoreCase("en")) {
			textviewQuestion.setText(R.string.headertext_send_sms_en);
		}

		edittextSendSMS = (EditText) findViewById(R.id.edittext_phonenumber);

		buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		buttonChangeSettings.setOnLongClickListener(this);
		buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		buttonUpdateApk.setOnLongClickListener(this);
		buttonSendSMS = (Button) findViewById(R.id.button_send_sms);
		buttonSendSMS.setOnClickListener(this);
		buttonBack = (Button) findViewById(R.id.button_back);
		buttonBack.setOnClickListener(this);

		drawableSendSMS = new GradientDrawable();
		drawableSendSMS.setCornerRadius(20);
		drawableSendSMS.setColor(Color.parseColor(customerConfig
				.getButtonColorGradientOne()));
		buttonSendSMS.setBackground(drawableSendSMS);
		buttonSendSMS.setTextColor(Color.parseColor(customerConfig
				.getButtonTextColor()));
		buttonSendSMS.setOnTouchListener(this);

		drawableBack = new GradientDrawable();
		drawableBack.setCornerRadius(20);
		drawableBack.setColor(Color.parseColor(customerConfig
				.getButtonColorGradientOne()));
		buttonBack.setBackground(drawableBack);
		buttonBack.setTextColor(Color.parseColor(customerConfig
				.getButtonTextColor()));
		buttonBack.setOnTouchListener(this);

		if (customerConfig.getApplicationLanguage().equalsIgnoreCase("en")) {
			buttonSendSMS.setText(R.string.buttontext_send_en);
			buttonBack.setText(R.string.buttontext_previous_en);
		}

		// Writing questions from web to app structure.
		questionBank = new QuestionBank();
		questionBank = DataParser.questionParserWebToApp(getIntent()
				.getStringExtra(getString(R.string.questions_string)), ctx);

		// Always starts at the first question.
		currentQuestion = 0;

		if (getIntent().getBooleanExtra(
				getString(R.string.config_timer_reset), false)) {
			setTimer(true);
		}
		initDisplay();
		setDisplayBrightness();
		setWindowSize();
	}

	/**
	 * Function to handle the user interaction with the screen.
	 * 
	 * @param event
	 *            the MotionEvent from the screen
	 * @return the result of the superclass handling
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The timer is restarted only when the same intent extra that started it in onCreate is
		// true.
		if (getIntent().getBooleanExtra(
				getString(R.string.config_timer_reset), false)) {
			setTimer(false);
			setTimer(true);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Function to extend timer when user has inputted new characters to the
	 * edittext field
	 */
	@Override
	protected boolean extendTimer() {
		userInputedTextHasChanged = false;
		String number = edittextSendSMS.getText().toString().trim();

		// Only a change in the trimmed text counts. The field starts empty, matching the initial
		// empty phoneNumber, so nothing is extended until something is typed.
		if (!number.equalsIgnoreCase(phoneNumber)) {
			userInputedTextHasChanged = true;
			phoneNumber = number;
		}
		if (userInputedTextHasChanged) {
			// The timer is stopped and started again so the full timeout runs from this change.
			setTimer(false);
			setTimer(true);
		}

		return userInputedTextHasChanged;
	}

	/*
	 * 
	 * Functionality for the back button and the send SMS button with onClick
	 * events.
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_send_sms:
			// A valid entry is exactly 10 characters after trimming and only digits. matches()
			// must cover the whole untrimmed text, so "1234567890" passes while " 1234567890" or
			// "12345-7890" fails.
			if (edittextSendSMS.getText() != null
					&& edittextSendSMS.getText().toString().trim().length() == 10
					&& edittextSendSMS.getText().toString()
							.matches("[0-9]+")) {
				drawableSendSMS.setColor(Color.parseColor(customerConfig
						.getButtonColorFocused()));
				buttonSendSMS.setBackground(drawableSendSMS);
				String entry = edittextSendSMS.getText().toString().trim();
				// Spaces are replaced with plus signs and the result is encoded according to ISO-8859-1
				try {
					// After validation the entry holds only digits, so encoding returns it
					// unchanged, e.g. 1234567890 stays 1234567890.
					entry = URLEncoder.encode(entry.replace(" ", "++"),
							"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					// ISO-8859-1 is a charset every Java platform must support, so this branch is
					// not expected to run.
					entry = entry.replace(" ", "++");
				}

				// Stores the encoded phone number as the SMS answer.
				Dispatcher.SMS_ANSWER_STRING = entry;

				// The 50 ms delay lets the focused button colour be drawn before the activity
				// closes.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						exit();
						// RESULT_OK tells a sent number apart from the back button's 9999.
						setResult(RESULT_OK, getIntent());
						finish();
						overridePendingTransition(R.layout.animation_push_in,
								R.layout.animation_push_out);
					}
				}, 50);
			} else {
				if (customerConfig.getApplicationLanguage()
						.equalsIgnoreCase("en"))
					Toast.makeText(ctx,
							R.string.toast_error_message_faulty_phone_no_en,
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(ctx,
							R.string.toast_error_message_faulty_phone_no,
							Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button_back:

			drawableBack.setColor(Color.parseColor(customerConfig
					.getButtonColorFocused()));
			buttonBack.setBackground(drawableBack);

			// The back button has got its own exit handler.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					exit();
					// Special result code if user presses the back button.
					setResult(9999);
					exit();
					finish();
					overridePendingTransition(R.layout.animation_push_in,
							R.layout.animation_push_out);
				}
			}, 50);
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the tap to the button's own click handling, which calls onClick
		// once on release.
		return false;
	}
}
