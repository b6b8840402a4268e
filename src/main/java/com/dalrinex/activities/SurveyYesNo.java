package com.dalrinex.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.dalrinex.questions.QuestionBank;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;
import com.dalrinex.util.TextViewAutoResize;

public class SurveyYesNo extends AbstractSurvey {

	//UI elements
	private Button buttonChangeSettings;
	private Button buttonYes;
	private Button buttonNo;
	private Button buttonUpdateApk;
	
	//used for quitting timer as soon as button is touched
	protected boolean active = true;
	
	//Helper variables
	private int position = 0;
	private boolean buttonIsPressed = false;
	int longestAnswerLength;

	//called first time when activity is being created
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		//call overriden method of parent
		super.onCreate(savedInstanceState);
		
		//set layout to use
		setContentView(R.layout.survey_yesno);
		
		//set context
        ctx = this;
        
		//add some flags to make sure screen stays bright and we have no status bar
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		//get customer details of application
		customerConfig = new CustomerConfig(ctx);
		
		//set up views from xml
		this.textviewQuestion = (TextViewAutoResize) findViewById(R.id.textview_question);
		this.answerState = (GridView) findViewById(R.id.gridview_process);
		this.buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		this.buttonChangeSettings.setOnLongClickListener(this);
		this.buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		this.buttonUpdateApk.setOnLongClickListener(this);
		this.buttonYes = (Button) findViewById(R.id.button_yesbutton);
		this.buttonYes.setOnClickListener(this);
		this.buttonYes.setOnTouchListener(this);
		this.buttonNo = (Button) findViewById(R.id.button_nobutton);
		this.buttonNo.setOnClickListener(this);
		this.buttonNo.setOnTouchListener(this);
		
		//for storing specific questions, answers and methods defined by question type
		this.questionBank = new QuestionBank();
		
		//get question data from previous activity
		this.questionBank = DataParser.questionParserWebToApp(getIntent().getStringExtra(getString(R.string.questions_string)), ctx);
		
		//get current question id from previous activity
		this.currentQuestion = getIntent().getIntExtra(getString(R.string.intent_current_question), 0);
		
		//get current language id from previous activity
		this.languageSelected = getIntent().getIntExtra(getString(R.string.intent_language_selected), 5000);
		
		//setup and run a question
		setYesNoQuestion();
		
		//start the timer if requested by previous activity
		if (getIntent().getBooleanExtra(getString(R.string.config_timer_reset), false) ) {
			setTimer(true);
		}
	}
	
	private void setYesNoQuestion() {
		
		//execute some things on view created for each activity
		init();
		
		//show optional question header
		if (questionBank.showQuestionHeader(currentQuestion) == 1) {
			setQuestionHeader();
		} else {
			this.textviewQuestion.invalidate();
		}
		
		//set text color to specific color as defined in config.xml
		this.buttonYes.setText(this.questionBank.getCurrentAnswers(currentQuestion).get(0));
		this.buttonYes.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		
		this.buttonNo.setText(this.questionBank.getCurrentAnswers(currentQuestion).get(1));
		this.buttonNo.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
        
        if ( (this.questionBank.getCurrentAnswers(currentQuestion).get(0)).length() >= (this.questionBank.getCurrentAnswers(currentQuestion).get(1).length()) ) {
        	longestAnswerLength = (this.questionBank.getCurrentAnswers(currentQuestion).get(0)).length();
        } else {
        	longestAnswerLength = (this.questionBank.getCurrentAnswers(currentQuestion).get(1)).length();
        }
        
        float computedSizeInPixels;
        
        if (longestAnswerLength < 4) {
        	computedSizeInPixels  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        } else if (longestAnswerLength < 5) {
        	computedSizeInPixels  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
        } else if (longestAnswerLength < 6) {
        	computedSizeInPixels  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        } else if (longestAnswerLength < 7) {
        	computedSizeInPixels  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        } else {
        	computedSizeInPixels  = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        }
       
        this.buttonYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, computedSizeInPixels);
        this.buttonNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, computedSizeInPixels);
		
		//set gradient color to specific colors
		int[] colors = {Color.parseColor(customerConfig.getButtonColorGradientOne()), Color.parseColor(customerConfig.getButtonColorGradientTwo())};
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	    gradient.setCornerRadius(200f);
	    gradient.setStroke(3, Color.parseColor(customerConfig.getButtonColorGradientTwo()));
	    this.buttonYes.setBackgroundDrawable(gradient);
	    this.buttonNo.setBackgroundDrawable(gradient);
	}
	
	@Override
	public void onClick(final View v) {
		
		int[] colors = {Color.parseColor(customerConfig.getButtonColorFocused()), Color.parseColor(customerConfig.getButtonColorFocused())};
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	    gradient.setCornerRadius(200f);
	    gradient.setStroke(3, Color.parseColor(customerConfig.getButtonColorFocused()));
		
		//Yes: 0
		//No: 1
		if (!buttonIsPressed) {
			buttonIsPressed = true;
			
			switch (v.getId()) {
				case R.id.button_yesbutton:
					position = 0;
					buttonYes.setBackgroundDrawable(gradient);
					break;
				case R.id.button_nobutton:
					position = 1;
					buttonNo.setBackgroundDrawable(gradient);
					break;
			}
			
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					
					//quit timer
					exit();
					
					//go back i.e finish activity
					Intent returnIntent = getIntent();
					setResult(position, returnIntent);
					finish();
					overridePendingTransition(R.layout.animation_push_in, R.layout.animation_push_out);
				}
			},50);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			active = false;
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onClick(v);
		return false;
	}
}
