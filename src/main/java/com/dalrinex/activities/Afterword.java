/*
 * Shows the configured afterword text full-screen with either the downloaded customer logo or the
 * built-in one, then closes itself after getSec2ShowAfterword seconds. Brightness copies the level
 * a survey screen last stored in AbstractSurvey.brightness, or falls back to the same battery
 * thresholds. It then applies the same activate and deactivate hour window, dimming to 0.02
 * outside it.
 */
package com.dalrinex.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.TextViewAutoResize;

import java.util.Calendar;

public class Afterword extends Activity {

	private TextViewAutoResize afterword;
	private int deviceWidth;
	private int deviceHeight;
	private ImageView logo;
	private CustomerConfig customerConfig;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_afterword);

		if(!getString(R.string.test_application).isEmpty()) {
			View backgroundView = findViewById(R.id.layout_background);
			backgroundView.setBackgroundColor(Color.parseColor("#00C4B3"));		
		}

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);


		customerConfig = new CustomerConfig(this);

		afterword = (TextViewAutoResize) findViewById(R.id.textview_afterword);
		afterword.setText(Html.fromHtml(customerConfig.getAfterwordText()));

		setScreenBrightness();
		// Must run before the logo sizing below, which reads deviceWidth and deviceHeight.
		getDisplayMeasurement();

		logo = (ImageView) findViewById(R.id.imageview_afterword_logo);
		if(customerConfig.isDownloadedCustomerLogo()){
			Drawable logoDrawable = Drawable.createFromPath(customerConfig.getLogoFilepath());				
			// Sizes are integer percentages: a 1920 by 1080 pixel screen gives 19 * 35 = 665
			// pixels high and 10 * 85 = 850 wide.
			logo.getLayoutParams().height = deviceHeight/100*35;
			logo.getLayoutParams().width = deviceWidth/100*85;
			logo.setAdjustViewBounds(true);
			logo.setImageDrawable(logoDrawable);
		} else {
			logo.setBackground(getResources().getDrawable(R.drawable.logotype_touchpoint));
			logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}

		// Closes after the configured seconds times 1000: 5 gives 5000 ms, and 0 finishes on the
		// next pass of the message loop.
		new Handler().postDelayed(new Runnable(){ 
			@Override 
			public void run() {
				finish();
				overridePendingTransition(R.layout.animation_push_in, R.layout.animation_push_out);
			} 
		}, (customerConfig.getSec2ShowAfterword()*1000));
	}

	private void getDisplayMeasurement() {
		deviceWidth = getResources().getDisplayMetrics().widthPixels;
		deviceHeight = getResources().getDisplayMetrics().heightPixels;
	}

	private void setScreenBrightness() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		WindowManager.LayoutParams brightness = getWindow().getAttributes();
		// Null when no survey screen has set brightness in this process.
		if(AbstractSurvey.brightness == null) {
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
		}
		else
			brightness.screenBrightness = AbstractSurvey.brightness.screenBrightness;
		
		// Both times at 0 means no hour window; otherwise hours are inclusive, as in
		// AbstractSurvey.DisplayBrightness.
		if(customerConfig.getActiviateDisplayTime() == 0 && customerConfig.getDeactiviateDisplayTime() == 0) {
			getWindow().setAttributes(brightness);
		} else if( !(hour >= customerConfig.getActiviateDisplayTime() && hour <= customerConfig.getDeactiviateDisplayTime()) ) { 
			brightness.screenBrightness = 0.02f;
			getWindow().setAttributes(brightness);
		} else if( (hour >= customerConfig.getActiviateDisplayTime() && hour <= customerConfig.getDeactiviateDisplayTime()) ) {
			getWindow().setAttributes(brightness);
		}
	}
}
