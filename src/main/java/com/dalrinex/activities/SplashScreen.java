/*
 * Shows a splash layout briefly, then opens Dispatcher if a device ID is already stored in the
 * TOUCHPOINT preferences, or RegisterDevice if not. A background thread does the waiting and the
 * routing. A touch clears active, which ends the wait early, and the back key does nothing while
 * the splash is shown.
 */
package com.dalrinex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

public class SplashScreen extends Activity {

	/**
	 * Cleared by onTouchEvent; once it is false, the wait loop stops after its current sleep.
	 */
	protected boolean active = true;
	protected int splashTime = 200;
	private Context ctx;
	SharedPreferences sharedPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
			if(!getString(R.string.test_application).isEmpty())
				findViewById(R.id.layout_background).setBackgroundColor(Color.parseColor("#00C4B3"));
	
	
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = 1;
		getWindow().setAttributes(params);
	
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	
		ctx = this;
	
		sharedPref = ctx.getSharedPreferences(getString(R.string.TOUCHPOINT),
				Context.MODE_PRIVATE);

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Each pass sleeps 1000 ms but adds only 100 to waited, so with splashTime 200
					// the loop runs two passes, about 2 seconds. A touch during a sleep stops
					// waited from growing and ends the loop when that sleep ends, up to 1 s later.
					while (active && (waited < splashTime)) {
						sleep(1000);
						if (active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
				} finally {
					// The routing sits in finally, so it also runs when the thread is interrupted.
					finish();

					// If the TouchpointID exist in the sharedPreferences
					// DeviceRegistration has already been done (jump to
					// Dispatcher activity)
					if (sharedPref.contains(getString(R.string.deviceID))) {
						startActivity(new Intent(ctx, Dispatcher.class));
						finish();
						overridePendingTransition(R.layout.animation_push_in,
								R.layout.animation_push_out);

						// DeviceRegistration have not been done, jump to
						// DeviceRegistration activity
					} else {
						startActivity(new Intent(ctx, RegisterDevice.class));
						finish();
						overridePendingTransition(R.layout.animation_push_in,
								R.layout.animation_push_out);
					}
				}
			}

		};
		splashTread.start();
	}

	/**
	 * Overrides onTouch event to close the initial SplashScreen
	 */
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			active = false;
		}
		return true;
	}

	/**
	 * Overrides onBackPressed() to do nothing when pressing Back-button
	 */
	@Override
	public void onBackPressed() {
	}

}
