/*
 * Registers a device by sending a typed ID to a web service and, on success, stores the reply as
 * the device ID and opens GetConfigAndQuestion. onCreate sets up a full-screen, always-lit window,
 * asks for any missing permissions and wires the button. A click runs getSettingsFromService,
 * which clears the TOUCHPOINT preferences and then makes two blocking web calls through
 * webserviceConnection, reading each reply from the static asyncResponse. The two replies choose
 * one of three outcomes: bad device ID, wrong clock (which opens the date settings), or success.
 */
package com.dalrinex.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrinex.util.WriteToFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RegisterDevice extends Activity implements View.OnClickListener {
	Context ctx;
	/**
	 * Shared slot read after each web call; webserviceConnection sets it to null before every
	 * request, and a null left there is treated as no reply.
	 */
	public static String asyncResponse;
	Button buttonGetSettings;
	EditText inputedDeviceID;
	ImageView touchPointLogo;
	private String[] permissions;
	WriteToFile writeToFile;
	private static final int PERMISSION_REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_device);
		
		// Any non-empty test_application string replaces the layout's background with a fixed
		// colour.
		if(!getString(R.string.test_application).isEmpty())
			findViewById(R.id.layout_background).setBackgroundColor(Color.parseColor("#00C4B3"));


		WindowManager.LayoutParams params = getWindow().getAttributes();
		// A value of 1 is full brightness for this window only, overriding the system setting
		// while it is shown.
		params.screenBrightness = 1;
		getWindow().setAttributes(params);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		ctx = this;

		// The permission request does not wait for the user's answer, so the button is wired
		// whether or not the permissions end up granted.
		checkPermission();

		resizeImage();

		buttonGetSettings = (Button) findViewById(R.id.button_get_settings);
		buttonGetSettings.setOnClickListener(this);

		inputedDeviceID = (EditText) findViewById(R.id.edittext_inputdeviceID);

	}

	/**
	 * Requests any of the needed permissions that are not yet granted
	 */
	private boolean checkPermission() {
		// Only the permissions not yet granted are requested, so no dialog appears when all six
		// are already granted; the method returns true in either case.
		permissions = new String[] { Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION };

		List<String> listPermissionsNeeded = new ArrayList<String>();
		for (String p : permissions) {
			int result = ctx.checkCallingOrSelfPermission(p);
			if (result != PackageManager.PERMISSION_GRANTED) {
				listPermissionsNeeded.add(p);

			}

		}
		if (!listPermissionsNeeded.isEmpty()) {
			ActivityCompat.requestPermissions(this,
					listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
					100);

		}

		return true;
	}


	private void resizeImage() {
		touchPointLogo = (ImageView) findViewById(R.id.touchpointlogo_configure_device_activity);

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.button_get_settings) {
			getSettingsFromService();
		}
	}

	/**
	 * method to initiate and start the Async task
	 */
	private void getSettingsFromService() {
		SharedPreferences sharedPref = ctx.getSharedPreferences(
				getString(R.string.TOUCHPOINT), Context.MODE_PRIVATE);
		// Every stored value, including an earlier device ID, is removed before registering, so a
		// failed attempt leaves no device ID and SplashScreen routes back to this screen on the
		// next start.
		sharedPref.edit().clear().commit();

		String inputedID = inputedDeviceID.getText().toString().trim();
		writeToFile = new WriteToFile();
		Intent getConfigOnSuccess = new Intent(ctx,
				GetConfigAndQuestion.class);

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		// Whitespace is stripped from the formatted time, so the single space between date and
		// time is removed and the time follows the day digits directly.
		String checkTimeUrl = getString(R.string.webservice_address_check_time_new)
				+ dateFormat.format(new Date()).replaceAll("\\s+", "");

		String setUnitIDUrl = getString(R.string.webservice_address_setUnitID_new)
				+ inputedID;

		// The time check runs first. Its reply is copied into timeReply before the second call
		// replaces asyncResponse.
		webserviceConnection(checkTimeUrl);

		String timeReply = asyncResponse;

		webserviceConnection(setUnitIDUrl);

		String unitIDReply = asyncResponse;

		// A null from either call ends in the internet-access toast and keeps this screen open.
		if (timeReply != null && unitIDReply != null) {


			String errorMessage = getString(R.string.error_message_from_webserivce);

			// The error text is matched as a substring, ignoring case. The ID reply is checked
			// first, so when both replies carry the error the user sees the device ID message and
			// stays here.
			if (unitIDReply.toLowerCase().contains(errorMessage.toLowerCase())) {
				Toast toast = Toast
						.makeText(
								this,
								getString(R.string.toast_error_message_device_id),
								Toast.LENGTH_LONG);
				toast.show();

			} else if (timeReply.toLowerCase().contains(
					errorMessage.toLowerCase())) {
				Toast toast = Toast
						.makeText(
								this,
								getString(R.string.toast_error_message_wrong_date_time),
								Toast.LENGTH_LONG);
				toast.show();
				// Opens the system date settings and closes this screen, so registration has to be
				// started again after the clock is corrected.
				startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
				finish();

			} else {
				// The trimmed reply, not the typed ID, becomes the stored device ID, and kiosk
				// mode is stored as off.
				sharedPref.edit().remove(getString(R.string.deviceID)).commit();
				sharedPref.edit()
						.putString(getString(R.string.deviceID), unitIDReply.trim())
						.commit();
				sharedPref.edit()
						.putBoolean(
								getString(R.string.kiosk_mode_activated),
								false).commit();
				writeToFile
						.saveStringOnFile(
								"",
								ctx.getString(
										R.string.deviceIDFilename));
				writeToFile
						.saveStringOnFile(
								unitIDReply.trim(),
								ctx.getString(
										R.string.deviceIDFilename));
				finish();
				startActivity(getConfigOnSuccess);

			}
		} else
			Toast.makeText(this,
					getString(R.string.toast_error_message_internet_access),
					Toast.LENGTH_LONG).show();

	}

	/**
	 * Runs one request on BackgroundTaskRegisterDevice and blocks the caller for up to 5000 ms
	 * waiting for it. Any exception from execute or get, including a timeout, is swallowed, so the
	 * caller learns of a failure only through asyncResponse.
	 */
	private void webserviceConnection(String urlToFetch) {

		BackgroundTaskRegisterDevice readDatabaseTask = new BackgroundTaskRegisterDevice(
				this);
		// Cleared here too, so a request that never runs leaves no earlier reply behind.
		asyncResponse = null;
		try {
			readDatabaseTask.execute(urlToFetch);

			readDatabaseTask.get(5000, TimeUnit.MILLISECONDS);

		} catch (Exception e) {

		}

	}

}
