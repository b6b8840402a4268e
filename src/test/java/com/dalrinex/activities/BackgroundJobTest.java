/*
 * Tests Dispatcher's background job against the portal for unit 2002. Each test answers or opens
 * the first question through real screens and then lets the job run by moving the main looper's
 * clock on a minute at a time. The job's network calls run on their own thread and post their
 * results back to the main looper. Checks look at the portal's recorded replies and logs, at
 * AnswerBank, at the saved preferences and at the log file.
 */
package com.dalrinex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrinex.util.WriteToFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Dispatcher's background job against the portal stand-in.
 */
public class BackgroundJobTest extends AppTest {

	/** Lets the job run, a minute at a time, until the condition holds. */
	private static void waitForJob(BooleanSupplier condition) throws InterruptedException {
		// Each poll moves the looper clock on by 60 seconds, so the job's delayed repost fires.
		// Between polls, waitFor's real sleep gives the executor thread time to reach the portal.
		waitFor(() -> {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			return condition.getAsBoolean();
		});
	}

	/** Unit 2002: picks Swedish and shows its first question. */
	private SurveyRegular firstQuestion() {
		startDispatcher("2002");
		ForewordMultiLanguage languages = screen(ForewordMultiLanguage.class);
		LinearLayout left = (LinearLayout) languages.findViewById(R.id.linearlayout_containing_flags_left);
		((ViewGroup) left.getChildAt(0)).getChildAt(0).performClick();
		handBack(languages);
		return screen(SurveyRegular.class);
	}

	private void answerFirstQuestion() {
		SurveyRegular regular = firstQuestion();
		// Tapping the first list item answers question 201 with reply 1, so AnswerBank holds
		// exactly one answer.
		tapItem(regular, R.id.listview_vertical, 0);
		handBack(regular);
		assertEquals(1, storedAnswers().size());
	}

	@Test
	public void answersReachThePortalAndLeaveTheAnswerBank() throws Exception {
		answerFirstQuestion();
		waitForJob(() -> storedAnswers().isEmpty());
		assertTrue(portal.replies().stream().anyMatch(reply -> "2002".equals(reply.get("unitID"))
				&& "201".equals(reply.get("questID")) && "1".equals(reply.get("replyID")) && "SVE".equals(reply.get("language"))));
	}

	@Test
	public void answersStayWhileThePortalIsDownAndSurviveARestart() throws Exception {
		// Replies collect on the shared portal across tests, so the count taken before answering
		// is the baseline.
		int delivered = portal.replies().size();
		answerFirstQuestion();
		portal.stop();
		try {
			String key = app.getString(R.string.answers_string);
			// The job's step on the main thread saves the answers still held after each run, so
			// the undelivered answer reaches the preferences.
			waitForJob(() -> prefs().getString(key, "").contains("QuestionID:201"));
			assertEquals(1, storedAnswers().size());
			// Destroying the activity saves the answers again. The new Dispatcher reads them back
			// when it starts its job.
			dispatcherController.pause().stop().destroy();
			Dispatcher restarted = Robolectric.buildActivity(Dispatcher.class).setup().get();
			assertEquals(1, restarted.answerBank.getAnswers().size());
			assertEquals(delivered, portal.replies().size());
		} finally {
			portal.start();
		}
	}

	@Test
	public void changedQuestionsShowOnlyAfterTheRespondentFinishes() throws Exception {
		Path questions = portalDir.toPath().resolve("data/units/2002/questions.txt");
		String original = new String(Files.readAllBytes(questions), StandardCharsets.UTF_8);
		try {
			SurveyRegular regular = firstQuestion();
			// Changes question text on the portal after the respondent has already started the
			// survey.
			Files.write(questions, original.replace("Hur nöjd är du?", "Hur nöjd är du idag?").getBytes(StandardCharsets.UTF_8));
			// The job keeps a changed question string as a pending update and does not replace the
			// one in use.
			waitForJob(() -> dispatcher.customerConfig.getQuestionStringUpdate() != null);
			tapItem(regular, R.id.listview_vertical, 0);
			handBack(regular);
			SurveyYesNo yesNo = screen(SurveyYesNo.class);
			// The next screen still gets the old text, and the new text only appears once the
			// survey is over and the foreword opens again.
			assertFalse(current.intent.getStringExtra(app.getString(R.string.questions_string)).contains("idag"));
			tap(yesNo, R.id.button_yesbutton);
			handBack(yesNo);
			screen(ForewordMultiLanguage.class);
			assertTrue(current.intent.getStringExtra(app.getString(R.string.questions_string)).contains("Hur nöjd är du idag?"));
		} finally {
			Files.write(questions, original.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void loggedErrorReachesThePortalAndLeavesTheLogFile() throws Exception {
		// The record is written before Dispatcher starts, so the job's first run reads it.
		new WriteToFile().log("Testfel", "trasig", "java", app);
		startDispatcher("2002");
		String logFilename = app.getString(R.string.logFilename);
		// clearLog deletes the file once every record in it has been sent, so the file reads back
		// as null.
		waitForJob(() -> readFile(logFilename) == null);
		assertTrue(portal.logs().stream().anyMatch(log -> "Testfel".equals(log.get("logType"))
				&& "trasig".equals(log.get("logStr")) && "1.0".equals(log.get("appVersion"))));
	}
}
