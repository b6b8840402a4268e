package com.dalrinex.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.WindowManager;

import com.dalrinex.http.ConnectionHandler;
import com.dalrinex.questions.AnswerBank;
import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.WriteToFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of Dispatcher: its state, its brightness and the background job that talks to the portal.
 * The job runs at once and then every minute. Its network calls run off the main thread, while
 * AnswerBank, CustomerConfig and the log file are only touched on the main thread, where
 * Dispatcher adds answers.
 */
public abstract class AbstractDispatcher extends Activity {

	protected Context ctx;
	protected AnswerBank answerBank;
	protected CustomerConfig customerConfig;
	protected SharedPreferences sharedPref;
	// Set by Dispatcher's battery receiver.
	protected int batteryPlugged;
	protected int batteryIndicator;

	private int timerBackgroundJob = 60000;
	private Handler handler = new Handler();
	private ExecutorService backgroundJob;

	/**
	 * Battery level 96 or more gives 0.9, and 65 or less gives 0.5. Outside the display hours the
	 * screen dims to 0.02, unless both hours are 0.
	 */
	protected void adjustDisplayBrightness() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		WindowManager.LayoutParams brightness = getWindow().getAttributes();
		if (batteryIndicator > 95)
			brightness.screenBrightness = 0.9f;
		else if (batteryIndicator > 85)
			brightness.screenBrightness = 0.8f;
		else if (batteryIndicator > 75)
			brightness.screenBrightness = 0.7f;
		else if (batteryIndicator > 65)
			brightness.screenBrightness = 0.6f;
		else
			brightness.screenBrightness = 0.5f;
		// Dispatcher calls this once before its customerConfig is made.
		if (customerConfig != null
				&& !(customerConfig.getActiviateDisplayTime() == 0 && customerConfig.getDeactiviateDisplayTime() == 0)
				&& !(hour >= customerConfig.getActiviateDisplayTime() && hour <= customerConfig.getDeactiviateDisplayTime())) {
			brightness.screenBrightness = 0.02f;
		}
		getWindow().setAttributes(brightness);
	}

	/**
	 * Reads back the answers that were not yet delivered, then starts the job.
	 */
	protected void initBackgroundjob() {
		answerBank.addAnswerString(sharedPref.getString(getString(R.string.answers_string), null));
		backgroundJob = Executors.newSingleThreadExecutor();
		handler.post(backgroundRun);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(backgroundRun);
		if (backgroundJob != null) {
			backgroundJob.shutdownNow();
			saveAnswers();
		}
		super.onDestroy();
	}

	private void saveAnswers() {
		sharedPref.edit().putString(getString(R.string.answers_string), answerBank.getAnswerString()).commit();
	}

	/**
	 * Takes a copy of what is to be sent on the main thread and hands it to the background thread.
	 */
	private Runnable backgroundRun = new Runnable() {
		@Override
		public void run() {
			final LinkedHashMap<String, String> answers = new LinkedHashMap<String, String>(answerBank.getAnswers());
			final String deviceID = sharedPref.getString(getString(R.string.deviceID), "");
			final String configAddress = getString(R.string.webservice_address_getConfig_v4_new) + deviceID;
			final String questionAddress = getString(R.string.webservice_address_getQuestion_new_temp) + deviceID;
			final String log = new WriteToFile().readFile(getString(R.string.logFilename));
			final String error = getString(R.string.error_message_from_webserivce).toLowerCase();

			backgroundJob.execute(new Runnable() {
				@Override
				public void run() {
					Thread.currentThread().setName("BackgroundJob: Dispatcher");
					final ArrayList<String> sentAnswers = new ArrayList<String>();
					for (String key : answers.keySet()) {
						if (taken(ConnectionHandler.connectToWebservice(answers.get(key)), error)) {
							sentAnswers.add(key);
						}
					}
					final String configString = ConnectionHandler.connectToWebservice(configAddress);
					final String questionString = ConnectionHandler.connectToWebservice(questionAddress);

					// Log records are "DateTime:...#<address>|".
					final ArrayList<String> sentLogs = new ArrayList<String>();
					if (log != null) {
						for (String record : log.split("\\|")) {
							String[] parts = record.split("#", 2);
							if (parts.length == 2 && taken(ConnectionHandler.connectToWebservice(parts[1]), error)) {
								sentLogs.add(record + "|");
							}
						}
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							answerBank.deleteAnswers(sentAnswers);
							saveAnswers();
							if (configString != null && configString.toLowerCase().startsWith("http")
									&& !configString.toLowerCase().contains(error) && configString.contains(";")
									&& !configString.equals(customerConfig.getConfigString())) {
								customerConfig.setConfigStringUpdate(configString);
							}
							if (questionString != null && !questionString.toLowerCase().contains(error)
									&& !questionString.equals(customerConfig.getQuestionString())) {
								customerConfig.setQuestionStringUpdate(questionString);
							}
							clearLog(sentLogs);
							if (!backgroundJob.isShutdown()) {
								handler.postDelayed(backgroundRun, timerBackgroundJob);
							}
						}
					});
				}
			});
		}
	};

	private static boolean taken(String reply, String error) {
		return reply != null && !reply.toLowerCase().contains(error);
	}

	/**
	 * Removes the sent records from the log file, which may have grown since it was read.
	 */
	private void clearLog(ArrayList<String> sentLogs) {
		if (sentLogs.isEmpty()) {
			return;
		}
		String logFilename = getString(R.string.logFilename);
		WriteToFile logFile = new WriteToFile(logFilename);
		String log = logFile.readFile(logFilename);
		if (log == null) {
			return;
		}
		for (String record : sentLogs) {
			log = log.replace(record, "");
		}
		if (log.isEmpty()) {
			logFile.deleteFile();
		} else {
			logFile.write(log);
		}
	}
}
