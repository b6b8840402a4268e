/*
 * Shows one text question with an answer field that is built in code, hooked to the custom
 * keyboard and centred in the layout, with the submit button placed below it. onCreate parses the
 * question set from the intent, reads the current question index and fills the header and info
 * text. It then adds the field and positions the button against the field's id. When the intent's
 * timer-reset flag is set, touches on the activity restart the timer, and extendTimer restarts it
 * whenever the trimmed answer has changed. Submitting trims the text and either stores it
 * URL-encoded after a 50 ms delay or finishes at once without an answer.
 */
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
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dalrinex.questions.QuestionBank;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;
import com.dalrinex.util.TextViewAutoResize;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Screen for one free-text question, typed on the custom keyboard. A non-blank answer is stored
 * encoded in Dispatcher.FREETEXT_ANSWER_STRING and the screen finishes with RESULT_OK. Blank input
 * finishes with result IGNORE_ANSWER.
 */
public class SurveyFreeText extends AbstractSurvey {

	private RelativeLayout mainLayout;
	private TextViewAutoResize textviewQuestionInfo;
	private Button buttonSubmitAnswer, buttonChangeSettings, buttonUpdateApk;
	private GradientDrawable drawable;
	private GradientDrawable drawableFocused;
	private EditText edittextFreetext;
	CustomKeyboard mCustomKeyboard;

	/**
	 * Trimmed text as last seen by extendTimer, compared ignoring case on the next call; it starts
	 * empty, so the first non-blank input counts as a change.
	 */
	private String inputedString = "";
	private boolean userInputedTextHasChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_freetext);

		mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview,
				R.layout.keyboard_layout);

		// screenBrightness 1F is full brightness for this window only; with the flags below, the
		// screen shows over the lock screen, dismisses a non-secure keyguard, hides the status bar
		// and stays on.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = 1F;
		getWindow().setAttributes(lp);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		this.ctx = this;
		this.customerConfig = new CustomerConfig(this);

		mainLayout = (RelativeLayout) findViewById(R.id.layout_background);

		textviewQuestion = (TextViewAutoResize) findViewById(R.id.textview_question);
		textviewQuestionInfo = (TextViewAutoResize) findViewById(R.id.textview_question_info);

		answerState = (GridView) findViewById(R.id.gridview_process);

		buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		buttonChangeSettings.setOnLongClickListener(this);
		buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		buttonUpdateApk.setOnLongClickListener(this);

		buttonSubmitAnswer = (Button) findViewById(R.id.button_freetext_submit);
		buttonSubmitAnswer.setOnClickListener(this);

		RelativeLayout.LayoutParams rlp;

		drawable = new GradientDrawable();
		drawable.setCornerRadius(20);
		drawable.setColor(Color.parseColor(customerConfig
				.getButtonColorGradientOne()));
		buttonSubmitAnswer.setBackground(drawable);
		buttonSubmitAnswer.setTextColor(Color.parseColor(customerConfig
				.getButtonTextColor()));

		this.questionBank = new QuestionBank();
		// The question set arrives in the intent as a string and is parsed here; currentQuestion
		// then indexes into it, and it is 0 when the extra is missing.
		this.questionBank = DataParser.questionParserWebToApp(getIntent()
				.getStringExtra(getString(R.string.questions_string)), this.ctx);

		languageSelected = getIntent().getIntExtra(
				getString(R.string.intent_language_selected),
				5000);
		currentQuestion = getIntent().getIntExtra(
				getString(R.string.intent_current_question), 0);

		this.updateQuestion();

		// Both calls read the current question, so they must follow the point where
		// currentQuestion is set above.
		setScandicInfo();

		// Must run before the rule below, because it gives the new field id 123456789, which is
		// the anchor the submit button is placed BELOW.
		setEditTextHeight();

		rlp = (RelativeLayout.LayoutParams) buttonSubmitAnswer
				.getLayoutParams();

		// Sizes are whole percents of the screen, with the integer division done first:
		// deviceHeight 1285 gives (1285 / 100) * 4 = 12 * 4 = 48 px of top margin, and deviceWidth
		// 800 gives 8 * 5 = 40 px of right margin.
		rlp.setMargins(0, (deviceHeight / 100) * 4, (deviceWidth / 100) * 5, 0);
		rlp.addRule(RelativeLayout.BELOW, 123456789);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		buttonSubmitAnswer.setOnTouchListener(this);
		buttonSubmitAnswer.setLayoutParams(rlp);

		// The timer is started only when the intent's timer-reset flag is true; onTouchEvent
		// checks the same flag before restarting it.
		if (getIntent().getBooleanExtra(
				getString(R.string.config_timer_reset), false)) {

			this.setTimer(true);
		}
	}

	/**
	 * Creates the answer field in code, 95% of the screen wide and 8% high for questions of type
	 * "freetext", otherwise 16% high. With deviceWidth 1080 and deviceHeight 1920 that is 950 by
	 * 152 px, or 950 by 304 px. The field is centred in mainLayout and handed to the custom
	 * keyboard by id, so setId has to come before registerEditText.
	 */
	private void setEditTextHeight() {

		edittextFreetext = new EditText(this);

		RelativeLayout.LayoutParams rlp;

		if (questionBank.getQuestionType(currentQuestion).contentEquals(
				"freetext")) {

			rlp = new RelativeLayout.LayoutParams((deviceWidth / 100) * 95,
					(deviceHeight / 100) * 8);
		} else {

			rlp = new RelativeLayout.LayoutParams((deviceWidth / 100) * 95,
					(deviceHeight / 100) * 16);
		}

		// -1 is RelativeLayout.TRUE, the value a verb such as CENTER_IN_PARENT expects.
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		edittextFreetext.setTextSize(35);
		edittextFreetext.setId(123456789);
		mainLayout.addView(edittextFreetext, rlp);

		mCustomKeyboard.registerEditText(edittextFreetext.getId());
	}

	protected void updateQuestion() {
		this.init();

		if (questionBank.showQuestionHeader(currentQuestion) == 1)
			this.setQuestionHeader();
		else
			textviewQuestion.invalidate();
	}

	/**
	 * Puts the part of the question title between the start-tag and end-tag resource strings into
	 * the info view, with the begin index 7 characters past where the start tag begins. A title
	 * without the start tag leaves the view unchanged. A start tag with no end tag gives indexOf
	 * -1, and substring then throws.
	 */
	private void setScandicInfo() {
		String questionInfo = questionBank.getQuestionTitel(currentQuestion);
		int questionInfoBeginIndex;
		int questionInfoEndIndex;

		if (questionInfo.contains(getString(R.string.scandic_start_tag))) {
			questionInfoBeginIndex = questionInfo
					.indexOf(getString(R.string.scandic_start_tag))
					+ 7;
			questionInfoEndIndex = questionInfo
					.indexOf(getString(R.string.scandic_end_tag));
			textviewQuestionInfo.setText(questionInfo.substring(
					questionInfoBeginIndex, questionInfoEndIndex));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getIntent().getBooleanExtra(
				getString(R.string.config_timer_reset), false)) {
			this.setTimer(false);
			this.setTimer(true);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Returns true, and restarts the timer, only when the trimmed text differs from the last text
	 * seen, ignoring case: "Hello" followed by "hello " counts as unchanged, and "Hello" followed
	 * by "Help" counts as changed.
	 */
	@Override
	protected boolean extendTimer() {
		userInputedTextHasChanged = false;

		String userInput = edittextFreetext.getText().toString().trim();

		if (!userInput.equalsIgnoreCase(inputedString)) {
			userInputedTextHasChanged = true;
			inputedString = userInput;
		}

		if (userInputedTextHasChanged) {
			this.setTimer(false);
			this.setTimer(true);
		}

		return userInputedTextHasChanged;
	}

	@Override
	public void onClick(View v) {
		// The focused colour is set on the shared drawable first, so it is applied on both the
		// non-blank and the blank path.
		if (v.getId() == R.id.button_freetext_submit) {
			drawable.setColor(Color.parseColor(customerConfig
					.getButtonColorFocused()));
			buttonSubmitAnswer.setBackground(drawable);

			if (edittextFreetext.getText() != null
					&& edittextFreetext.getText().toString().trim().length() > 0) {

				String userInput = edittextFreetext.getText().toString()
						.trim();
				String encodedString;
				// URLEncoder then escapes each '+' as well, so "a b" becomes "a++b" and then
				// "a%2B%2Bb". ISO-8859-1 is a charset every Java platform must support, so the
				// catch branch, which stores the unencoded "++" text, is not expected to run.
				try {
					// spaces are sent as "++" before encoding
					encodedString = URLEncoder.encode(
							userInput.replace(" ", "++"), "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					encodedString = userInput.replace(" ", "++");
				}

				// The answer goes into a static field on Dispatcher, not into the result intent,
				// which is passed back as it was received.
				Dispatcher.FREETEXT_ANSWER_STRING = encodedString;

				// The 50 ms delay lets the focused background be drawn before the screen closes;
				// inside, exit() runs before setResult and finish.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						exit();
						setResult(RESULT_OK, getIntent());
						finish();
						overridePendingTransition(
								R.layout.animation_push_in,
								R.layout.animation_push_out);
					}
				}, 50);

			} else if (edittextFreetext.getText() != null
					&& edittextFreetext.getText().toString().trim().length() == 0) {

				// Input made only of spaces is empty after trim, so it also ends here with result
				// IGNORE_ANSWER and no answer stored.
				setResult(Dispatcher.IGNORE_ANSWER);
				// Unlike the non-blank path, this finishes at once, with no delay and no intent
				// attached to the result.
				finish();
				overridePendingTransition(R.layout.animation_push_in,
						R.layout.animation_push_out);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the tap to the button's own click handling, which calls onClick
		// once on release.
		return false;
	}
}
