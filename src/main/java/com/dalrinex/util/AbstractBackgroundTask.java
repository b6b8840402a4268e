/*
 * Base for background tasks that show a "Processing" dialog from just before the work starts until
 * it finishes; subclasses supply the work in doInBackground.
 */
package com.dalrinex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Base class for async tasks that show a progress dialog while running.
 *
 */
public abstract class AbstractBackgroundTask extends AsyncTask<String, Void, Void> {
	protected Context context;
	private ProgressDialog dialog;

	public AbstractBackgroundTask(Activity context) {
		this.context = context;
		dialog = new ProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		// onPreExecute runs on the UI thread before doInBackground, and onPostExecute dismisses
		// this same dialog after it returns.
		dialog.setMessage("Processing");
		dialog.show();
	}

	@Override
	protected void onPostExecute(Void unused) {
		dialog.dismiss();
		super.onPostExecute(unused);
	}

	@Override
	protected Void doInBackground(String... params) {
		// This default does no work and returns null.
		return null;
	}
}
