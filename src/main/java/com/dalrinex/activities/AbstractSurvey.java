/*
 * Base activity for the kiosk survey question screens, which subclasses extend. init() makes the
 * window full-screen and shown over the lock screen, sets brightness from the battery level,
 * builds the row of progress dots and records whether the display is tall. The header, progress,
 * inactivity-timeout and long-press helpers read the protected fields questionBank,
 * currentQuestion, customerConfig, answerState, textviewQuestion and ctx, so a subclass must fill
 * these before calling them. A repeating Timer, started on the first question, re-runs the
 * brightness choice every minute through an AsyncTask and keeps the result in the static
 * brightness field that Afterword reads. exit() cancels both the inactivity callback and that
 * timer.
 */
package com.dalrinex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalrinex.http.UpdateTouchPointApp;
import com.dalrinex.questions.QuestionBank;
import com.dalrinex.survey.util.CustomProcessStateAdapter;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.TextViewAutoResize;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractSurvey extends Activity implements AdapterView.OnItemClickListener, View.OnLongClickListener, View.OnClickListener, View.OnTouchListener{

	UpdateTouchPointApp updateTouchPointApp;
	/**
	 * Main-thread handler that holds the inactivity runnable; setTimer both posts it and removes
	 * it.
	 */
	protected Handler handler = new Handler();
	protected Runnable runnable = null;

	protected int currentQuestion;
	protected QuestionBank questionBank;

	protected TextViewAutoResize textviewQuestion;
	protected Button buttonUpdateApk;

	protected Context ctx;
	protected CustomerConfig customerConfig;
	protected Typeface type;
	protected ListView listAnswerAlternative;
	protected GridView answerState;
	protected int deviceWidth;
	protected int deviceHeight;

	protected int adjustDeviceBrightness = -1;

	/**
	 * Period, in milliseconds, between runs of DisplayBrightness once the timer is scheduled.
	 */
	private int timerSetDisplayBrightness = 60000;
	/**
	 * Static so that Afterword can copy its screenBrightness; it stays null until
	 * setDisplayBrightness has run on some survey screen in this process.
	 */
	public static WindowManager.LayoutParams brightness;
	private TimerTask timerTask;
	Timer timer;

	/**
	 * One drawable ID per grid column, filled by setProcessState.
	 */
	protected Integer[] thumbIDs;
	
	/**
	 * Set by setWindowSize and read by setQuestionHeader, which scales header text by 1.5 when it
	 * is true.
	 */
	boolean screenSizeIsBig = false;
	float multiplier = 1;
	
	int languageSelected = 9876;

	/**
	 * setProcessState reads questionBank, currentQuestion and answerState, and
	 * setDisplayBrightness starts its timer only when currentQuestion is 0, so these fields must
	 * be set before init runs.
	 */
	protected void init() {
		initDisplay();
		setDisplayBrightness();
		setProcessState();
		setWindowSize();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// When another window takes focus, the broadcast asks the system to close its dialogs and
		// panels, such as the notification shade, so the survey screen gets focus back.
		if(!hasFocus) {
			Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			sendBroadcast(closeDialog);
		}
	}

	protected void onDestroy(){
		super.onDestroy();
		// Stops the inactivity callback and the brightness timer so neither fires after the
		// activity is gone; exit reads questionBank and customerConfig, so both must be set.
		exit();
		getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setResult(10000, null);
		finish();
	}

	protected void setWindowSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only the height counts: a display 1872 pixels tall or more is treated as big, and
		// nothing in this class sets the flag back to false.
		if(dm.heightPixels >= 1872)
			screenSizeIsBig = true;
	}
	
	protected void initDisplay() {
		// Shows over the lock screen, dismisses the keyguard and keeps the screen on, so the
		// survey stays visible without anyone unlocking the device.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				adjustDeviceBrightness =intent.getIntExtra("level", -1);
			}
		};
		
		// Any non-empty test_application string swaps the layout background colour; Afterword and
		// ChangeSettings make the same check.
		if(!getString(R.string.test_application).isEmpty()){
			View backgroundView = findViewById(R.id.layout_background);
			backgroundView.setBackgroundColor(Color.parseColor("#00C4B3"));
		}
	}

	@SuppressLint("ParserError")
	protected void setProcessState() {
		LinkedHashSet<String> headerQuestionsIDs = new LinkedHashSet<String>();
		int processMarks = 0;
		boolean headerQuestionExists = false;
		int questionSize = questionBank.getQuestionsQuantity();
		
		HashMap<String,Integer> process = new HashMap<String,Integer>(); 
		
		// For multi-language surveys the question count is divided by the language count, so only
		// the first share of IDs is walked: 12 questions in 3 languages gives 4.
		if(questionBank.isSurveyMultiLanguage())
			questionSize = questionSize/questionBank.getNumberOfLanguagesInSurvey();
			
		// Each question gets a 1-based mark number, and a run of consecutive sequel questions
		// shares one mark. Example: question 0 is mark 1, question 1 is mark 2, sequels at 2 and 3
		// are both mark 3, and question 4 is mark 4.
		for(int i = 0; i < questionSize; i++) {
			
			if(i == 0) {
				processMarks++;
				process.put(questionBank.getQuestionID(i), processMarks);
			}	
			else if(questionBank.isSequelQuesion(i)) {
				if(!questionBank.isSequelQuesion(i-1))
					processMarks++;			
				headerQuestionsIDs.add(questionBank.getHeaderQuestionID(i));
				process.put(questionBank.getQuestionID(i), processMarks);
				headerQuestionExists = true;
			}
			else {
				processMarks++;
				process.put(questionBank.getQuestionID(i), processMarks);				
			}
		}	
				
		// The dot grid is built only when no sequel question exists and there is more than one
		// question (per language in multi-language surveys); otherwise answerState keeps whatever
		// adapter it already had.
		if(headerQuestionExists == false && ((questionBank.getQuestionsQuantity() > 1 && !questionBank.isSurveyMultiLanguage()) || (questionBank.isSurveyMultiLanguage() && questionSize > 1))) {
			int numberOfHiddenMarks = 0;
			// Pads toward 20 columns with equal transparent dots on each side: 5 marks leaves 15,
			// rounded down to 7 per side, so 19 columns. With more than 20 marks the count goes
			// negative and no padding is added.
			numberOfHiddenMarks = 20 - processMarks;

			if(numberOfHiddenMarks%2 !=0)
				numberOfHiddenMarks = (numberOfHiddenMarks-1)/2;
			else
				numberOfHiddenMarks = numberOfHiddenMarks/2;

			ArrayList<Integer> emptyCircles = new ArrayList<Integer>();
			ArrayList<Integer> progressCircles = new ArrayList<Integer>();
			ArrayList<Integer> all = new ArrayList<Integer>();				

			for(int i = 0; i < numberOfHiddenMarks; i++)
				emptyCircles.add(R.drawable.circle_process_transparant);			
						
			// Mark number of the current question; dots 1 through this number are drawn focused.
			// With mark 3 of 5, the first three dots are focus circles and the last two are plain.
			int currentAnswerID = process.get(questionBank.getQuestionID(currentQuestion));

			for(int i = 0; i < processMarks; i++) {
				if(i+1 <= currentAnswerID) {
					progressCircles.add(R.drawable.circle_process_focus);
				}
				else
					progressCircles.add(R.drawable.circle_process);
			}

			all.addAll(emptyCircles); // leading empty circles
			all.addAll(progressCircles); // progress circles
			all.addAll(emptyCircles); // trailing empty circles

			thumbIDs = new Integer[all.size()];
			for (int i = 0; i < all.size(); i++) {
				thumbIDs[i] = all.get(i);
			}
			// Everything sits on one row, because the column count equals the number of dots.
			answerState.setNumColumns(thumbIDs.length);
			answerState.setAdapter(new CustomProcessStateAdapter(this, thumbIDs));
		}
	}
	
	protected void setQuestionHeader() {
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		deviceHeight = getResources().getDisplayMetrics().heightPixels;

		// Integer division runs first, so a 1920-pixel-high screen gives 19 * 15 = 285 pixels,
		// slightly under 15 percent.
		textviewQuestion.setHeight(deviceHeight / 100 * 15);
		textviewQuestion.setWidth(deviceWidth);
		
		// Depends on setWindowSize having run already; once set, multiplier stays at 1.5.
		if(screenSizeIsBig == true)
			multiplier = 1.5f;
		
		String headerText = removeHeaderInfo(questionBank.getQuestionTitel(currentQuestion));
		textviewQuestion.setText(Html.fromHtml(headerText));
		
		// Lengths are measured on the raw title, before the tagged tail and the HTML are removed.
		// Titles of 51 to 79 characters subtract 15 from the configured size and titles over 80
		// subtract 25, both then scaled; with size 60 on a big screen, a 90-character title starts
		// at 52.5. A title of exactly 80 characters keeps the full size.
		if (questionBank.getQuestionTitel(currentQuestion).length() > 50 && questionBank.getQuestionTitel(currentQuestion).length() < 80)
			textviewQuestion.setTextSize((customerConfig.getHeaderSize()-15) * multiplier);
		else if (questionBank.getQuestionTitel(currentQuestion).length() > 80)
			textviewQuestion.setTextSize((customerConfig.getHeaderSize()-25) * multiplier);
		else
			textviewQuestion.setTextSize((customerConfig.getHeaderSize()) * multiplier);
		// The configured size times the multiplier is the upper limit for resizeText, which runs
		// after text, size and colour are all set.
		textviewQuestion.setMaxTextSize(customerConfig.getHeaderSize() * multiplier);
		textviewQuestion.setTextColor(Color.parseColor(customerConfig.getHeaderColor()));
		textviewQuestion.resizeText();
		
		RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) textviewQuestion.getLayoutParams();
		// Top margin of 5 percent of the height, with the same integer-division rounding.
		paramsText.topMargin = deviceHeight / 100 * 5;
	}

	/**
	 * Returns the header cut just before the first scandic_start_tag, or unchanged when the
	 * current question's title lacks the tag. The check reads the title from questionBank while
	 * the cut uses the argument, so both must be the same title.
	 */
	private String removeHeaderInfo(String header){
		if(questionBank.getQuestionTitel(currentQuestion).contains(getString(R.string.scandic_start_tag))){
			return header.substring(0, header.indexOf(getString(R.string.scandic_start_tag)));
		}
		return header;
	}
	
	@Override
	public void onBackPressed() {
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Can run more than once: removing an absent callback does nothing, and cancelling a Timer
	 * that is already cancelled has no effect.
	 */
	protected void exit() {
		setTimer(false);
		if(timer != null){ 
			timer.cancel();
		}
	}

	protected void setTimer(boolean setTimer) {
		
		// The inactivity timeout applies from the second question on, or on the first question
		// when a foreword is shown. When the runnable fires and extendTimer returns false, the
		// screen ends with result 9999.
		if ((questionBank.getQuestionsQuantity() > 1 && currentQuestion > 0) || (customerConfig.showForeword() && currentQuestion == 0)) { 
			if (!setTimer) {
				handler.removeCallbacks(runnable);
			} else {
				runnable = new Runnable() {
					@Override
					public void run() {
						if(setTimer == true){
							if(extendTimer() == false){
								setResult(9999);
								exit();
								finish();
							}
						}
					}
				};
				// The delay is the intent extra keyed by config_timer_sec, in milliseconds as
				// DataParser stores it, 60 seconds when absent. Each true call replaces runnable,
				// so remove the old one first or it stays queued.
				handler.postDelayed(runnable, (getIntent().getIntExtra(getString(R.string.config_timer_sec), 60 * 1000)));
			}
		} else if(customerConfig.showForeword() == false && currentQuestion == 0) {
			if(setTimer == false)
			{
				handler.removeCallbacks(runnable);
			} else {
				if(customerConfig.getConfigStringUpdate() == null) 
					customerConfig.getQuestionStringUpdate();
			}
		}
	}

	/**
	 * Hook checked when the inactivity delay runs out; returning true keeps the screen open. This
	 * default always lets it close.
	 */
	protected boolean extendTimer() {
		return false;
	}

	protected void setDisplayBrightness() {
		// Applies battery-based brightness at once and keeps the params in the shared static
		// field.
		brightness = getWindow().getAttributes();
		brightness = getBatteryLevel(brightness);
		getWindow().setAttributes(getBatteryLevel(brightness));
		// Only the first question screen starts the repeating timer; on other screens the timer
		// field stays null, which exit checks for.
		if(currentQuestion == 0) {
			timer = new Timer(); 
			// This handler is bound to the main thread, so the Timer thread posts to it and the
			// AsyncTask is started from the UI thread, as AsyncTask requires.
			final Handler handler = new Handler(); 
			timerTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.currentThread().setName("TimerTask: AbstractSurveyActivity - setDisplayBrightness ");
								new DisplayBrightness().execute();
							} catch (Exception e) {}
						}
					});
				}
			};
			// The first run is immediate, then one run every timerSetDisplayBrightness
			// milliseconds.
			timer.schedule(timerTask, 0, timerSetDisplayBrightness);
		}
	}

	/**
	 * Chooses brightness from the current hour and the configured display window off the main
	 * thread, then applies it in onPostExecute.
	 */
	private class DisplayBrightness extends AsyncTask<Void, Void, WindowManager.LayoutParams> {

		@Override
		protected WindowManager.LayoutParams doInBackground(Void... params) {
			Thread.currentThread().setName("AsyncTask: DisplayBrightness ");
			
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// A copy, so the window's own attributes change only in onPostExecute, on the main
			// thread.
			brightness = new WindowManager.LayoutParams();
			brightness.copyFrom(getWindow().getAttributes());
			// Both times at 0 turns off the hour window, and brightness then follows only the
			// battery level.
			if(customerConfig.getActiviateDisplayTime() == 0 && customerConfig.getDeactiviateDisplayTime() == 0) {
				brightness = getBatteryLevel(brightness);
				return brightness;
			} else if( !(hour >= customerConfig.getActiviateDisplayTime() && hour <= customerConfig.getDeactiviateDisplayTime()) ) { 
				brightness.screenBrightness = 0.02f;
				return brightness;
			} else if( (hour >= customerConfig.getActiviateDisplayTime() && hour <= customerConfig.getDeactiviateDisplayTime()) ) { 
				brightness = getBatteryLevel(brightness);
				return brightness;
			}
			return null;
		}
		@Override
		protected void onPostExecute(WindowManager.LayoutParams brightnessParameter) {
			getWindow().setAttributes(brightnessParameter);
		}
	}

	/**
	 * Reads the sticky battery broadcast, which a null receiver simply returns, and maps the level
	 * to brightness in steps from 0.9 down to a 0.5 floor: 90 gives 0.8 and 66 gives 0.6. A
	 * missing level reads as -1 and falls to 0.5. The params passed in are changed and returned.
	 */
	private WindowManager.LayoutParams getBatteryLevel(WindowManager.LayoutParams brightness ) {
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra("level", -1);

		if(level > 95) 
			brightness.screenBrightness = 0.9f;
		else if(level > 85) 
			brightness.screenBrightness = 0.8f;
		else if(level > 75) 
			brightness.screenBrightness = 0.7f;
		else if(level > 65) 
			brightness.screenBrightness = 0.6f;
		else 
			brightness.screenBrightness = 0.5f;
		return brightness;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press, not a plain click, triggers the update and settings actions; returning
		// false reports the event as not consumed.
		switch (v.getId()) {
		case R.id.button_update_apk:
			updateAppAPK();
			break;
		case R.id.button_change_settings:
			changeSettings();
			break;
		}
		return false;
	}

	/**
	 * Asks for a password; only trimmed input equal to the password string resource ends this
	 * survey with result 9999 and opens ChangeSettings. Any other input just closes the dialog.
	 * ctx must be set by the subclass before this runs.
	 */
	protected void changeSettings(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("TouchPoint");
		alert.setMessage("Skriv in l\u00f6senord");

		// Set an EditText view to get user input 
		final EditText input = new EditText(this);
		alert.setView(input);

		// The confirm action is attached to the negative button.
		alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String editTextString = input.getText().toString().trim();

				if(editTextString.equals(getString(R.string.password))){
					setResult(9999);
					exit();
					finish();
					Intent changeSettings = new Intent(ctx, ChangeSettings.class);
					changeSettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(changeSettings);
				}
			}
		});
		alert.show();
	}

	/**
	 * Each long press creates a new task, because an AsyncTask instance can run only once; the
	 * thread pool executor lets it run beside the brightness task instead of queueing behind it.
	 */
	protected void updateAppAPK(){
		updateTouchPointApp = new UpdateTouchPointApp();
		updateTouchPointApp.setContext(AbstractSurvey.this);
		updateTouchPointApp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				getString(R.string.webservice_address_getlatestapk));
	}

}
