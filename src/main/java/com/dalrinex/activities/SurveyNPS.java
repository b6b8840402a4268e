/*
 * Shows a 0 to 10 rating question as eleven buttons, all styled with one shared rounded drawable
 * in the customer colours. After the question set is parsed from the intent, the first answer's
 * leading digit decides whether the buttons are labelled from 10 down to 0 instead. The end labels
 * come from the first and eleventh answers when both are long enough. A tap paints the tapped
 * button in the focused colour and, 50 ms later, finishes with a result code equal to the button's
 * position.
 */
package com.dalrinex.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.dalrinex.questions.QuestionBank;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;
import com.dalrinex.util.TextViewAutoResize;

public class SurveyNPS extends AbstractSurvey {

	private Button nps0, nps1, nps2, nps3, nps4, nps5, nps6, 
				   nps7, nps8, nps9, nps10,
				   buttonChangeSettings,
				   buttonUpdateApk;

	private TextViewAutoResize textViewMin,
							   textViewMax;

	/**
	 * True when the buttons are labelled from 10 down to 0; set once in onCreate from the first
	 * answer.
	 */
	private boolean reversed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_nps);

		this.ctx = this;
		this.customerConfig = new CustomerConfig(this);

		textviewQuestion= (TextViewAutoResize) findViewById(R.id.textview_question);
		textViewMin		= (TextViewAutoResize) findViewById(R.id.textview_min);
		textViewMax		= (TextViewAutoResize) findViewById(R.id.textview_max);
		
		answerState = (GridView) findViewById(R.id.gridview_process);

		buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		buttonChangeSettings.setOnLongClickListener(this);
		buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		buttonUpdateApk.setOnLongClickListener(this);

		nps0  = (Button) findViewById(R.id.button_nps_0);
		nps1  = (Button) findViewById(R.id.button_nps_1);
		nps2  = (Button) findViewById(R.id.button_nps_2);
		nps3  = (Button) findViewById(R.id.button_nps_3);
		nps4  = (Button) findViewById(R.id.button_nps_4);
		nps5  = (Button) findViewById(R.id.button_nps_5);
		nps6  = (Button) findViewById(R.id.button_nps_6);
		nps7  = (Button) findViewById(R.id.button_nps_7);
		nps8  = (Button) findViewById(R.id.button_nps_8);
		nps9  = (Button) findViewById(R.id.button_nps_9);
		nps10 = (Button) findViewById(R.id.button_nps_10);
		
		nps0.setOnClickListener(this);
		nps1.setOnClickListener(this);
		nps2.setOnClickListener(this);
		nps3.setOnClickListener(this);
		nps4.setOnClickListener(this);
		nps5.setOnClickListener(this);
		nps6.setOnClickListener(this);
		nps7.setOnClickListener(this);
		nps8.setOnClickListener(this);
		nps9.setOnClickListener(this);
		nps10.setOnClickListener(this);
		nps0.setOnTouchListener(this);
		nps1.setOnTouchListener(this);
		nps2.setOnTouchListener(this);
		nps3.setOnTouchListener(this);
		nps4.setOnTouchListener(this);
		nps5.setOnTouchListener(this);
		nps6.setOnTouchListener(this);
		nps7.setOnTouchListener(this);
		nps8.setOnTouchListener(this);
		nps9.setOnTouchListener(this);
		nps10.setOnTouchListener(this);
		
		// One drawable instance is shared as the background of all eleven buttons; onClick gives
		// only the tapped button a new one, so the others keep this look.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(80);
		drawable.setColor(Color.parseColor(customerConfig.getButtonColorGradientOne()));	
		
		nps0.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		nps1.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		nps2.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		nps3.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		nps4.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		nps5.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		nps6.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		nps7.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		nps8.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		nps9.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		nps10.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));

		nps0.setBackground(drawable);
		nps1.setBackground(drawable);
		nps2.setBackground(drawable);
		nps3.setBackground(drawable);
		nps4.setBackground(drawable);
		nps5.setBackground(drawable);
		nps6.setBackground(drawable);
		nps7.setBackground(drawable);
		nps8.setBackground(drawable);
		nps9.setBackground(drawable);
		nps10.setBackground(drawable);
		
		this.questionBank = new QuestionBank();
		this.questionBank = DataParser.questionParserWebToApp(
				getIntent().getStringExtra(getString(R.string.questions_string)),
				this.ctx);

		currentQuestion = getIntent().getIntExtra(getString(R.string.intent_current_question), 0);
		languageSelected = getIntent().getIntExtra(getString(R.string.intent_language_selected), 5000);
		
		this.updateQuestion();

		// Reads only the first character of answer 0: "0 - ..." gives 0 and keeps the order, while
		// "10 - ..." gives 1 and reverses it. A first character that is not a digit makes parseInt
		// throw NumberFormatException.
		if(Integer.parseInt(questionBank.getCurrentAnswers(currentQuestion).get(0).substring(0, 1)) != 0) {
			reversed = true;

			// Only the labels change; each button keeps its position-based result in onClick.
			nps0.setText("10");
			nps1.setText("9");
			nps2.setText("8");
			nps3.setText("7");
			nps4.setText("6");
			nps5.setText("5");
			nps6.setText("4");
			nps7.setText("3");
			nps8.setText("2");
			nps9.setText("1");
			nps10.setText("0");
			
		}

		// The question needs at least eleven answers here, since index 10 is read. When both end
		// answers are over five characters, the text from index 4 on, trimmed, becomes the end
		// label. "0 - Not likely" gives "Not likely", and "10 - Very likely" gives "Very likely",
		// with the trim removing the space left after the two-digit number.
		if(questionBank.getCurrentAnswers(currentQuestion).get(0).length() > 5 && 
		   questionBank.getCurrentAnswers(currentQuestion).get(10).length() > 5 ) {

			textViewMin.setText(questionBank.getCurrentAnswers(currentQuestion).get(0).
								substring(4, questionBank.getCurrentAnswers(currentQuestion).get(0).length()).trim());
			textViewMax.setText(questionBank.getCurrentAnswers(currentQuestion).get(10).
								substring(4, questionBank.getCurrentAnswers(currentQuestion).get(10).length()).trim());
		} else {
			// With short end answers and reversed labels, the two resource labels are swapped, so
			// the min view shows the max text; without reversal both views keep their layout text.
			if(reversed) {
				textViewMin.setText(getString(R.string.buttontext_nps_max_sv));
				textViewMax.setText(getString(R.string.buttontext_nps_min_sv));
			}
		}

        // The timer starts only when the intent's timer-reset flag is true.
        if( getIntent().getBooleanExtra(getString(R.string.config_timer_reset), false) )
            this.setTimer(true);
	}

	protected void updateQuestion() {
		this.init();
		
		if(questionBank.showQuestionHeader(currentQuestion) == 1)
			this.setQuestionHeader();
		else
			textviewQuestion.invalidate();
		
	}

	/**
	 * The result is the tapped button's position, not its label: with reversed labels, nps0 shows
	 * "10" but still returns 0. An id not listed leaves result at 0. Result 0 has the same value
	 * as Activity.RESULT_CANCELED, so the caller receives that code for position 0.
	 */
	@Override
	public void onClick(View v) {
		int result = 0;
		// A new drawable is made on each tap, so changing its colour cannot affect the shared
		// background of the other buttons.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(80);
		drawable.setColor(Color.parseColor(customerConfig.getButtonColorFocused()));

		switch (v.getId()) {
		case R.id.button_nps_0:
			nps0.setBackground(drawable);
			break;
		case R.id.button_nps_1:
			nps1.setBackground(drawable);
			result = 1;
			break;
		case R.id.button_nps_2:
			nps2.setBackground(drawable);
			result = 2;
			break;
		case R.id.button_nps_3:
			nps3.setBackground(drawable);
			result = 3;
			break;
		case R.id.button_nps_4:
			nps4.setBackground(drawable);
			result = 4;
			break;
		case R.id.button_nps_5:
			nps5.setBackground(drawable);
			result = 5;
			break;
		case R.id.button_nps_6:
			nps6.setBackground(drawable);
			result = 6;
			break;
		case R.id.button_nps_7:
			nps7.setBackground(drawable);
			result = 7;
			break;
		case R.id.button_nps_8:
			nps8.setBackground(drawable);
			result = 8;
			break;
		case R.id.button_nps_9:
			nps9.setBackground(drawable);
			result = 9;
			break;
		case R.id.button_nps_10:
			nps10.setBackground(drawable);
			result = 10;
			break;
		default:
		}
		final int npsValueSelected = result;
		
		// The 50 ms delay lets the focused background be drawn before finish; exit() runs before
		// the result is set, and the result carries the intent the screen was started with.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				exit();
				Intent i = getIntent();
				
				setResult(npsValueSelected, i);
				finish();
				overridePendingTransition(R.layout.animation_push_in, R.layout.animation_push_out);
				}
			}, 50);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the tap to the button's own click handling, which calls onClick
		// once on release.
		return false;
	}
}
