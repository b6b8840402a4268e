/*
 * Collects four free-text answers for one question, typed on a CustomKeyboard, and passes them
 * back to the caller encoded into one string. onCreate styles the window and the submit button
 * from CustomerConfig, parses the questions from the intent and labels the four fields with the
 * current question's first four answers. While the form is open, touches restart the questionnaire
 * timer, and so does extendTimer, but only when the typed text has changed. onClick checks that
 * all four fields hold text, encodes them and finishes after a short delay.
 */
package com.dalrinex.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrinex.questions.QuestionBank;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Form screen with four text fields typed on a custom keyboard. On submit the answers are joined
 * into Dispatcher.FORM_ANSWER_STRING and result code FORM is returned.
 */
public class SurveyForm extends AbstractSurvey {

	private EditText formEditText1, formEditText2, formEditText3, formEditText4;
	private TextView formQuestion1, formQuestion2, formQuestion3, formQuestion4;
	private Button buttonSubmitAnswer, buttonChangeSettings, buttonUpdateApk;

	protected static String[] answers = new String[4];
	private boolean userInputedTextHasChanged;
	private String inputedString = "";

	private ImageView logo;

	GradientDrawable gradientDrawable, gradientDrawableFocus;

	CustomKeyboard mCustomKeyboard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_form);

		userInputedTextHasChanged = false;
		// Cleared on each start, so answers from an earlier form do not remain in the shared
		// static if this form is left without submitting.
		Dispatcher.FORM_ANSWER_STRING = "";
		mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview,
				R.layout.keyboard_layout);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = 1;
		getWindow().setAttributes(params);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		ctx = this;
		customerConfig = new CustomerConfig(this);

		answerState = (GridView) findViewById(R.id.gridview_process);

		buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		buttonChangeSettings.setOnLongClickListener(this);
		buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		buttonUpdateApk.setOnLongClickListener(this);

		// Sets the button gradient color for "not pressed" and "pressed" and
		// upper color border
		int colors[] = new int[] {
				Color.parseColor(customerConfig.getButtonColorGradientOne()),
				Color.parseColor(customerConfig.getButtonColorGradientTwo()) };
		gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradientDrawable.setCornerRadius(20);
		gradientDrawable.setStroke(3, Color.parseColor(customerConfig
				.getButtonColorGradientTwo()));

		// The pressed state uses the focused colour for both gradient stops, giving a flat fill
		// that is shown once a valid submit is made.
		int colorsPressed[] = new int[] {
				Color.parseColor(customerConfig.getButtonColorFocused()),
				Color.parseColor(customerConfig.getButtonColorFocused()) };

		gradientDrawableFocus = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				colorsPressed);
		gradientDrawableFocus.setCornerRadius(20);
		gradientDrawableFocus.setStroke(3, Color.parseColor(customerConfig
				.getButtonColorFocused()));

		buttonSubmitAnswer = (Button) findViewById(R.id.button_form_submit);
		buttonSubmitAnswer.setOnClickListener(this);

		buttonSubmitAnswer.setBackgroundDrawable(gradientDrawable);
		buttonSubmitAnswer.setTextColor(Color.parseColor(customerConfig
				.getButtonTextColor()));

		questionBank = new QuestionBank();
		questionBank = DataParser.questionParserWebToApp(getIntent()
				.getStringExtra(getString(R.string.questions_string)), ctx);
		languageSelected = getIntent().getIntExtra(
				getString(R.string.intent_language_selected), 5000);
		// The index defaults to 0 when the intent has none.
		currentQuestion = getIntent().getIntExtra(
				getString(R.string.intent_current_question), 0);

		updateQuestion();
		
		updateLogo();

		updateAnswerAlternative();

		// Starts the timer if the intent asks for a timer reset
		if (getIntent().getBooleanExtra(
				getString(R.string.config_timer_reset), false))
			setTimer(true);

	}
	

	/**
	 * Checks whether a downloaded logo exists and updates the image if already
	 * downloaded
	 */
	private void updateLogo() {
		logo = (ImageView) findViewById(R.id.imageview_formquestion_logo);

		// Falls back to the bundled logo when CustomerConfig reports no downloaded logo.
		if (customerConfig.isDownloadedCustomerLogo()) {
			Drawable backgroundDrawable = Drawable
					.createFromPath(customerConfig.getLogoFilepath());
			logo.setBackgroundDrawable(backgroundDrawable);
		} else {
			logo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.logotype_touchpoint));
		}

	}

	private void updateAnswerAlternative() {
		formQuestion1 = (TextView) findViewById(R.id.form_question1);
		// The current question must have at least four answers, one per field label; get(3) throws
		// IndexOutOfBoundsException on a shorter list.
		formQuestion1.setText(questionBank.getCurrentAnswers(currentQuestion)
				.get(0));
		formEditText1 = (EditText) findViewById(R.id.form_edittext1);
		mCustomKeyboard.registerEditText(R.id.form_edittext1);

		formQuestion2 = (TextView) findViewById(R.id.form_question2);
		formQuestion2.setText(questionBank.getCurrentAnswers(currentQuestion)
				.get(1));
		formEditText2 = (EditText) findViewById(R.id.form_edittext2);
		mCustomKeyboard.registerEditText(R.id.form_edittext2);

		formQuestion3 = (TextView) findViewById(R.id.form_question3);
		formQuestion3.setText(questionBank.getCurrentAnswers(currentQuestion)
				.get(2));
		formEditText3 = (EditText) findViewById(R.id.form_edittext3);
		mCustomKeyboard.registerEditText(R.id.form_edittext3);

		formQuestion4 = (TextView) findViewById(R.id.form_question4);
		formQuestion4.setText(questionBank.getCurrentAnswers(currentQuestion)
				.get(3));
		formEditText4 = (EditText) findViewById(R.id.form_edittext4);
		mCustomKeyboard.registerEditText(R.id.form_edittext4);

	}

	protected void updateQuestion() {
		init();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets each view handle its own touches.
		return false;
	}

	/**
	 * Overrides onTouch event to restart the questionnaire timer when the
	 * timer is enabled
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch restarts the timer, by stopping and then starting it, but only when the intent
		// enabled the timer.
		if (getIntent().getBooleanExtra(
				getString(R.string.config_timer_reset), false)) {
			setTimer(false);
			setTimer(true);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Restarts the timer only when the four trimmed fields, joined, differ from the text seen at
	 * the previous call, and returns whether they did. The comparison ignores case, so changing
	 * "Anna" to "anna" does not count. Text moved between fields can also go unnoticed: "ab" plus
	 * "c" and "a" plus "bc" both join to "abc".
	 */
	@Override
	protected boolean extendTimer() {
		userInputedTextHasChanged = false;
		String userInput = formEditText1.getText().toString().trim()
				+ formEditText2.getText().toString().trim()
				+ formEditText3.getText().toString().trim()
				+ formEditText4.getText().toString().trim();

			if (!userInput.equalsIgnoreCase(inputedString)) {
				userInputedTextHasChanged = true;
				inputedString = userInput;
			}

		if (userInputedTextHasChanged) {
			setTimer(false);
			setTimer(true);
			
		}

		return userInputedTextHasChanged;

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.button_form_submit) {

			// Every field must hold at least one non-space character; otherwise only a toast is
			// shown and the form stays open.
			if (formEditText1.getText() != null
					&& formEditText1.getText().toString().trim().length() > 0
					&& formEditText2.getText() != null
					&& formEditText2.getText().toString().trim().length() > 0
					&& formEditText3.getText() != null
					&& formEditText3.getText().toString().trim().length() > 0
					&& formEditText4.getText() != null
					&& formEditText4.getText().toString().trim().length() > 0) {

				// Switches the button to its pressed look before the delayed finish.
				buttonSubmitAnswer.setBackgroundDrawable(gradientDrawableFocus);

				String input1 = formEditText1.getText().toString().trim();
				String input2 = formEditText2.getText().toString().trim();
				String input3 = formEditText3.getText().toString().trim();
				String input4 = formEditText4.getText().toString().trim();
				String encoded1, encoded2, encoded3, encoded4;

				// Spaces become "++" before URL encoding, and the encoder then turns each '+' into
				// %2B, so "New York" is sent as New%2B%2BYork. If ISO-8859-1 is unsupported, the
				// raw text with "++" is used instead.
				try {
					encoded1 = URLEncoder.encode(input1.replace(" ", "++"),
							"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					encoded1 = input1.replace(" ", "++");
				}
				try {
					encoded2 = URLEncoder.encode(input2.replace(" ", "++"),
							"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					encoded2 = input2.replace(" ", "++");
				}
				try {
					encoded3 = URLEncoder.encode(input3.replace(" ", "++"),
							"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					encoded3 = input3.replace(" ", "++");
				}
				try {
					encoded4 = URLEncoder.encode(input4.replace(" ", "++"),
							"ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					encoded4 = input4.replace(" ", "++");
				}

				// Each answer is prefixed with $$$; for example, a, b, c and d give
				// $$$a$$$b$$$c$$$d. On the encoded path a '$' typed by the user becomes %24, so it
				// cannot be mistaken for a separator.
				Dispatcher.FORM_ANSWER_STRING = "$$$" + encoded1 + "$$$" + encoded2 + "$$$"
						+ encoded3 + "$$$" + encoded4;

				// Short delay before the answers are submitted
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						exit();
						// Result code FORM marks a submitted form. The answers travel in
						// Dispatcher.FORM_ANSWER_STRING, not in the intent.
						setResult(Dispatcher.FORM, getIntent());
						finish();
						overridePendingTransition(R.layout.animation_push_in,
								R.layout.animation_push_out);
					}
				}, 50);
			} else
				Toast.makeText(this,
						getString(R.string.toast_error_message_empty_edittext),
						Toast.LENGTH_LONG).show();
		}
	}

}
