package com.dalrinex.activities;

import android.app.Activity;

import com.dalrinex.http.ConnectionHandler;
import com.dalrinex.util.AbstractBackgroundTask;

/**
 * Task which retrieves configuration and contents of survey from server via web-service.
 */
class BackgroundTaskGetConfigAndQuestionActivity extends AbstractBackgroundTask {

	/**
	 * Creates this task.</br>
	 * Message is shown to user when task is running.
	 * @param context is the current activity's context.
	 */
	public BackgroundTaskGetConfigAndQuestionActivity(Activity context) {
		super(context);
	}

	/**
	 * Clears the shared result first. BackgroundTaskImageParser writes the same static field, so
	 * overlapping runs overwrite each other.
	 */
	@Override
	protected Void doInBackground(String... params) {
		Thread.currentThread().setName("AsyncTask: GetConfigAndQuestionActivity");
		GetConfigAndQuestion.asyncResponse = null;
		GetConfigAndQuestion.asyncResponse = ConnectionHandler.connectToWebservice(params[0]);
		return null;
	}
}
