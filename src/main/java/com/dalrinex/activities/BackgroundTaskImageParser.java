package com.dalrinex.activities;

import android.app.Activity;

import com.dalrinex.http.ConnectionHandler;
import com.dalrinex.util.AbstractBackgroundTask;

/**
 * Runs ConnectionHandler.imageParser on params[0] and stores the result in the static
 * GetConfigAndQuestion.asyncResponse.
 */
class BackgroundTaskImageParser extends AbstractBackgroundTask {

	/**
	 * Creates this task.</br>
	 * Message is shown to user when task is running.
	 * @param context is the current activity's context.
	 */
	public BackgroundTaskImageParser(Activity context) {
		super(context);
	}

	@Override
	protected Void doInBackground(String... params) {
		Thread.currentThread().setName("AsyncTask: BackgroundTaskImageParser");
		GetConfigAndQuestion.asyncResponse = null;
		GetConfigAndQuestion.asyncResponse = ConnectionHandler.imageParser(context, params[0]);
		return null;
	}
}
