package com.dalrinex.activities;

import android.app.Activity;

import com.dalrinex.http.ConnectionHandler;
import com.dalrinex.util.AbstractBackgroundTask;

/**
 * Runs the web-service call for params[0] and leaves the result in RegisterDevice.asyncResponse,
 * which is cleared to null first.
 */
class BackgroundTaskRegisterDevice extends AbstractBackgroundTask {

	/**
	 * Creates this task.</br>
	 * Message is shown to user when task is running.
	 * @param context is the current activity's context.
	 */
	public BackgroundTaskRegisterDevice(Activity context) {
		super(context);
	}

	@Override
	protected Void doInBackground(String... params) {
		Thread.currentThread().setName("AsyncTask: BackgroundTaskRegisterDevice");
		RegisterDevice.asyncResponse = null;
		RegisterDevice.asyncResponse = ConnectionHandler.connectToWebservice(params[0]);
		return null;
	}
}
