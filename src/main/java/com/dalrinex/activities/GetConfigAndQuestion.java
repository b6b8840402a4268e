/*
 * Fetches the device's configuration and survey questions from web services, checks them and
 * stores them in files and SharedPreferences. If a logo is configured, it downloads it, then opens
 * Dispatcher. A second button clears the device id and opens RegisterDevice. Each web call starts
 * a background task, blocks up to 5 seconds for it, and then reads the result from the static
 * asyncResponse, so calls are made and read strictly one after another. When any check fails, a
 * toast is shown and the screen stays open for another try.
 */
package com.dalrinex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.DataParser;
import com.dalrinex.util.WriteToFile;

import java.util.concurrent.TimeUnit;

public class GetConfigAndQuestion extends Activity implements View.OnClickListener{
	/**
	 * Result slot read right after each blocking web call; the next call overwrites it.
	 */
	static String asyncResponse;
	Context ctx;
	WriteToFile writeToFile=new WriteToFile();
	String customerFilePath, customerLogoAddress;
	Button buttonGetMySettings, buttonReregisterMyDevice;
	SharedPreferences sharedPref;
	CustomerConfig customerConfig;
	  
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.get_settings);
		
		if (!getString(R.string.test_application).isEmpty()) {
			findViewById(R.id.layout_background).setBackgroundColor(Color.parseColor("#00C4B3"));
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Full brightness on this setup screen.
		lp.screenBrightness = 1.0f;
		getWindow().setAttributes(lp);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		ctx = this; 
		buttonGetMySettings = (Button) findViewById(R.id.button_get_my_settings);
		buttonGetMySettings.setOnClickListener(this);
		buttonReregisterMyDevice = (Button) findViewById(R.id.button_reregister_my_device);
		buttonReregisterMyDevice.setOnClickListener(this);
		
		sharedPref = ctx.getSharedPreferences(getString(R.string.TOUCHPOINT), Context.MODE_PRIVATE);
	}
	
	/**
	 * Back does nothing, so the screen is left only through a successful fetch or reregistration.
	 */
	@Override
	public void onBackPressed(){
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		switch (viewId) {
		case R.id.button_get_my_settings:
			getMySettingsFromService();
			break;
		case R.id.button_reregister_my_device:
			/* Removes deviceId from Shared preferences and file 
			 * Starts RegisterDevice.class		
			 */
			sharedPref.edit().remove(getString(R.string.deviceID)).commit();
			// Writing an empty string blanks the device id file whose contents
			// getMySettingsFromService appends to its addresses.
			writeToFile.saveStringOnFile("", ctx.getString(R.string.deviceIDFilename));
			startActivity(new Intent(this,RegisterDevice.class));
			finish();
			break;
		}
		
		
		
	}
	/**
	 * Retrieves the question from the web service and the settings from server
	 * 
	 */
	private void getMySettingsFromService(){
		// Error text the web service puts in a failed reply; both responses are searched for it
		// case-insensitively.
		String error = getString(R.string.error_message_from_webserivce);
		// Appends the device id read from file to each service address.
		String configAddressName = getString(R.string.webservice_address_getConfig_v4_new) + writeToFile.readFile(ctx.getString(R.string.deviceIDFilename));
		String questionAddressName = getString(R.string.webservice_address_getQuestion_new_temp) + writeToFile.readFile(ctx.getString(R.string.deviceIDFilename));
		
		webserviceConnection(configAddressName);
		// Read before the next call, which reuses asyncResponse.
		String configString = asyncResponse!=null ? asyncResponse.trim() : null;
		
		webserviceConnection(questionAddressName);
		String questionString = asyncResponse!=null ? asyncResponse.trim() : null;
		
		/** Check config */
		if(configString!=null && questionString!=null){
			if(!configString.toLowerCase().startsWith("http")){	/** config must start with a web address */
				writeToFile.log(getString(R.string.log_error_message_wrong_config), configString, configString, ctx);
				Toast.makeText(this, getString(R.string.toast_error_message_wrong_config), Toast.LENGTH_LONG).show();
			}else if(configString.toLowerCase().contains(error.toLowerCase()) || !configString.contains(";")){
				writeToFile.log(getString(R.string.log_error_message_wrong_config), configString, configString, ctx);
				Toast.makeText(this, getString(R.string.toast_error_message_wrong_config), Toast.LENGTH_LONG).show();
			}else if(questionString!=null && !questionString.toLowerCase().contains(error.toLowerCase())){
				// Questions and config are written to their files before the config is parsed, and
				// CustomerConfig is built only after configParserWebToApp has run on the new
				// config.
				writeToFile.saveStringOnFile(questionString,ctx.getString(R.string.questionFilename));
				
				writeToFile.saveStringOnFile(configString,ctx.getString(R.string.configFilename));
				DataParser.configParserWebToApp(configString, ctx);
				customerConfig = new  CustomerConfig(this);
				// A logo address over 20 chars triggers a download. A shorter or missing address
				// records no downloaded logo and proceeds without one.
				if(customerConfig.getAddressLogo()!=null && customerConfig.getAddressLogo().length()>20){ 
					customerLogoAddress = customerConfig.getAddressLogo();
					imageParser(customerLogoAddress);
					// asyncResponse now holds the logo task's result, used as the saved image
					// path; null leaves the screen open with an error toast.
					customerFilePath = asyncResponse;
					if(customerFilePath!=null){
						sharedPref.edit().putBoolean(getString(R.string.config_downloaded_image_from_ws), true).commit();
						sharedPref.edit().putString(getString(R.string.config_logo_filepath), customerFilePath).commit();
						
						finishActivity(questionString);
					}else{
						Toast.makeText(this, getString(R.string.toast_error_message_image_parser), Toast.LENGTH_LONG).show();
					}
				}else{
					sharedPref.edit().putBoolean(getString(R.string.config_downloaded_image_from_ws), false).commit();
					finishActivity(questionString);
				}
			}else{
				writeToFile.log(getString(R.string.log_error_message_wrong_questions), questionString, questionString, ctx);
				Toast.makeText(this, getString(R.string.toast_error_message_wrong_questions), Toast.LENGTH_LONG).show();
			}
		/** If questionString/configString is null */
		}else{
			// Only one log entry is written: a missing config is reported even when the questions
			// are missing too.
			if(configString==null){
				writeToFile.log(getString(R.string.log_error_message_empty_config), "Empty config from Portal", "Empty config from Portal", ctx);
			}else{
				writeToFile.log(getString(R.string.log_error_message_empty_question), "Empty question from Portal", "Empty question from Portal", ctx);
			}
			Toast.makeText(this, getString(R.string.toast_error_message_internet_access), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Saves question, go to Dispatcher and finishes activity.
	 * 
	 * @param questionString
	 */
	private void finishActivity(String questionString){
		// Both the current and the update question strings are cleared before the new questions
		// are stored. commit writes each change synchronously before Dispatcher starts.
		sharedPref.edit().remove(getString(R.string.questions_string)).commit();
		sharedPref.edit().remove(getString(R.string.questions_update_string)).commit();
		sharedPref.edit().putString(getString(R.string.questions_string), questionString).commit();
		startActivity(new Intent(ctx,Dispatcher.class));
		finish();
	}
	
	/**
	 * Fetch data from web service.
	 * 
	 * @param address
	 */
	private void webserviceConnection(String address){
		BackgroundTaskGetConfigAndQuestionActivity getConfigAndQuestion = new BackgroundTaskGetConfigAndQuestionActivity(this);
		try{
			getConfigAndQuestion.execute(address);
			// get blocks the UI thread for up to 5000 ms. A timeout or task error shows a toast,
			// and the caller still reads asyncResponse afterwards.
			getConfigAndQuestion.get(5000,TimeUnit.MILLISECONDS);
		}catch(Exception e){
			Toast.makeText(this, getString(R.string.toast_error_message_retrieve_data), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Fetch image from web service.
	 * 
	 * @param address
	 */
	private void imageParser(String address){
		BackgroundTaskImageParser bgImageParser = new BackgroundTaskImageParser(this);
		try{
			bgImageParser.execute(address);
			// Same 5000 ms block as webserviceConnection, but failures show nothing here; the
			// caller checks asyncResponse for null.
			bgImageParser.get(5000,TimeUnit.MILLISECONDS);
		}catch(Exception e){
		}
	}
	
	
}
