/*
 * Shows the start screen of a survey kiosk, filled in from a CustomerConfig: the foreword text,
 * button colours, an optional SMS button and a logo. The window shows over the lock screen and
 * stays on, and its brightness is set once in onCreate and then again every minute through a
 * Timer, a Handler and the DisplayBrightness task. Pressing the start or SMS button finishes the
 * activity, and the SMS button also sets the result SEND_SMS for the caller. Two hidden buttons
 * respond only to long presses: one asks for a password before opening ChangeSettings, the other
 * starts an app update download. The timer field is shared by the brightness loop, the button
 * handlers and onDestroy, which all cancel it.
 */
package com.dalrinex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalrinex.http.UpdateTouchPointApp;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.TextViewAutoResize;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click and long-click listener for its own buttons, dispatching on the view id.
 */
public class Foreword extends Activity implements View.OnClickListener, View.OnLongClickListener {
	
	private TimerTask timerTask;
	Timer timer;
	/**
	 * Period of the brightness timer in milliseconds, so 60000 means once a minute.
	 */
	private int timerSetDisplayBrightness = 60 * 1000;
	private int deviceWidth;
	private int deviceHeight;

	protected Context ctx;
	private Button buttonChangeSettings;
	private Button buttonUpdateApk;
	private UpdateTouchPointApp updateTouchPointApp;
	Button buttonStartSurvey;
	Button buttonSendSMS;
	ImageView logo;
	CustomerConfig customerConfig;

	TextViewAutoResize foreword;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.survey_foreword);
		
		// A non-empty test_application string marks a test build, which gets a fixed background
		// colour instead of the layout's.
		if(!getString(R.string.test_application).isEmpty()){
			View backgroundView = findViewById(R.id.layout_background);
			backgroundView.setBackgroundColor(Color.parseColor("#00C4B3"));
		}
		// Kept so the dialog listener in changeSettings can start an activity, since inside that
		// listener this is the listener object.
		ctx = this;
		// Must run before the foreword and logo are sized, since both use deviceWidth and
		// deviceHeight.
		getDisplayMeasurement();
		
		customerConfig = new CustomerConfig(Foreword.this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Needs customerConfig from above, because it reads the display hours from it.
		setScreenBrightness();
		

		foreword = (TextViewAutoResize) findViewById(R.id.textview_foreword);
		foreword.setText(Html.fromHtml(customerConfig.getForewordText()));
		// The text box is one eighth of the screen height, for example 240 px on a 1920 px tall
		// screen.
		foreword.setHeight(deviceHeight / 8);
		foreword.setWidth(deviceWidth);
		foreword.resizeText();
		buttonStartSurvey = (Button) findViewById(R.id.button_foreword_start_survey);
		buttonStartSurvey.setOnClickListener(this);
		
		// Only a language of "en", in any case, swaps the label; any other value keeps the
		// layout's text.
		if(customerConfig.getApplicationLanguage().equalsIgnoreCase("en")){
			buttonStartSurvey.setText(getString(R.string.buttontext_start_survey_en));
		}

		// Color.parseColor throws IllegalArgumentException if a configured colour string cannot be
		// parsed, so bad config fails here in onCreate.
		int[] colors = new int[] { Color.parseColor(customerConfig.getButtonColorGradientOne()), Color.parseColor(customerConfig.getButtonColorGradientTwo()) };
		GradientDrawable gradientDrawableSmsUp = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradientDrawableSmsUp.setCornerRadius(50f);
		gradientDrawableSmsUp.setStroke(3, Color.parseColor(customerConfig.getButtonColorGradientTwo()));
		GradientDrawable gradientDrawableStartSurvey = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradientDrawableStartSurvey.setCornerRadius(50f);
		gradientDrawableStartSurvey.setStroke(3, Color.parseColor(customerConfig.getButtonColorGradientTwo()));

		// When the SMS button is off, buttonSendSMS stays null and gets no listener, so onClick
		// never reaches its case.
		if (customerConfig.showForewordButtonSendSms()) {
			buttonSendSMS = (Button) findViewById(R.id.button_foreword_send_sms);
			buttonSendSMS.setOnClickListener(this);
			buttonSendSMS.setVisibility(View.VISIBLE);
			buttonSendSMS.setBackgroundDrawable(gradientDrawableSmsUp);
			buttonSendSMS.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
		}

		buttonStartSurvey.setBackgroundDrawable(gradientDrawableStartSurvey);
		buttonStartSurvey.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));

		buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		buttonChangeSettings.setOnLongClickListener(this);
		
		buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		buttonUpdateApk.setOnLongClickListener(this);

		logo = (ImageView) findViewById(R.id.imageview_foreword_logo);

		if (customerConfig.isDownloadedCustomerLogo()) {
			final Drawable foregroundlogo = Drawable.createFromPath(this.customerConfig.getLogoFilepath());
			android.view.ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
			// Integer division comes first, so a 1920 px height gives 19 * 35 = 665 px and a 1080
			// px width gives 10 * 85 = 850 px.
			layoutParams.height = (deviceHeight / 100) * 35;
			layoutParams.width = (deviceWidth / 100) * 85;
			logo.setAdjustViewBounds(true);
			logo.setImageDrawable(foregroundlogo);
		} else {
			logo.setImageDrawable(getResources().getDrawable(R.drawable.logotype_touchpoint));
		}

		setDisplayBrightness();
	}

	private void getDisplayMeasurement() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		deviceWidth = displayMetrics.widthPixels;
		deviceHeight = displayMetrics.heightPixels;
	}
	
	// Periodically re-evaluates the display brightness on the UI thread
	private void setDisplayBrightness() {
		// The Handler is created here on the UI thread, so posted runnables run there and may
		// start an AsyncTask, which must be started from that thread.
		timer = new Timer();
		final Handler handler = new Handler();
		 
	    timerTask = new TimerTask() {
	 
	        @Override
	        public void run() {
	            handler.post(new Runnable() {
	                public void run() {
	                    try {
	                    	Thread.currentThread().setName("TimerTask: ForewordActivity - setDisplayBrightness ");
	                    	DisplayBrightness displayBrightness = new DisplayBrightness();
	                    	displayBrightness.execute();
	                    } catch (Exception e) {
	                    }
	                }
	            });
	        }
	    };
	    // A zero delay runs the first check at once, then it repeats every
	    // timerSetDisplayBrightness milliseconds until the timer is cancelled.
	    timer.schedule(timerTask, 0, timerSetDisplayBrightness);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_foreword_send_sms:
			changeButtonColor(true);
			break;
		case R.id.button_foreword_start_survey:
			changeButtonColor(false);
			break;
		}
	}

	private void changeButtonColor(boolean buttonSendSms) {
		// Both gradient stops use the focused colour, giving a flat pressed look that is shown
		// just before the screen closes.
		int[] colors = new int[] { Color.parseColor(customerConfig.getButtonColorFocused()), Color.parseColor(customerConfig.getButtonColorFocused()) };
		GradientDrawable gradientDrawableSmsDown = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradientDrawableSmsDown.setCornerRadius(50f);
		gradientDrawableSmsDown.setStroke(3, Color.parseColor(customerConfig.getButtonColorFocused()));

		if (buttonSendSms) {
			getIntent();
			// Only the SMS button sets result code SEND_SMS. Starting the survey leaves the default
			// result.
			setResult(Dispatcher.SEND_SMS);
			buttonSendSMS.setBackgroundDrawable(gradientDrawableSmsDown);
		} else {
			buttonStartSurvey.setBackgroundDrawable(gradientDrawableSmsDown);
		}
		
		// Stops further brightness checks before finishing; onDestroy cancels again, and a second
		// cancel has no effect.
		timer.cancel();
		finish();
		overridePendingTransition(R.layout.animation_push_in, R.layout.animation_push_out);
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.button_change_settings:
			changeSettings();
			break;
		case R.id.button_update_apk:
			updateAppAPK();
			break;
		}
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	private void updateAppAPK() {
		updateTouchPointApp = new UpdateTouchPointApp();
		updateTouchPointApp.setContext(this);
		// The context is set before execute so the task has it when it runs against the web
		// service address from resources.
		updateTouchPointApp.execute(getString(R.string.webservice_address_getlatestapk));
	}

	protected void changeSettings() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("TouchPoint");
		alert.setMessage("Skriv in lösenord");

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String pwd = input.getText().toString().trim();
				// The trimmed input must match the password resource exactly; on a mismatch the
				// dialog just closes and the screen stays.
				if (pwd.equals(getString(R.string.password))) {
					finish();
					// Only the task is cancelled here; the timer itself is cancelled in onDestroy,
					// which the finish call above leads to.
					timerTask.cancel();
					startActivity(new Intent(ctx, ChangeSettings.class));
				}
			}
		});
		alert.show();
	}
	
	/**
	 * Stops the brightness timer's thread however the screen ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/**
	 * Empty on purpose: the back key does nothing, so the screen is left only through its buttons
	 * or the settings dialog.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Works out the brightness off the UI thread and applies it in onPostExecute, using the same
	 * rules as setScreenBrightness.
	 */
	private class DisplayBrightness extends AsyncTask<Void, Void, WindowManager.LayoutParams> {

		@Override
		protected WindowManager.LayoutParams doInBackground(Void... voids) {
			 Thread.currentThread().setName("AsyncTask: DisplayBrightness ");
			 Calendar calendar = Calendar.getInstance();
			 int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			 // A copy: the window's own attributes change only in onPostExecute.
			 WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			 lp.copyFrom(getWindow().getAttributes());
			 // A brightness stored in AbstractSurvey overrides the battery-based scale.
			 if(AbstractSurvey.brightness == null){
				 IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				 // A null receiver returns the current sticky battery broadcast without
				 // registering anything.
				 Intent intent = registerReceiver(null, intentFilter);
				 // If the level extra is missing, the default of -1 falls through to the 0.5
				 // branch.
				 int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				 // Example: a level of 90 fails the first test, passes level > 85 and gets 0.8; 65
				 // or less gets 0.5.
				 if(level > 95){
					 lp.screenBrightness = 0.9f;
				 } else if(level > 85){
					 lp.screenBrightness = 0.8f;
				 }else if(level > 75){
					 lp.screenBrightness = 0.7f;
				 }else if(level > 65){
					 lp.screenBrightness = 0.6f;
				 }else{
					 lp.screenBrightness = 0.5f;
				 }
			 }else{
				 lp.screenBrightness = AbstractSurvey.brightness.screenBrightness;
			 }
			 // When both hours are 0 there is no display window and the computed brightness is
			 // always kept.
			 if(customerConfig.getActiviateDisplayTime() == 0 && customerConfig.getDeactiviateDisplayTime() == 0){
				 return lp;
			 }else{
				 // Both ends are inclusive, so with hours 7 and 19 the screen stays bright through
				 // 19:59 and drops to 0.02 from 20:00.
				 if(currentHour >= customerConfig.getActiviateDisplayTime() && currentHour <= customerConfig.getDeactiviateDisplayTime()){
					 return lp;
				 }else{
					 lp.screenBrightness = 0.02f;
				 }
			 }
			 return lp;
		}

		@Override
		protected void onPostExecute(WindowManager.LayoutParams lp) {
			// Runs on the UI thread, where the window attributes may be changed.
			getWindow().setAttributes(lp);
		}
	}
	
	// Brightness follows the battery level and is dimmed outside the configured display hours
	private void setScreenBrightness() {
		Calendar calendar = Calendar.getInstance();
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		// The attributes object is changed in place and passed back with setAttributes below,
		// because the change takes effect only after that call.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		 if(AbstractSurvey.brightness == null){
			 IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			 Intent intent = this.registerReceiver(null, intentFilter);
			 int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			 if(level > 95){
				 lp.screenBrightness = 0.9f;
			 } else if(level > 85){
				 lp.screenBrightness = 0.8f;
			 }else if(level > 75){
				 lp.screenBrightness = 0.7f;
			 }else if(level > 65){
				 lp.screenBrightness = 0.6f;
			 }else{
				 lp.screenBrightness = 0.5f;
			 }
		 }else{
			 lp.screenBrightness = AbstractSurvey.brightness.screenBrightness;
		 }
		 if(customerConfig.getActiviateDisplayTime() == 0 && customerConfig.getDeactiviateDisplayTime() == 0){
			 getWindow().setAttributes(lp);
		 }else{
			 if(currentHour >= customerConfig.getActiviateDisplayTime() && currentHour <= customerConfig.getDeactiviateDisplayTime()){
				 getWindow().setAttributes(lp);
			 }else{
				 lp.screenBrightness = 0.02f;
				 getWindow().setAttributes(lp);
			 }
		 }
	}
}
