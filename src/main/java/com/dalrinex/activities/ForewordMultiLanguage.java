/*
 * Shows the survey's foreword text and one flag button per survey language, then finishes back to
 * its caller with either the chosen language index or an SMS request. onCreate styles the window
 * and buttons from CustomerConfig, parses the questions passed in the launching intent and builds
 * the flag buttons. Each flag button's view id is its language index, which the click handler
 * reads back. Screen brightness is set once in onCreate from the battery level or the shared
 * AbstractSurvey value, then recalculated every minute by a Timer that posts to the main thread
 * and runs an AsyncTask. Long clicks on two buttons either open a password dialog for settings or
 * start an app update.
 */
package com.dalrinex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrinex.http.UpdateTouchPointApp;
import com.dalrinex.questions.QuestionBank;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;
import com.dalrinex.util.TextViewAutoResize;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Start screen showing the foreword text and one flag button per survey language. It finishes with
 * result DONOTHING and the chosen language index, or SEND_SMS when the send-SMS button is used.
 */
public class ForewordMultiLanguage extends Activity implements View.OnLongClickListener, View.OnClickListener{
	static String languageSelected;
	private Context ctx;
	private CustomerConfig customerConfig;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Period of the brightness refresh in milliseconds: 60000 ms, so once a minute after an
	 * immediate first run.
	 */
	private int timerSetDisplayBrightness=60000;
	private QuestionBank questionBank;
	private ImageView logo;
	private int deviceWidth, deviceHeight;
	private TextViewAutoResize foreword;
	private UpdateTouchPointApp updateTouchPointApp;
	private Button buttonChangeSettings, buttonUpdateApk, buttonSendSMS;
	private GradientDrawable gradientDrawableFocus;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_foreword_language);
		
		// Any non-empty test_application string marks a test build, which gets a fixed background
		// colour.
		if (!getString(R.string.test_application).isEmpty()) {
			findViewById(R.id.layout_background).setBackgroundColor(Color.parseColor("#00C4B3"));
		}
		ctx = this;
		customerConfig = new CustomerConfig(this);
		getDisplayMeasurement();		
		// Lets the screen show over the lock screen, hides the status bar and keeps the display
		// awake while this screen is up.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		buttonChangeSettings = (Button) findViewById(R.id.button_change_settings);
		buttonChangeSettings.setOnLongClickListener(this);
		buttonUpdateApk = (Button) findViewById(R.id.button_update_apk);
		buttonUpdateApk.setOnLongClickListener(this);
		
		// Color.parseColor throws IllegalArgumentException on a colour string it cannot parse, so
		// the configured colours must be valid colour strings such as #RRGGBB.
		int[] colors = { Color.parseColor(customerConfig.getButtonColorGradientOne()), Color.parseColor(customerConfig.getButtonColorGradientTwo()) };
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				colors);
		// Corner radius 50 px and a 3 px stroke in the second gradient colour give the rounded
		// look; only the send-SMS button uses this drawable.
		gradientDrawable.setCornerRadius(50);
		gradientDrawable.setStroke(3, Color.parseColor(customerConfig.getButtonColorGradientTwo()));
		
		if(customerConfig.showForewordButtonSendSms()){
			buttonSendSMS = (Button) findViewById(R.id.button_foreword_send_sms);
			buttonSendSMS.setOnClickListener(this);
			buttonSendSMS.setVisibility(Button.VISIBLE);
			buttonSendSMS.setBackgroundDrawable(gradientDrawable);
			buttonSendSMS.setTextColor(Color.parseColor(customerConfig.getButtonTextColor()));
			// Only an English application language swaps the label; otherwise the layout's text
			// stays.
			if(customerConfig.getApplicationLanguage().equalsIgnoreCase("en")){
				buttonSendSMS.setText(R.string.buttontext_foreword_send_sms_en);
			}
			
			// The focused look uses one colour for both gradient ends and the stroke, so it is
			// flat. It is built only when the send-SMS button is shown, which is also the only
			// case in which onClick can reach it.
			int[] colorsFocus = { Color.parseColor(customerConfig.getButtonColorFocused()), Color.parseColor(customerConfig.getButtonColorFocused()) };
			gradientDrawableFocus = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
					colorsFocus);
			gradientDrawableFocus.setCornerRadius(50);
			gradientDrawableFocus.setStroke(3, Color.parseColor(customerConfig.getButtonColorFocused()));
		}
		// The top margin uses integer division first: a height of 1280 px gives 1280/100 = 12,
		// then 12*10 = 120 px; 1250 px also gives 120.
		logo = (ImageView) findViewById(R.id.imageview_foreword_logo);
		((RelativeLayout.LayoutParams)logo.getLayoutParams()).setMargins(0, deviceHeight/100*10, 0, 0);
		if(customerConfig.isDownloadedCustomerLogo()){
			Drawable d = Drawable.createFromPath(customerConfig.getLogoFilepath());
		    // Both limits derive from the screen height: at 1280 px the logo box is 240 px high
		    // and 1152 px wide, and adjustViewBounds keeps the image's aspect ratio inside it.
		    logo.getLayoutParams().height = deviceHeight/100*20;
		    logo.getLayoutParams().width = deviceHeight/100*90;
	    	logo.setAdjustViewBounds(true);
	    	logo.setImageDrawable(d);
		}else{
			logo.setBackground(getResources().getDrawable(R.drawable.logotype_touchpoint));
		}
		
		foreword = (TextViewAutoResize) findViewById(R.id.textview_language_foreword);
		float sizeF = 0;
		// Longer foreword texts get smaller fixed sizes: over 70 chars gives 40, 51 to 70 gives
		// 50, and 31 to 50 gives 60. For example, a 45-char text is shown at 60 sp.
		if(customerConfig.getForewordText().length()>30){
			sizeF = (customerConfig.getForewordText().length()>50 ? (customerConfig.getForewordText().length()>70 ? 40 : 50) : 60);
		}else{
			// getTextSize is in pixels and setTextSize takes scaled points.
			sizeF = foreword.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
		}
		foreword.setTextSize(sizeF);
		// The foreword is rendered as HTML, so the length thresholds above also count markup
		// characters.
		foreword.setText(Html.fromHtml(customerConfig.getForewordText()));
		// Brightness is applied right away here; the timer started next repeats the same
		// calculation every minute.
		setScreenBrightness();
		setDisplayBrightness();
		
		final LinearLayout flagsLeft = (LinearLayout) findViewById(R.id.linearlayout_containing_flags_left);
		final LinearLayout flagsCenter = (LinearLayout) findViewById(R.id.linearlayout_containing_flags_center);
		final LinearLayout flagsRight = (LinearLayout) findViewById(R.id.linearlayout_containing_flags_right);
		questionBank = new QuestionBank();
		// The questions arrive as a string extra keyed by the questions_string resource; the order
		// of getLanguagesInSurvey fixes which index each flag gets.
		questionBank = DataParser.questionParserWebToApp(this.getIntent().getStringExtra(getString(R.string.questions_string)),this);
		Object[] allLanguagesFromSurvey = questionBank.getLanguagesInSurvey().toArray();
		for(int i = 0; i < questionBank.getNumberOfLanguagesInSurvey(); i++){
			LinearLayout languageLayout = new LinearLayout(this);
			languageLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
			Button b = new Button(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 20, 20, 20);
			b.setLayoutParams(params);
			// flag drawable is named after the language
			int idResource = getResources().getIdentifier(allLanguagesFromSurvey[i].toString().toLowerCase(), "drawable", this.getPackageName());
			// getIdentifier returns 0 when no drawable has that lowercased name, and getDrawable
			// then throws, so every survey language needs a matching drawable.
			b.setBackground(resizeBitmap(getResources().getDrawable(idResource)));
			// The view id is the language index, which the click listener returns as the result
			// extra.
			b.setId(i);
			languageSelected = allLanguagesFromSurvey[i].toString();
			
			languageLayout.addView(b);
			
			b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Cancelling the timer stops further brightness updates before the screen
					// finishes.
					timer.cancel();
					// The launching intent itself is reused as the result data, so it still
					// carries the questions extra alongside the index.
					Intent languageIntent = getIntent();
					languageIntent.putExtra(getString(R.string.intent_language_selected),view.getId());
					// The caller reads DONOTHING as "language chosen" and the extra as the index.
					setResult(Dispatcher.DONOTHING, languageIntent);
					finish();
					overridePendingTransition(R.layout.animation_push_in, R.layout.animation_push_out);
				}
			});
			// Flags are dealt across three columns by index: 0, 3 and 6 go left, 1, 4 and 7 go
			// centre, and the rest go right. With exactly four languages, index 2 also goes
			// centre. So three languages give left, centre, right, while four give left, centre,
			// centre, left; index 8 and up go right.
			if(i==0 || i==3 || i==6){
				flagsLeft.addView(languageLayout);
			}else if(i==1 || i==4 || i==7 || (i==2 && questionBank.getNumberOfLanguagesInSurvey()==4)){
				flagsCenter.addView(languageLayout);
			}else{
				flagsRight.addView(languageLayout);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		switch (viewId) {
		case R.id.button_foreword_send_sms:
			// The caller reads SEND_SMS as "send SMS" rather than a language choice.
			setResult(Dispatcher.SEND_SMS);
			// Swapping to the flat focus drawable shows the press just before the screen closes.
			buttonSendSMS.setBackgroundDrawable(gradientDrawableFocus);
			timer.cancel();
			finish();
			overridePendingTransition(R.layout.animation_push_in, R.layout.animation_push_out);
			
			break;

		default:
			break;
		}
		
	}
	
	private Drawable resizeBitmap(Drawable drawable){
		// The cast requires the flag drawable to be a bitmap resource.
		Bitmap bitMap = ((BitmapDrawable) drawable).getBitmap();
		
		// Screens up to 768x1024 shrink flags to 80% when the foreword is over 50 chars and to 90%
		// otherwise. Larger screens shrink to 90% only for a foreword over 50 chars, and otherwise
		// return the drawable unchanged. A 200x150 flag at 0.8 becomes 160x120.
		if(deviceWidth<=768 && deviceHeight <= 1024){
			if(customerConfig.getForewordText().length()>50){
				drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitMap, (int) (bitMap.getWidth()*0.8), (int) (bitMap.getHeight()*0.8), true));
			}else{
				drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitMap, (int) (bitMap.getWidth()*0.9), (int) (bitMap.getHeight()*0.9), true));
			}
		}else{
			if(customerConfig.getForewordText().length()>50){
				drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitMap, (int) (bitMap.getWidth()*0.9), (int) (bitMap.getHeight()*0.9), true));
			}
		}
		return drawable;
	}
	
	private void getDisplayMeasurement(){
		// Pixel sizes that feed the logo margin and size and the flag scaling.
		this.deviceWidth = getResources().getDisplayMetrics().widthPixels;
		this.deviceHeight = getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Timer: AsyncTask
	 */
	private void setDisplayBrightness(){
		// Creates a new Timer on each call; onDestroy cancels whichever timer is current.
		timer = new Timer();
		// The Handler is created on the main thread in onCreate, so posted runnables run there and
		// the AsyncTask is started from the UI thread.
		final Handler handler = new Handler();  
		timerTask = new TimerTask() {
			public void run() {
				Thread.currentThread().setName("TimerTask: SurveyLanguageForewordActivity - setDisplayBrightness ");
				handler.post(new Runnable() {  
					public void run() {        
						try {
							DisplayBrightness displayBrightness = new DisplayBrightness();  
							// Any exception from starting the task is dropped, and the next tick
							// tries again.
							displayBrightness.execute();                
						} catch (Exception e) {
						}  
					}  
				});  
			}  
		};
		// The first run starts without delay, then repeats every timerSetDisplayBrightness ms.
		timer.schedule(timerTask, 0, timerSetDisplayBrightness);
	}
	/**
	 * AsyncTask
	 * @return window attributes with the computed brightness
	 */
	private class DisplayBrightness extends AsyncTask<Void, Void, WindowManager.LayoutParams>{

		@Override
		protected WindowManager.LayoutParams doInBackground(Void... params) {
			Thread.currentThread().setName("AsyncTask: DisplayBrightness ");
			
			Calendar cal = Calendar.getInstance();
			int hOfDay = cal.get(Calendar.HOUR_OF_DAY);
			
			// A copy: the window's own attributes change only in onPostExecute.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(getWindow().getAttributes());
			// A brightness stored in AbstractSurvey.brightness takes priority over the
			// battery-based value.
			if(AbstractSurvey.brightness!=null){
				lp.screenBrightness = AbstractSurvey.brightness.screenBrightness;
			}else{
				// A null receiver returns the sticky battery broadcast without registering
				// anything.
				Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				int batteryLevel = batteryIntent.getIntExtra("level", -1);
				// Levels above 95 map to 0.9, 86 to 95 to 0.8, 76 to 85 to 0.7, and 66 to 75 to
				// 0.6. Everything else, including a missing level of -1, maps to 0.5; for example,
				// level 80 gives 0.7.
				if(batteryLevel>95){	
					lp.screenBrightness = 0.9f;
				}else if(batteryLevel>85){
					lp.screenBrightness = 0.8f;
				}else if(batteryLevel>75){
					lp.screenBrightness = 0.7f;
				}else if(batteryLevel>65){
					lp.screenBrightness = 0.6f;
				}else{
					lp.screenBrightness = 0.5f;
				}
			}
			// Both hours at 0 means no display window. Otherwise the window is inclusive by hour:
			// with 7 and 18, 18:45 keeps the brightness and 19:00 dims to 0.02. The window does
			// not wrap past midnight, so 22 and 6 match no hour.
			if(customerConfig.getActiviateDisplayTime()==0 && customerConfig.getDeactiviateDisplayTime()==0){
				// no display time configured, keep brightness
			}else{
				if(hOfDay>=customerConfig.getActiviateDisplayTime() && hOfDay<=customerConfig.getDeactiviateDisplayTime()){
					// inside display time, keep brightness
				}else{
					lp.screenBrightness = 0.02f;
				}
			}
			return lp;
		}

		@Override
		protected void onPostExecute(WindowManager.LayoutParams lp) {
			// Runs on the UI thread, where window attributes may be changed.
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Set brightness - before survey has started
	 */
	private void setScreenBrightness(){
		Calendar cal = Calendar.getInstance();
		int hOfDay = cal.get(Calendar.HOUR_OF_DAY);
		
		// Unlike the task, this edits the window's own attributes object and then reapplies it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Same battery and display-hour rules as DisplayBrightness, but run synchronously inside
		// onCreate.
		if(AbstractSurvey.brightness==null){
			Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int batteryLevel = batteryIntent.getIntExtra("level", -1);
			if(batteryLevel>95){	
				lp.screenBrightness = 0.9f;
			}else if(batteryLevel>85){
				lp.screenBrightness = 0.8f;
			}else if(batteryLevel>75){
				lp.screenBrightness = 0.7f;
			}else if(batteryLevel>65){
				lp.screenBrightness = 0.6f;
			}else{
				lp.screenBrightness = 0.5f;
			}
		}else{
			lp.screenBrightness = AbstractSurvey.brightness.screenBrightness;
		}
		
		if(customerConfig.getActiviateDisplayTime()==0 && customerConfig.getDeactiviateDisplayTime()==0){
			getWindow().setAttributes(lp);
		}else{
			if(hOfDay>=customerConfig.getActiviateDisplayTime() && hOfDay<=customerConfig.getDeactiviateDisplayTime()){
				getWindow().setAttributes(lp);
			}else{
				lp.screenBrightness = 0.02f;
				getWindow().setAttributes(lp);
			}
		}
	}

	/**
	 * Stops the brightness timer's thread however the screen ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	@Override
	public boolean onLongClick(View v) {
		int viewId = v.getId();
		
		switch (viewId) {
		case R.id.button_change_settings:
			changeSettings();
			break;
		case R.id.button_update_apk:
			updateAppAPK();
			break;
		default:
			break;
		}
		// Returning false leaves the long click unconsumed.
		return false;
	}

	private void updateAppAPK(){
		// Hands the context and the update address to UpdateTouchPointApp and starts it.
		updateTouchPointApp = new UpdateTouchPointApp();
		updateTouchPointApp.setContext(this);
		updateTouchPointApp.execute(getString(R.string.webservice_address_getlatestapk));
	}

	/**
	 * Change settings = User of the terminal can change settings. Ask for password. Starts class ChangeSettings.
	 * 
	 */
	protected void changeSettings() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("TouchPoint");
		alert.setMessage("Skriv in lösenord");

		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The trimmed input must equal the password resource exactly; on a mismatch the
				// dialog just closes and the screen stays.
				if(input.getText().toString().trim().equals(getString(R.string.password))){
					finish();
					// Only the task is cancelled here; the timer itself is cancelled in onDestroy
					// after finish.
					timerTask.cancel();
					startActivity(new Intent(ctx,ChangeSettings.class));
				}
			}
		});
		alert.show();
	}
}
