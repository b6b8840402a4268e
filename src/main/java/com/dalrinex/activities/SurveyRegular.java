package com.dalrinex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrinex.questions.QuestionBank;
import com.dalrinex.survey.util.CustomListAdapter;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;
import com.dalrinex.util.TextViewAutoResize;

/**
 * This class contains all things specific for the regular survey design, such
 * as the transition between questions and the highlighting of the chosen
 * answer.
 */
public class SurveyRegular extends AbstractSurvey {
	//Declaring local info
	private CustomListAdapter customListAdapter;
	private Button buttonChangeSettings, buttonUpdateApk;

	/**
	 * This runs first time the class is switched to. Initializes layout and
	 * ties handlers to components. Other stuff initialized:
	 * <ul>
	 * <li>Calls dataParser that parses the question string and displays
	 * the current question
	 * </ul>
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_regular);

		ctx = this;
		customerConfig = new CustomerConfig(this);
		// Initializing the layout components
		textviewQuestion = (TextViewAutoResize) findViewById(R.id.textview_question);

		listAnswerAlternative = (ListView) findViewById(R.id.listview_vertical);

		answerState = (GridView) findViewById(R.id.gridview_process);

		buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		buttonChangeSettings.setOnLongClickListener(this);
		buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		buttonUpdateApk.setOnLongClickListener(this);

		// Writing questions from web to app structure.
		questionBank = new QuestionBank();
		questionBank = DataParser.questionParserWebToApp(getIntent()
				.getStringExtra(getString(R.string.questions_string)), ctx);

		// Gives the ability to continue the question flow.
		currentQuestion = getIntent().getIntExtra(
				getString(R.string.intent_current_question), 0);

		// Defaults to 5000 when the caller supplies no language.
		languageSelected = getIntent().getIntExtra(
				getString(R.string.intent_language_selected), 5000);

		// Runs the first question
		updateQuestion();

		// Instances so that it's possible to click in the list.
		listAnswerAlternative.setOnItemClickListener(this);
		listAnswerAlternative.setOnTouchListener(this);
		listAnswerAlternative.setClickable(true);
		listAnswerAlternative.addStatesFromChildren();
		
		if (getIntent().getBooleanExtra(
				getString(R.string.config_timer_reset), false)) {
			setTimer(true);
		}
	}

	/**
	 * Initializing customAnswerList adapter to handle the answer alternatives
	 * and setting question. This method is called when loading new questions.
	 */
	protected void updateQuestion() {
		init();

		// Shows the heading question or not.
		if (questionBank.showQuestionHeader(currentQuestion) == 1)
			setQuestionHeader();
		else
			textviewQuestion.invalidate();

		// The initial adapter has the highlight flag off and an empty index array, so no
		// alternative is marked until onItemClick replaces it.
		customListAdapter = new CustomListAdapter(this,
				questionBank.getCurrentAnswers(currentQuestion), false,
				new int[] {}, screenSizeIsBig);
		listAnswerAlternative.setAdapter(customListAdapter);
	}

	/*
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.
	 * widget.AdapterView, android.view.View, int, long) Logic for what to
	 * happen on item un-focus. A delay is added to show on-focus event.
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v, final int position,
			long id) {
		if (!customListAdapter.isButtonPressed()) {
			// The highlight adapter takes an array of row indexes, so a single selection is passed
			// as a one-element array, e.g. {2} for the third row.
			int[] selectedPositions = { position };
			customListAdapter.notifyDataSetInvalidated();
			customListAdapter = new CustomListAdapter(this,
					questionBank.getCurrentAnswers(currentQuestion), true,
					selectedPositions, screenSizeIsBig);
			listAnswerAlternative.setAdapter(customListAdapter);
		}
		// The 50 ms delay lets the highlighted row be drawn before the activity finishes.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				exit();
				Intent intent = getIntent();
				// The chosen row index becomes the result code: 0 for the first alternative, 1 for
				// the second, and so on. Index 0 has the same value as Activity.RESULT_CANCELED.
				setResult(position, intent);
				finish();
				overridePendingTransition(R.layout.animation_push_in,
						R.layout.animation_push_out);
			}
		}, 50);
	}

	/*
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves scrolling and item clicks to the list itself, which calls
		// onItemClick once for a tap on a row.
		return false;
	}
}
