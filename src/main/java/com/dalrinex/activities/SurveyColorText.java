/*
 * Shows one question with its answers as a vertical coloured list and returns the tapped answer's
 * position as the activity result. onCreate reads the questions string, the current question index
 * and the language from the intent, parses the questions with DataParser and builds the list
 * through updateQuestion. A tap redraws the list with the chosen item marked and then closes the
 * screen 50 ms later.
 */
package com.dalrinex.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrinex.questions.QuestionBank;
import com.dalrinex.survey.util.CustomListFiveColorsAdapter;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;
import com.dalrinex.util.TextViewAutoResize;

public class SurveyColorText extends AbstractSurvey {

	private Button buttonChangeSettings;
	private Button buttonUpdateApk;
	private CustomListFiveColorsAdapter customListFiveColorsAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_colortext);

		ctx = this;

		customerConfig = new CustomerConfig(this);

		textviewQuestion = (TextViewAutoResize) findViewById(R.id.textview_question);
		listAnswerAlternative = (ListView) findViewById(R.id.listview_vertical);
		answerState = (GridView) findViewById(R.id.gridview_process);

		buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		buttonChangeSettings.setOnLongClickListener(this);
		buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		buttonUpdateApk.setOnLongClickListener(this);
		
		questionBank = new QuestionBank();
		questionBank = DataParser.questionParserWebToApp(getIntent()
				.getStringExtra(getString(R.string.questions_string)), ctx);
		// The default of 0 selects the first question when the intent carries no index.
		currentQuestion = getIntent().getIntExtra(
				getString(R.string.intent_current_question), 0);
		languageSelected = getIntent().getIntExtra(
				getString(R.string.intent_language_selected), 5000);

		updateQuestion();
		
		listAnswerAlternative.setOnItemClickListener(this);
		listAnswerAlternative.setOnTouchListener(this);
		listAnswerAlternative.setClickable(true);
		listAnswerAlternative.addStatesFromChildren();
		// The questionnaire timer starts only when the intent asks for a timer reset.
		if (getIntent().getBooleanExtra(
				getString(R.string.config_timer_reset), false))
			setTimer(true);

	}
	
	protected void updateQuestion() {
		init();
		
		// A header flag of 1 shows the question text through setQuestionHeader; any other value
		// leaves the text view's content as it is and only redraws it.
		if (questionBank.showQuestionHeader(currentQuestion) == 1)
			setQuestionHeader();
		else
			textviewQuestion.invalidate();

		customListFiveColorsAdapter = new CustomListFiveColorsAdapter(this, questionBank.getCurrentAnswers(currentQuestion), false, 0);

		listAnswerAlternative.setAdapter(customListFiveColorsAdapter);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
			
		// The list is rebuilt with this position marked only while no press is shown. Later taps
		// skip the rebuild but still schedule the delayed exit below.
		if (!customListFiveColorsAdapter.isButtonPressed()) {
		
		customListFiveColorsAdapter.notifyDataSetInvalidated();
		customListFiveColorsAdapter = new CustomListFiveColorsAdapter(this, questionBank.getCurrentAnswers(currentQuestion), true, position);
		listAnswerAlternative.setAdapter(customListFiveColorsAdapter);
		}
		
		// Delay for 50 ms to enable color change of the button prior to
		// answer submission
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				exit();
				// The zero-based position of the answer is the result code; for example, a tap on
				// the third item returns 2.
				setResult(position, getIntent());
				finish();
				overridePendingTransition(R.layout.animation_push_in,
						R.layout.animation_push_out);
			}
		}, 50);

	}


	/**
	 * Returning false leaves scrolling and item clicks to the list itself, which calls
	 * onItemClick once for a tap on an item.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}



}
