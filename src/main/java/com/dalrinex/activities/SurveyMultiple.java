/*
 * Lists a question's answers and lets the user toggle any number of them. Each item tap flips one
 * entry in answersPressed and recounts the selection. It then rebuilds the static answers array of
 * chosen positions in ascending order and swaps in a new list adapter given that array. The submit
 * button closes the screen 50 ms after a tap, and only when the count is above zero. extendTimer
 * restarts the timer once for each tap recorded by onItemClick.
 */
package com.dalrinex.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
 * Screen for a question that allows several answers. The chosen positions are kept in the static
 * answers array. Submit finishes with result MULTIPLE_QUESTION, and only when at least one answer
 * is selected.
 */
public class SurveyMultiple extends AbstractSurvey {
	
	/**
	 * Positions of the selected answers in ascending order, rebuilt on every item tap; null until
	 * the first tap.
	 */
	public static int[] answers;
	/**
	 * Number of selected answers after the latest tap; submit does nothing while it is 0.
	 */
	private int countAnswersPressed = 0;
	/**
	 * One flag per answer, indexed by list position, sized by updateQuestion to the current
	 * question's answer count.
	 */
	private boolean[] answersPressed;
	private Button buttonSubmitAnswers,
                         buttonChangeSettings,
                         buttonUpdateApk;
	private CustomListAdapter customListAdapter;
	/**
	 * Set by onItemClick and cleared by extendTimer, so each tap extends the timer once.
	 */
	private boolean touchEvent = false;
    GradientDrawable gradientDrawable;
    GradientDrawable gradientDrawableFocus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_multiple);
	 
		this.ctx = this;
		this.customerConfig = new CustomerConfig(this);

		textviewQuestion = (TextViewAutoResize) findViewById(R.id.textview_question);
		// Must be found before updateQuestion, which sets the adapter on it.
		listAnswerAlternative  = (ListView) findViewById(R.id.listview_vertical);
		
		answerState = (GridView) findViewById(R.id.gridview_process);

		buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		buttonChangeSettings.setOnLongClickListener(this);
		buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		buttonUpdateApk.setOnLongClickListener(this);
	
		this.questionBank = new QuestionBank();
		this.questionBank = DataParser.questionParserWebToApp(
				getIntent().getStringExtra(getString(R.string.questions_string)),
				this.ctx);
		
		currentQuestion = getIntent().getIntExtra(getString(R.string.intent_current_question), 0);
		languageSelected = getIntent().getIntExtra(getString(R.string.intent_language_selected), 5000);
			
		this.updateQuestion();

		listAnswerAlternative.setOnItemClickListener(this);
		// onTouch returns false, so the list still handles the tap and calls onItemClick.
		listAnswerAlternative.setOnTouchListener(this);
		listAnswerAlternative.setClickable(true);
		listAnswerAlternative.addStatesFromChildren();
		
		// The normal submit background is a top-to-bottom gradient from colour one to colour two
		// with a 3 px border in colour two. The focused version below uses the focused colour for
		// both stops and the border, which makes it a solid fill.
		int[] customerColors = {
				Color.parseColor(customerConfig.getButtonColorGradientOne()),
				Color.parseColor(customerConfig.getButtonColorGradientTwo()),
                };
                
                gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                                        customerColors);
                gradientDrawable.setCornerRadius(20);
                gradientDrawable.setStroke(3, Color.parseColor(customerConfig.getButtonColorGradientTwo()));
        
                customerColors = new int[] {Color.parseColor(customerConfig.getButtonColorFocused()),
                		                    Color.parseColor(customerConfig.getButtonColorFocused())
                                           };
                
                gradientDrawableFocus = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                                             customerColors);
                gradientDrawableFocus.setCornerRadius(20);
                gradientDrawableFocus.setStroke(3, Color.parseColor(customerConfig.getButtonColorFocused()));
        
                buttonSubmitAnswers = (Button) findViewById(R.id.button_submit_answers);
                buttonSubmitAnswers.setOnClickListener(this);
                buttonSubmitAnswers.setBackgroundDrawable(gradientDrawable);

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
	
		// Java fills a new boolean array with false, so every answer starts unselected, and the
		// first adapter is given no selected positions.
		answersPressed = new boolean[questionBank.getAnswersQuantity(currentQuestion)];
		
		for(boolean ansPressed : answersPressed) {
			ansPressed = false;
		}
		
		customListAdapter = new CustomListAdapter(this, 
												  questionBank.getCurrentAnswers(currentQuestion), 
												  false,
												  new int[0],
												  screenSizeIsBig);
		listAnswerAlternative.setAdapter(customListAdapter);
		
	}

	/**
	 * Toggles the tapped position, then counts and collects all selected positions in two passes
	 * over the answers. Example with four answers and position 1 already selected: tapping 3 gives
	 * flags [F,T,F,T], count 2 and answers [1,3]. Tapping 1 again gives [F,F,F,T], count 1 and
	 * answers [3]. A position outside the answer count matches no index and toggles nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		touchEvent = true;
		countAnswersPressed = 0;
		
		for(int i=0; i<questionBank.getAnswersQuantity(currentQuestion);i++) {			
			if(i == position) {
		    		if(answersPressed[i] == false) {
		    			answersPressed[i] = true;
		    
		    		} else {
		    			answersPressed[i] = false;
		    		}
		    	}
		   
			if(answersPressed[i] == true) {
					countAnswersPressed++; 
			}
		}
		
		answers = new int[countAnswersPressed];
		
		int counter = 0;
		for(int i=0; i<questionBank.getAnswersQuantity(currentQuestion);i++) {			
			
			if(answersPressed[i] == true) {
				answers[counter] = i;
				counter++;
					
			}
		}
		
		// The list is given a new adapter built with the selected positions instead of having the
		// old one updated.
		customListAdapter.notifyDataSetInvalidated();
		customListAdapter = new CustomListAdapter(this, 
				  questionBank.getCurrentAnswers(currentQuestion), 
				  true,
				  answers,
				  screenSizeIsBig);
		listAnswerAlternative.setAdapter(customListAdapter);
		
	}

	@Override
	public void onClick(View v) {
		// A tap with nothing selected is ignored, and the screen stays open.
		if ((v.getId() == R.id.button_submit_answers) && (countAnswersPressed > 0)) {
		buttonSubmitAnswers.setBackgroundDrawable(gradientDrawableFocus);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				exit();
				// Result code MULTIPLE_QUESTION marks a multiple-choice result; the chosen answers
				// are read from the static answers array, not from the intent.
				setResult(Dispatcher.MULTIPLE_QUESTION, getIntent());
				finish();
				overridePendingTransition(R.layout.animation_push_in, R.layout.animation_push_out);
				}
			}, 50);
		}
		
	}
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Returns true once after each item tap and restarts the timer; later calls return false until
	 * the next tap.
	 */
	@Override
	protected boolean extendTimer() {
		if(touchEvent) {
			touchEvent = false;
			this.setTimer(false);
			this.setTimer(true);
			return true;
		} else {
			return false;
		}
	}
}
