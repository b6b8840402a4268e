package com.dalrinex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dalrinex.questions.QuestionBank;
import com.dalrinex.survey.util.CustomImageAdapter;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;
import com.dalrinex.util.TextViewAutoResize;

/**
 * The SurveySmileyFour class is called whenever a Smiley survey with four
 * smileys is requested.
 */
public class SurveySmileyFour extends AbstractSurvey {
	// Declaring local info
	private GridView gridViewSmileys;
	private CustomImageAdapter imageAdapterSmileys;
	protected boolean active = true;
	/**
	 * Holds the drawable ids for the four grid cells, from index 0 happy to 3 sad.
	 */
	private Integer[] smileys = new Integer[4];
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
		// initializing main activity
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_smiley_four);

		ctx = this;

		// Changing screensettings adding protectedlayers to the screen.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = 1f;
		getWindow().setAttributes(lp);

		// These flags let the survey show over the lock screen and keep the display on.
		// FORCE_NOT_FULLSCREEN is cleared below so it cannot override FLAG_FULLSCREEN.
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
						| android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(
				android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		customerConfig = new CustomerConfig(this);
		// Initializing the layout components
		textviewQuestion = (TextViewAutoResize) findViewById(R.id.textview_question);

		gridViewSmileys = (GridView) findViewById(R.id.gridview_smiley);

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

		setSmileyQuestion();

		if (getIntent().getBooleanExtra(
				getString(R.string.config_timer_reset), false)) {
			setTimer(true);
		}
	}

	/**
	 * This method uses the 4 smileys defined in the setSmileys method to
	 * display the current question.
	 */
	private void setSmileyQuestion() {
		init();

		// Shows the header question or not.
		if (questionBank.showQuestionHeader(currentQuestion) == 1)
			setQuestionHeader();
		else
			textviewQuestion.invalidate();

		imageAdapterSmileys = new CustomImageAdapter(this,
				setSmileys(true, 0), screenSizeIsBig, 4);
		gridViewSmileys.setAdapter(imageAdapterSmileys);
		gridViewSmileys.setOnItemClickListener(this);
		gridViewSmileys.setOnTouchListener(this);
	}

	/**
	 * Sets the smileys.
	 * 
	 * @param start
	 *            true if no smiley is selected, false if one of the four
	 *            smileys are selected.
	 * @param pressed
	 *            the pressed button. ONLY used when start = false. 0 = happy, 1 = semi happy,
	 *            2 = semi sad and 3 = sad.
	 * @return the smiley drawable ids
	 */
	private Integer[] setSmileys(Boolean start, int pressed) {
		if (start) {
			// The same array instance is filled and returned each time, so the pressed state
			// checked in onItemClick lives in this field.
			smileys[0] = R.drawable.smiley_happy_1;
			smileys[1] = R.drawable.smiley_semi_happy_1;
			smileys[2] = R.drawable.smiley_semi_sad_1;
			smileys[3] = R.drawable.smiley_sad_1;
		} else {
			// Only the pressed slot is swapped, and the other three keep the drawables from the
			// start call. A value outside 0 to 3 leaves the array unchanged.
			if (pressed == 0)
				smileys[0] = R.drawable.smiley_happy_2;
			if (pressed == 1)
				smileys[1] = R.drawable.smiley_semi_happy_2;
			if (pressed == 2)
				smileys[2] = R.drawable.smiley_semi_sad_2;
			if (pressed == 3)
				smileys[3] = R.drawable.smiley_sad_2;

		}
		return smileys;
	}

	/*
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 * android.view.View, int, long) Logic for what to happen on item
	 * un-focus.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position,
			long id) {
		// Any pressed drawable means a choice has already been made. Later clicks, including
		// repeated touch events from one press, are ignored, so only one delayed finish is posted.
		if (!(smileys[0] == R.drawable.smiley_happy_2
				|| smileys[1] == R.drawable.smiley_semi_happy_2 || smileys[2] == R.drawable.smiley_semi_sad_2 || smileys[3] == R.drawable.smiley_sad_2)) {
			imageAdapterSmileys.notifyDataSetInvalidated();
			imageAdapterSmileys = new CustomImageAdapter(SurveySmileyFour.this,
					setSmileys(false, position), screenSizeIsBig, 4);
			gridViewSmileys.setAdapter(imageAdapterSmileys);
			// The 50 ms delay lets the pressed smiley be drawn before the activity finishes.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					exit();
					Intent intent = getIntent();
					// The smiley index becomes the result code: 0 happy, 1 semi happy, 2 semi sad,
					// 3 sad. 0 has the same value as Activity.RESULT_CANCELED.
					setResult(position, intent);
					finish();
					overridePendingTransition(R.layout.animation_push_in,
							R.layout.animation_push_out);
				}
			}, 50);
		}
	}

	/*
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 * (non-Javadoc) Marks the activity as no longer active on touch down.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			active = false;
		// Always returns true without calling super, so every touch reaching the activity counts
		// as consumed.
		return true;
	}

	/*
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 * Logic for what to happen on item focus.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Finds the item that's been pressed.
		float focusX = event.getX();
		float focusY = event.getY();
		int position = gridViewSmileys.pointToPosition(
				(int) focusX, (int) focusY);
		// -1 means the point is not over any smiley, e.g. between cells, and such touches are
		// ignored.
		if (position != GridView.INVALID_POSITION)
			onItemClick(null, v, position, 0);
		
		// Returning true consumes the touch, so the grid's own click handling does not run and
		// selection comes only through this method.
		return true;
	}
}
