/*
 * Admin screen opened by the password dialog in AbstractSurvey. It forces full brightness, shows
 * the app version and the stored device ID, and offers three actions: go back to Dispatcher,
 * re-register the device, or toggle lock-task kiosk mode. The kiosk toggle is shown only when this
 * app is the device owner, and the hardware back key is ignored.
 */
package com.dalrinex.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.WriteToFile;

public class ChangeSettings extends Activity implements View.OnClickListener {

	Context ctx;
	TextView buttonRegisterDevice;
	TextView buttonSetDefaultApp;
	TextView versionName;
	TextView buttonBack;
	TextView customerID;

	WriteToFile writeToFile = new WriteToFile();

	SharedPreferences sharedPref;
	CustomerConfig customerConfig;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_settings);

		if(!getString(R.string.test_application).isEmpty()){
			View backgroundView = findViewById(R.id.layout_background);
			backgroundView.setBackgroundColor(Color.parseColor("#00C4B3"));
		}
		
		ctx = this;
		final ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		
		WindowManager.LayoutParams brightness = ChangeSettings.this.getWindow().getAttributes();		
		// Full brightness here, whatever the battery level or hour window used on survey screens.
		brightness.screenBrightness = 1.0f;
		ChangeSettings.this.getWindow().setAttributes(brightness);

		sharedPref = getSharedPreferences(getString(R.string.TOUCHPOINT),Context.MODE_PRIVATE);
		
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		buttonRegisterDevice = (TextView) findViewById(R.id.textview_register_device);
		buttonSetDefaultApp = (TextView) findViewById(R.id.textview_set_default_app);
		customerID = (TextView) findViewById(R.id.textview_customer_id);
		buttonBack = (TextView) findViewById(R.id.textview_back);
		versionName = (TextView) findViewById(R.id.textview_version_text);
		
		versionName.invalidate();
		versionName.setText(getString(R.string.app_version_portal));
		
		// Shows "Unknown Error" when no device ID is stored.
		customerID.setText("Device Identity: "+sharedPref.getString(getString(R.string.deviceID), "Unknown Error"));
		
		buttonRegisterDevice.setOnClickListener(this);
		// Lock-task packages can be set only by the device owner, so on other installs the toggle
		// is hidden.
		if(devicePolicyManager.isDeviceOwnerApp(getPackageName())){
	        buttonSetDefaultApp.setOnClickListener(this);
			// The label follows the live lock-task state when the screen opens, while the toggle
			// itself follows the kiosk_mode_activated preference.
			if( activityManager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_LOCKED)
				buttonSetDefaultApp.setText(R.string.buttontext_kioskmode_on);
		}
		else
			buttonSetDefaultApp.setVisibility(View.GONE);
		buttonBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			// Finishes this screen first, then opens Dispatcher.
			finish();
			startActivity(new Intent(this, Dispatcher.class));
			break;
		case R.id.textview_register_device:
			// commit writes synchronously, so the ID is gone from preferences before
			// RegisterDevice starts; the ID file is also overwritten with an empty string.
			sharedPref.edit().remove(getString(R.string.deviceID)).commit();	
			writeToFile.saveStringOnFile("", ctx.getString(R.string.deviceIDFilename));
			

			Intent registerDevice = new Intent(this, RegisterDevice.class);
			registerDevice.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(registerDevice);
			
			break;
		case R.id.textview_set_default_app:
			// Turning kiosk mode on adds this package to the lock-task list and then pins it, so
			// startLockTask enters lock mode without a user prompt; turning it off clears the flag
			// and unpins.
			if (sharedPref.getBoolean(getString(R.string.kiosk_mode_activated), false) == false) {

				DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
				ComponentName mAdminComponentName = new ComponentName(this,LockDevice.class);
				
				if (mDevicePolicyManager.isDeviceOwnerApp(getPackageName())) {
					buttonSetDefaultApp.setText(getString(R.string.buttontext_kioskmode_on));
					sharedPref.edit().putBoolean(getString(R.string.kiosk_mode_activated), true).apply();
					mDevicePolicyManager.setLockTaskPackages(mAdminComponentName, new String[] { getPackageName() });
					startLockTask();
				}

			} else {
				buttonSetDefaultApp.setText(getString(R.string.buttontext_kioskmode_off));
				sharedPref.edit().putBoolean(getString(R.string.kiosk_mode_activated), false).apply();
				stopLockTask();
			}
			break;
		}

	}
	
	@Override
	public void onBackPressed() {
		
	}
}
