/*
 * Loads the app's survey and display settings from one private SharedPreferences file into fields,
 * using built-in defaults for anything never stored, and lets callers read them and save a few
 * strings back. init does all the loading and must run before any getter; the constructor calls
 * it, and calling it again with a context rereads everything. Button and header sizes are stored
 * as a choice from 1 to 3 and converted to pixels with the screen density. The question, config
 * and device ID setters write preferences and the field together, while the update-string getters
 * and getConfigString reread preferences on every call.
 */
package com.dalrinex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.dalrinex.activities.R;

/**
 * Class control class for configuration of the system.
 * 
 */
public class CustomerConfig {

	// Private fields.
	private SharedPreferences sharedPreferences;
	private Context ctx;
	/**
	 * Screen metrics that setButtonSize and setHeaderSize use to turn density-independent sizes
	 * into pixels.
	 */
	private DisplayMetrics metrics;

	private String applicationLanguage;
	
	private String deviceID;
	private String addressLogo;
	private String logoFilepath;
	private String headerColor;
	/**
	 * Pixel height chosen in setHeaderSize from the stored size option.
	 */
	private int headerSize;

	private String forewordText;
	private String afterwordText;
	
	private String questionString;
	private String questionStringUpdate;

	private String configString;
	private String configStringUpdate;
		
	/**
	 * Milliseconds; the default of 15 * 1000 is 15 seconds.
	 */
	private int timerSec;
	/**
	 * Pixels; the answer list adapter uses this as left and right padding.
	 */
	private int buttonSize;
	private String buttonColorGradientOne;
	private String buttonColorGradientTwo;

	private String buttonTextColor;
	
	// Colors of focused button
	private String buttonColorFocused;

	private int configSec2ShowAfterword;

	// First and last page
	private boolean showForeword;
	private boolean showAfterword;
	
	private boolean downloadedCustomerLogo;

	// Resets timers
	private boolean timerReset;

	// Shows button for sending a sms
	private boolean showForewordButtonSendSms;
	
	private int activiate_display_time;
	private int deactiviate_display_time;

	public CustomerConfig(Context ctx) {
		init(ctx);
	}

	/**
	 * Calling this again reloads everything. It resets both update strings to null and reads
	 * deviceID back from preferences.
	 */
	public void init(Context ctx) {
		this.ctx = ctx;		
		this.deviceID=null;
		// The two update fields are not loaded here; their getters read preferences each time they
		// are called.
		this.configStringUpdate=null;
		this.questionStringUpdate=null;
		
		this.metrics = ctx.getResources().getDisplayMetrics();
		// Every setting lives in one private preferences file whose name comes from a string
		// resource, and every read and write in this class goes through it.
		this.sharedPreferences = ctx.getSharedPreferences(ctx
				.getString(R.string.TOUCHPOINT), Context.MODE_PRIVATE);
		this.deviceID = sharedPreferences.getString(ctx.getString(R.string.string_deviceID), null);
		
		this.showForewordButtonSendSms=false;
		this.showForewordButtonSendSms=sharedPreferences.getBoolean(ctx.getString(R.string.config_show_foreword_button_send_sms), false);

		// The logo path is loaded through its setter, which only sets the field.
		this.setLogoFilepath(sharedPreferences.getString(ctx.getString(R.string.config_logo_filepath), ""));
		this.downloadedCustomerLogo = sharedPreferences.getBoolean(ctx.getString(R.string.config_downloaded_image_from_ws), false);
		
		this.questionString = null;
		this.questionString = sharedPreferences.getString(ctx.getString(R.string.questions_string), null);
		
		this.configString=null;
		this.configString = sharedPreferences.getString(ctx.getString(R.string.config_string), null);
		
		this.addressLogo = null;
		this.addressLogo = sharedPreferences.getString(ctx.getString(R.string.config_address_logo), null);
		
		// The 2 is only a fallback pixel value; setHeaderSize replaces it for a stored choice of
		// 1, 2 or 3 and leaves it for any other number.
		this.headerSize = 2;
		setHeaderSize();

		this.headerColor = "#000000";
		this.headerColor = sharedPreferences.getString(
				ctx.getString(R.string.config_header_color), "#000000");

		// As with the header, 2 is a fallback pixel value that setButtonSize replaces only for a
		// stored choice of 1, 2 or 3.
		this.buttonSize = 2;
		setButtonSize();
	
		this.buttonColorGradientOne = "#00cca8";
		this.buttonColorGradientOne = sharedPreferences.getString(ctx.getString(R.string.config_button_color_gradient_one), "#00cca8");
		
		this.buttonColorGradientTwo = "#00cca8";
		this.buttonColorGradientTwo = sharedPreferences.getString(ctx.getString(R.string.config_button_color_gradient_two), "#00cca8");
		
		// Default color of text inside button.
		this.buttonTextColor = "#ffffff";
		this.buttonTextColor = sharedPreferences.getString(ctx.getString(R.string.config_button_text_color), "#ffffff");
		
		this.buttonColorFocused = "#00805c";
		this.buttonColorFocused = sharedPreferences.getString(ctx.getString(R.string.config_button_color_focused), "#00805c");

		this.configSec2ShowAfterword = 15;
		this.configSec2ShowAfterword = sharedPreferences.getInt(ctx.getString(R.string.config_sec_2_show_afterword), 15);

		this.showForeword = false;
		// Page flags are stored as ints, and only the exact value 1 turns one on; 0, 2 or a
		// missing key all leave it false.
		if (sharedPreferences.getInt(ctx.getString(R.string.config_show_first_page), 0) == 1) {
			this.showForeword = true;
		}
		
		this.forewordText = "Välkommen till vår undersökning";
		this.forewordText = sharedPreferences.getString(ctx.getString(R.string.config_text_first_page), "Välkommen till vår undersökning");

		this.showAfterword = false;
		if (sharedPreferences.getInt(ctx.getString(R.string.config_show_last_page), 0) == 1) {
			this.showAfterword = true;
		}
		
		this.afterwordText = "Tack";
		this.afterwordText = sharedPreferences.getString(ctx.getString(R.string.config_text_last_page), "Tack");
		
		this.timerReset = false;
		if (sharedPreferences.getInt(ctx.getString(R.string.config_timer_reset), 0) == 1) {
			this.timerReset = true;
		}

		this.timerSec = 15 * 1000;
		this.timerSec = sharedPreferences.getInt(ctx.getString(R.string.config_timer_sec), 15 * 1000);

		this.applicationLanguage = "sv";
		this.applicationLanguage = sharedPreferences.getString(ctx.getString(R.string.config_application_language), "sv");
		
		this.activiate_display_time = 448;
		this.activiate_display_time = sharedPreferences.getInt(ctx.getString(R.string.config_application_activate_display_time), 448);
		
		this.deactiviate_display_time = 2100;
		this.deactiviate_display_time = sharedPreferences.getInt(ctx.getString(R.string.config_application_deactivate_display_time), 2100);
		
	}

	/**
	 * Sets the button size
	 */
	private void setButtonSize() {
		// At density 2.0, choice 1 gives 200, choice 2 gives 100 and choice 3 gives 20 pixels; the
		// int cast drops fractions, so density 1.5 with choice 3 gives 15.
		switch (sharedPreferences.getInt(ctx.getString(R.string.config_button_size), 2)) {
		case 1:
			this.buttonSize = (int) (100 * metrics.density);
			break;
		case 2:
			this.buttonSize = (int) (50 * metrics.density);
			break;
		case 3:
			this.buttonSize = (int) (10 * metrics.density);
			break;
		}
	}

	/**
	 * Sets the header size on the top/upper part of the system.
	 */
	private void setHeaderSize() {
		// Maps choice 1, 2 or 3 to 50, 60 or 70 dp scaled by density, so choice 2 at density 1.5
		// gives 90 pixels; an unknown choice keeps the value set before the call.
		switch (sharedPreferences.getInt(ctx.getString(R.string.config_header_size), 2)) {
		case 1:
			this.headerSize = (int) (50 * metrics.density);
			break;
		case 2:
			this.headerSize = (int) (60 * metrics.density);
			break;
		case 3:
			this.headerSize = (int) (70 * metrics.density);
			break;
		}
	}
	

	// Getters for private fields.
	public String getApplicationLanguage() {
		return applicationLanguage;
	}
	
	public String getButtonColorGradientOne() {
		return this.buttonColorGradientOne;
	}
	
	public String getButtonColorGradientTwo() {
		return this.buttonColorGradientTwo;
	}
	
	public String getButtonTextColor() {
		return this.buttonTextColor;
	}
	
	public String getButtonColorFocused() {
		return this.buttonColorFocused;
	}
	
	public String getQuestionString() {
		return this.questionString;
	}
	
	public String getAddressLogo() {
		return this.addressLogo;
	}
	
	public String getHeaderColor() {
		return this.headerColor;
	}

	public String getForewordText() {
		return this.forewordText;
	}
	
	public String getLogoFilepath() {
		return this.logoFilepath;
	}

	public String getAfterwordText() {
		return this.afterwordText;
	}
	
	public String getDeviceID() {
		return this.deviceID;
	}

	public int getButtonSize() {
		return buttonSize;
	}

	public int getHeaderSize() {
		return headerSize;
	}

	public int getSec2ShowAfterword() {
		return configSec2ShowAfterword;
	}

	public int getTimerSec() {
		return timerSec;
	}
	
	public int getActiviateDisplayTime() {
		return this.activiate_display_time;
	}
	
	public int getDeactiviateDisplayTime() {
		return this.deactiviate_display_time;
	}

	/**
	 * Information if first page should be shown or not.
	 * 
	 * @return 	true if first page should be shown.
	 * 			false if first page should not be shown.
	 */
	public boolean showForeword() {
		return showForeword;
	}

	/**
	 * Information if last page should be shown or not.
	 * 
	 * @return 	true if last page should be shown. 
	 * 			false if last page should not be shown.
	 */
	public boolean showAfterword() {
		return showAfterword;
	}

	/**
	 * Information if timers should be reset or not.
	 * 
	 * @return true if timers should be reset. false if timers should not be reset.
	 */
	public boolean isTimerReset() {
		return timerReset;
	}
	
	public boolean isDownloadedCustomerLogo() {
		return this.downloadedCustomerLogo;
	}

	/**
	 * Information if button should be shown/visibly.
	 * 
	 * @return 	true if button should be shown.
	 * 			false if button should not be shown.
	 */
	public boolean showForewordButtonSendSms() {
		return this.showForewordButtonSendSms;
	}
	
	public Context getCtx() {
		return ctx;
	}

	/*** Setters for private fields ***/

	public void setLogoFilepath(String aLogoFilepath) {
		// Unlike the other setters, this one keeps the path only in memory, and the next init
		// replaces it with the value in preferences.
		this.logoFilepath = aLogoFilepath;
	}
	
	public void setDeviceID(String aDeviceID) {		
		// commit() writes synchronously before the field changes, so the stored and in-memory
		// values match once this returns.
		this.sharedPreferences.edit().putString(ctx.getString(R.string.string_deviceID), aDeviceID).commit();
		this.deviceID = aDeviceID;
	}
	
	public void setQuestionString(String aQuestionString) {		
		if (aQuestionString!=null) {
			// Whitespace is trimmed before saving; null is passed on untrimmed.
			aQuestionString=aQuestionString.trim();
		}
		this.sharedPreferences.edit().putString(ctx.getString(R.string.questions_string), aQuestionString).commit();
		this.questionString = aQuestionString;
	}

	public String getQuestionStringUpdate() {
		// Rereads preferences on every call rather than trusting the field, so a value saved by
		// another CustomerConfig instance is returned.
		this.questionStringUpdate=this.sharedPreferences.getString(ctx.getString(R.string.questions_update_string), null);
		return questionStringUpdate;
	}
	
	public void setQuestionStringUpdate(String aQuestionString) {	
		if (aQuestionString!=null) {
			aQuestionString=aQuestionString.trim();
		}	
		this.sharedPreferences.edit().putString(ctx.getString(R.string.questions_update_string), aQuestionString).commit();
		this.questionStringUpdate = aQuestionString;
	}
	
	public String getConfigString() {
		// Rereads the stored config string on every call and refreshes the field that init loaded.
		this.configString = this.sharedPreferences.getString(ctx.getString(R.string.config_string), "");
		return configString;
	}
	
	
	
	public void setConfigStringUpdate(String aConfigString) {
		if (aConfigString!=null) {
			aConfigString = aConfigString.trim();
		}
		this.sharedPreferences.edit().putString(ctx.getString(R.string.config_update_string), aConfigString).commit();
		this.configStringUpdate = aConfigString;
	}
	
	public String getConfigStringUpdate() {
		this.configStringUpdate = this.sharedPreferences.getString(ctx.getString(R.string.config_update_string), null);
		return configStringUpdate;
	}
	
	
}
