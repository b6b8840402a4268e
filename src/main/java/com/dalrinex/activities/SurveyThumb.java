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

public class SurveyThumb extends AbstractSurvey {

	//UI elements
	private Button buttonChangeSettings;
	private Button buttonUpdateApk;
	private GridView gridViewThumb;
	
	//used for quitting timer as soon as button is touched
	protected boolean active = true;
	
	//Helper variables
	private CustomImageAdapter imageAdapterThumb;
	private Integer [] thumbs = new Integer[2];

	//called first time when activity is being created
	@Override
	public void onCreate(Bundle savedInstanceState) {

		//call overriden method of parent
		super.onCreate(savedInstanceState);
		
		//check for saved instance
		if (savedInstanceState != null) {
			System.out.println("Arefin");
		}
		
        //set context
        ctx = this;
        
		//set layout to use
		setContentView(R.layout.survey_thumb);
		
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
		this.gridViewThumb = (GridView) findViewById(R.id.gridview_thumb);
		this.answerState = (GridView) findViewById(R.id.gridview_process);
		this.buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		this.buttonChangeSettings.setOnLongClickListener(this);
		this.buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		this.buttonUpdateApk.setOnLongClickListener(this);
				
		//for storing specific questions, answers and methods defined by question type
		this.questionBank = new QuestionBank();
		
		//get question data from previous activity
		this.questionBank = DataParser.questionParserWebToApp(getIntent().getStringExtra(getString(R.string.questions_string)), ctx);
		
		//get current question id from previous activity
		this.currentQuestion = getIntent().getIntExtra(getString(R.string.intent_current_question), 0);
		
		//get current language id from previous activity
		this.languageSelected = getIntent().getIntExtra(getString(R.string.intent_language_selected), 5000);
		
		//setup and run the question
		setThumbQuestion();
		
		//start the timer if requested by previous activity
		if (getIntent().getBooleanExtra(getString(R.string.config_timer_reset), false) ) {
			setTimer(true);
		}
	}
	
	private void setThumbQuestion() {
		
		//execute some things on view created for each activity
		init();
		
		//show optional question header
		if (questionBank.showQuestionHeader(currentQuestion) == 1) {
			setQuestionHeader();
		} else {
			this.textviewQuestion.invalidate();
		}
		
		//prepare thumb adapter
		imageAdapterThumb = new CustomImageAdapter(this, setThumbs(true, 0), screenSizeIsBig, 2);
       	gridViewThumb.setAdapter(imageAdapterThumb);
        
        // Initialization
		this.gridViewThumb.setOnItemClickListener(this);
		this.gridViewThumb.setOnTouchListener(this);
	}
	
	private Integer [] setThumbs(Boolean isActive, int position) {
		
		if (isActive) {
			thumbs[0] = R.drawable.thumb_up_1;
			thumbs[1] = R.drawable.thumb_down_1;
		} else {
			if (position == 0) {
				thumbs[0] = R.drawable.thumb_up_2;
			}
			
			if (position == 1) {
				thumbs[1] = R.drawable.thumb_down_2;
			}
		}
		
		return thumbs;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
		
		//exit if one thumb has already been touched
		if (thumbs[0] == R.drawable.thumb_up_2 || thumbs[1] == R.drawable.thumb_down_2) {
			return;
		}
		
		//empty the gridview and rebuild it
		imageAdapterThumb.notifyDataSetInvalidated();
		
		//prepare thumb adapter
		imageAdapterThumb = new CustomImageAdapter(this, setThumbs(false, position), screenSizeIsBig, 2);
       	gridViewThumb.setAdapter(imageAdapterThumb);

       	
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
			},50); // change this time to what you want.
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
		
		float x = event.getX();
		float y = event.getY();
		int position = gridViewThumb.pointToPosition((int)x, (int)y);
		
		if (position != GridView.INVALID_POSITION) {
		    onItemClick(null, v, position, 0);
		}
		
		return true;
	}
}
