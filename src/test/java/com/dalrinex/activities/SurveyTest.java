/*
 * Drives survey runs for units 1001 and 2002 through Dispatcher, which opens one question screen
 * after another. Each step finds the current screen, taps or types as a respondent would, and
 * hands the screen's result back so Dispatcher can pick the next one. Stored answers are then
 * matched against saveReply parameters. Other tests open a single screen from a one-line question
 * string, or rewrite the unit's questions file, to check input rules, text sizes, timeouts, the
 * SMS path, language choice and screen brightness.
 */
package com.dalrinex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrinex.util.CustomerConfig;
import com.dalrinex.util.TextViewAutoResize;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Calendar;

/**
 * The survey run as a respondent runs it: Dispatcher opens each screen, the respondent taps, and
 * the screen's result goes back to Dispatcher.
 */
public class SurveyTest extends AppTest {

	/**
	 * The question heading used by the question screens; on SurveyRegular it is a
	 * TextViewAutoResize.
	 */
	private static final int QUESTION_TEXT = R.id.textview_question;

	private String question(Activity screen) {
		return ((TextView) screen.findViewById(QUESTION_TEXT)).getText().toString();
	}

	/** Unit 1001: the foreword's "send SMS" opens the SMS screen. */
	private SurveySendSms toSms() {
		Foreword foreword = foreword();
		tap(foreword, R.id.button_foreword_send_sms);
		handBack(foreword);
		return screen(SurveySendSms.class);
	}

	/**
	 * Used after startSurvey with position 0, which answers question 101 without bringing up its
	 * sequel, so SurveyMultiple comes next.
	 */
	private void answerRegular(int position) {
		SurveyRegular regular = screen(SurveyRegular.class);
		tapItem(regular, R.id.listview_vertical, position);
		handBack(regular);
	}

	/** Answers 101 to 105 and stops at the free-text question 106. */
	private SurveyFreeText toFreeText() {
		// Position 0 on each choice screen keeps the run on the shortest path, with no sequel
		// question and a single multiple-choice answer.
		startSurvey();
		answerRegular(0);
		SurveyMultiple multiple = screen(SurveyMultiple.class);
		tapItem(multiple, R.id.listview_vertical, 0);
		tap(multiple, R.id.button_submit_answers);
		handBack(multiple);
		SurveyThumb thumb = screen(SurveyThumb.class);
		tapItem(thumb, R.id.gridview_thumb, 0);
		handBack(thumb);
		SurveyYesNo yesNo = screen(SurveyYesNo.class);
		tap(yesNo, R.id.button_yesbutton);
		handBack(yesNo);
		return screen(SurveyFreeText.class);
	}

	/**
	 * The free-text field is looked up by a fixed numeric ID rather than an R.id value.
	 */
	private static EditText freeTextField(SurveyFreeText freeText) {
		return (EditText) freeText.findViewById(123456789);
	}

	@Test
	public void wholeSurveyStoresEachAnswerAndStartsOver() {
		startSurvey();
		SurveyRegular regular = screen(SurveyRegular.class);
		assertEquals("Hur nöjd är du med besöket?", question(regular));
		// Position 2 is stored as replyID 3, and it is the answer that question 102 follows as a
		// sequel.
		tapItem(regular, R.id.listview_vertical, 2);
		handBack(regular);
		// "Inte nöjd" is followed by its sequel question
		SurveyRegular sequel = screen(SurveyRegular.class);
		assertEquals("Vad var du inte nöjd med?", question(sequel));
		tapItem(sequel, R.id.listview_vertical, 1);
		handBack(sequel);
		SurveyMultiple multiple = screen(SurveyMultiple.class);
		// Two choices on the multiple screen give two stored answers for 103, with replyIDs 6 and
		// 8.
		tapItem(multiple, R.id.listview_vertical, 0);
		tapItem(multiple, R.id.listview_vertical, 2);
		tap(multiple, R.id.button_submit_answers);
		handBack(multiple);
		SurveyThumb thumb = screen(SurveyThumb.class);
		tapItem(thumb, R.id.gridview_thumb, 1);
		handBack(thumb);
		SurveyYesNo yesNo = screen(SurveyYesNo.class);
		assertEquals("Ja", ((TextView) yesNo.findViewById(R.id.button_yesbutton)).getText().toString());
		tap(yesNo, R.id.button_nobutton);
		handBack(yesNo);
		SurveyFreeText freeText = screen(SurveyFreeText.class);
		assertEquals("Vad kan vi göra bättre?", question(freeText));
		assertEquals("Skriv med tangentbordet", ((TextView) freeText.findViewById(R.id.textview_question_info)).getText().toString());
		type(freeText, freeTextField(freeText), "mer fika");
		tap(freeText, R.id.button_freetext_submit);
		handBack(freeText);
		// The second free-text screen is question 107, stored as @@@tack.
		SurveyFreeText freeTextMulti = screen(SurveyFreeText.class);
		type(freeTextMulti, freeTextField(freeTextMulti), "tack");
		tap(freeTextMulti, R.id.button_freetext_submit);
		handBack(freeTextMulti);
		SurveySmiley smiley = screen(SurveySmiley.class);
		tapItem(smiley, R.id.gridview_smiley, 1);
		// the pressed smiley shows its pressed art
		GridView smileys = (GridView) smiley.findViewById(R.id.gridview_smiley);
		// getView rebuilds the cell at position 1, so its drawable shows what the adapter now
		// hands out for the tapped smiley.
		ImageView pressed = (ImageView) smileys.getAdapter().getView(1, null, smileys);
		assertEquals(R.drawable.smiley_neutral_2, Shadows.shadowOf(pressed.getDrawable()).getCreatedFromResId());
		handBack(smiley);
		SurveySmileyFour smileyFour = screen(SurveySmileyFour.class);
		tapItem(smileyFour, R.id.gridview_smiley, 3);
		handBack(smileyFour);
		SurveyColorText colorText = screen(SurveyColorText.class);
		tapItem(colorText, R.id.listview_vertical, 2);
		handBack(colorText);
		SurveyNPS nps = screen(SurveyNPS.class);
		assertEquals("Inte alls troligt", ((TextView) nps.findViewById(R.id.textview_min)).getText().toString());
		tap(nps, R.id.button_nps_9);
		handBack(nps);
		SurveyForm form = screen(SurveyForm.class);
		assertEquals("E-post", ((TextView) form.findViewById(R.id.form_question2)).getText().toString());
		((EditText) form.findViewById(R.id.form_edittext1)).setText("Anna Berg");
		type(form, (EditText) form.findViewById(R.id.form_edittext2), "anna@example.se");
		((EditText) form.findViewById(R.id.form_edittext3)).setText("0701234567");
		((EditText) form.findViewById(R.id.form_edittext4)).setText("Lund");
		tap(form, R.id.button_form_submit);
		handBack(form);

		// Thirteen answers come from twelve question screens, since 103 contributes two. Free text
		// carries @@@ before its text and the form carries $$$ before each field, in the escaped
		// form saveReply receives.
		String[] expected = { "101&replyID=3&", "102&replyID=5&", "103&replyID=6&", "103&replyID=8&",
				"104&replyID=10&", "105&replyID=12&", "106&replyID=@@@mer%2B%2Bfika&", "107&replyID=@@@tack&",
				"108&replyID=16&", "109&replyID=21&", "110&replyID=24&", "111&replyID=39&",
				"112&replyID=$$$Anna%2B%2BBerg$$$anna%40example.se$$$0701234567$$$Lund&" };
		assertEquals(expected.length, storedAnswers().size());
		for (String answer : expected) {
			// Only the start of respID is matched, and the unit and question must sit directly
			// before it.
			assertTrue(answer, storedAnswers().stream().anyMatch(a -> a.contains("unitID=1001&questID=" + answer + "respID=1001")));
		}
		// Unit 1001 has no language prefixes, so no stored answer may carry a language parameter.
		assertFalse(storedAnswers().stream().anyMatch(a -> a.contains("language=")));

		Afterword afterword = screen(Afterword.class);
		assertEquals("Tack för dina svar!", ((TextView) afterword.findViewById(R.id.textview_afterword)).getText().toString());
		// Idling the main looper three seconds lets the afterword's delayed work run; once it is
		// handed back, Dispatcher opens the foreword again.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		handBack(afterword);
		screen(Foreword.class);
	}

	@Test
	public void otherAnswerSkipsTheSequelQuestion() {
		startSurvey();
		answerRegular(0);
		screen(SurveyMultiple.class);
	}

	@Test
	public void multipleAnswerGoesPastTheSequelQuestion() throws Exception {
		// The unit's questions file in the portal data is replaced for this test and restored in
		// finally, so other tests read the original.
		Path questions = portalDir.toPath().resolve("data/units/1001/questions.txt");
		byte[] original = Files.readAllBytes(questions);
		// 302 is the sequel to answer 1 of 301; tapping position 1 gives answer 2, so 302 is
		// skipped and the yes/no question 303 follows.
		Files.write(questions, "301;multiple;Vad?;1#1;Mat;2;Service|302;text;Vilken mat?;1;301;1#3;Fisk;4;Kött|303;yesno;Igen?;1#5;Ja;6;Nej"
				.getBytes(StandardCharsets.UTF_8));
		try {
			startSurvey();
			SurveyMultiple multiple = screen(SurveyMultiple.class);
			tapItem(multiple, R.id.listview_vertical, 1);
			tap(multiple, R.id.button_submit_answers);
			handBack(multiple);
			screen(SurveyYesNo.class);
		} finally {
			Files.write(questions, original);
		}
	}

	@Test
	public void aFingerOnAListAnswersOnlyWhenItLifts() {
		startDispatcher("1001");
		Activity[] screens = { openScreen(SurveyRegular.class, "101;text;Nöjd?;1#1;Ja;2;Nej"),
				openScreen(SurveyColorText.class, "110;colortext;Priser?;1#22;Låga;23;Höga") };
		for (Activity screen : screens) {
			ListView list = (ListView) screen.findViewById(R.id.listview_vertical);
			// Row 1 is pressed at its centre and moved one pixel; the screen must stay open until
			// the finger lifts, and then finish with result code 1.
			View row = list.getChildAt(1);
			float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
			touch(list, x, y, MotionEvent.ACTION_DOWN);
			touch(list, x, y + 1, MotionEvent.ACTION_MOVE);
			assertFalse(screen.isFinishing());
			touch(list, x, y + 1, MotionEvent.ACTION_UP);
			assertTrue(screen.isFinishing());
			assertEquals(1, Shadows.shadowOf(screen).getResultCode());
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void yesNoTextKeepsItsSizeOnADenseScreen() {
		SurveyYesNo yesNo = openScreen(SurveyYesNo.class, "105;yesno;Igen?;1#11;Ja;12;Nej");
		// On xhdpi, with density 2, 80 dip is 160 px; the yes button's text size must match within
		// half a pixel.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, app.getResources().getDisplayMetrics());
		assertEquals(size, ((TextView) yesNo.findViewById(R.id.button_yesbutton)).getTextSize(), 0.5f);
	}

	@Test
	public void multipleNeedsAChoiceToSubmit() {
		startSurvey();
		answerRegular(0);
		SurveyMultiple multiple = screen(SurveyMultiple.class);
		tap(multiple, R.id.button_submit_answers);
		// Idling 100 ms gives any posted finish a chance to run before the check.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(multiple.isFinishing());
	}

	@Test
	public void keyboardTypesIntoTheFreeTextThatIsSubmitted() {
		SurveyFreeText freeText = toFreeText();
		// Each < deletes one character. 'håll öppet' has ten, nine deletions leave 'h', and 'ej'
		// makes 'hej', which is the text stored.
		type(freeText, freeTextField(freeText), "håll öppet<<<<<<<<<ej");
		assertEquals("hej", freeTextField(freeText).getText().toString());
		tap(freeText, R.id.button_freetext_submit);
		handBack(freeText);
		assertTrue(storedAnswers().stream().anyMatch(a -> a.contains("questID=106&replyID=@@@hej&")));
	}

	@Test
	public void blankFreeTextStoresNothing() {
		SurveyFreeText freeText = toFreeText();
		// Submitting the empty field must add no answer, and the survey still moves on to the next
		// free-text screen, question 107.
		int before = storedAnswers().size();
		tap(freeText, R.id.button_freetext_submit);
		handBack(freeText);
		assertEquals(before, storedAnswers().size());
		screen(SurveyFreeText.class);
	}

	@Test
	public void formNeedsAllFourFields() {
		startDispatcher("1001");
		// Only three of the four fields are filled, so submit shows the empty-field toast and the
		// form stays open.
		SurveyForm form = openScreen(SurveyForm.class, "112;form;Kontakt;1#41;Namn;42;E-post;43;Telefon;44;Ort");
		((EditText) form.findViewById(R.id.form_edittext1)).setText("Anna");
		((EditText) form.findViewById(R.id.form_edittext2)).setText("anna@example.se");
		((EditText) form.findViewById(R.id.form_edittext3)).setText("0701234567");
		tap(form, R.id.button_form_submit);
		assertEquals(app.getString(R.string.toast_error_message_empty_edittext), latestToast());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(form.isFinishing());
	}

	@Test
	public void npsScaleIsReversedWhenTheFirstAnswerIsNotZero() {
		startDispatcher("1001");
		StringBuilder questions = new StringBuilder("111;nps;Rekommendera?;1#");
		// Pairs run from i = 10 down to 0 with IDs 30 to 40: '30;10' comes first and '40;0' last,
		// with no trailing semicolon. Because the first answer text is '10', the buttons and end
		// labels are swapped.
		for (int i = 10; i >= 0; i--) {
			questions.append(40 - i).append(';').append(i).append(i > 0 ? ";" : "");
		}
		SurveyNPS nps = openScreen(SurveyNPS.class, questions.toString());
		assertEquals("10", ((TextView) nps.findViewById(R.id.button_nps_0)).getText().toString());
		assertEquals("0", ((TextView) nps.findViewById(R.id.button_nps_10)).getText().toString());
		assertEquals(app.getString(R.string.buttontext_nps_max_sv), ((TextView) nps.findViewById(R.id.textview_min)).getText().toString());
	}

	@Test
	public void longHeaderIsShrunkToFitItsView() {
		startDispatcher("1001");
		StringBuilder title = new StringBuilder();
		// Forty copies of a 27-character phrase give 1,080 characters.
		for (int i = 0; i < 40; i++) {
			title.append("Hur nöjd är du med besöket ");
		}
		SurveyRegular regular = openScreen(SurveyRegular.class, "101;text;" + title + ";1#1;Ja;2;Nej");
		TextViewAutoResize header = (TextViewAutoResize) regular.findViewById(QUESTION_TEXT);
		// setQuestionHeader sets titles over 80 characters 25 below the header size, then resizes
		float set = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, new CustomerConfig(app).getHeaderSize() - 25,
				app.getResources().getDisplayMetrics());
		// The shrunk size must be below the set one, and a layout of the text at the view's
		// maximum width must fit its maximum height.
		assertTrue(header.getTextSize() < set);
		StaticLayout layout = new StaticLayout(header.getText(), header.getPaint(), header.getMaxWidth(),
				Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
		assertTrue(layout.getHeight() <= header.getMaxHeight());
	}

	@Test
	public void smsNumberIsStoredAndTheAfterwordShows() {
		SurveySendSms sms = toSms();
		EditText number = (EditText) sms.findViewById(R.id.edittext_phonenumber);
		// Nine digits, 070123456, are rejected with the faulty-number toast. Ten digits are
		// accepted and stored as questID SMS with @@@ before the number.
		number.setText("070123456");
		// one touch of the button checks the number once
		View send = sms.findViewById(R.id.button_send_sms);
		touch(send, 5, 5, MotionEvent.ACTION_DOWN);
		touch(send, 5, 5, MotionEvent.ACTION_UP);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.toast_error_message_faulty_phone_no), latestToast());
		number.setText("0701234567");
		tap(sms, R.id.button_send_sms);
		handBack(sms);
		assertTrue(storedAnswers().iterator().next().contains("unitID=1001&questID=SMS&replyID=@@@0701234567&"));
		screen(Afterword.class);
	}

	@Test
	public void smsWithoutAfterwordStartsTheSurveyOver() {
		SurveySendSms sms = toSms();
		// Setting show-last-page to 0 before sending makes Dispatcher go straight to the foreword
		// instead of the afterword.
		prefs().edit().putInt(app.getString(R.string.config_show_last_page), 0).commit();
		((EditText) sms.findViewById(R.id.edittext_phonenumber)).setText("0701234567");
		tap(sms, R.id.button_send_sms);
		handBack(sms);
		screen(Foreword.class);
	}

	@Test
	public void smsBackStartsTheSurveyOver() {
		SurveySendSms sms = toSms();
		// Back from the SMS screen stores nothing and returns to the foreword.
		tap(sms, R.id.button_back);
		handBack(sms);
		assertTrue(storedAnswers().isEmpty());
		screen(Foreword.class);
	}

	@Test
	public void languageFlagPicksThatLanguagesQuestions() {
		// Unit 2002 shows one flag on the left and one in the centre, and the centre flag's inner
		// view leads to the English questions 201 and 202.
		startDispatcher("2002");
		ForewordMultiLanguage languages = screen(ForewordMultiLanguage.class);
		LinearLayout left = (LinearLayout) languages.findViewById(R.id.linearlayout_containing_flags_left);
		LinearLayout center = (LinearLayout) languages.findViewById(R.id.linearlayout_containing_flags_center);
		assertEquals(1, left.getChildCount());
		assertEquals(1, center.getChildCount());
		((ViewGroup) center.getChildAt(0)).getChildAt(0).performClick();
		handBack(languages);
		SurveyRegular regular = screen(SurveyRegular.class);
		assertEquals("How satisfied are you?", question(regular));
		tapItem(regular, R.id.listview_vertical, 1);
		handBack(regular);
		SurveyYesNo yesNo = screen(SurveyYesNo.class);
		assertEquals("Will you come back?", question(yesNo));
		tap(yesNo, R.id.button_yesbutton);
		handBack(yesNo);
		// Each answer ends with the chosen language, and after the last question Dispatcher
		// returns to the language choice.
		assertTrue(storedAnswers().stream().anyMatch(a -> a.contains("questID=201&replyID=2&") && a.endsWith("&language=ENG")));
		assertTrue(storedAnswers().stream().anyMatch(a -> a.contains("questID=202&replyID=3&") && a.endsWith("&language=ENG")));
		screen(ForewordMultiLanguage.class);
	}

	@Test
	public void screenLeftAloneStartsTheSurveyOver() {
		startSurvey();
		SurveyRegular regular = screen(SurveyRegular.class);
		// 31 seconds without input makes the screen finish with result code 9999; nothing is
		// stored and Dispatcher goes back to the foreword.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(9999, Shadows.shadowOf(regular).getResultCode());
		handBack(regular);
		assertTrue(storedAnswers().isEmpty());
		screen(Foreword.class);
	}

	@Test
	public void brightnessFollowsTheBatteryAndDimsOutsideDisplayHours() {
		startSurvey();
		SurveyRegular regular = screen(SurveyRegular.class);
		// the battery level is 90
		assertEquals(0.8f, regular.getWindow().getAttributes().screenBrightness, 0.001f);
		// Dispatcher's own window must carry the same 0.8 as the question screen.
		assertEquals(0.8f, dispatcher.getWindow().getAttributes().screenBrightness, 0.001f);

		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// This hour differs from the current one and is used for both the start and end of the
		// display hours; at 23 it wraps to 1, so it is never 24.
		int away = hour == 23 ? 1 : hour + 1;
		prefs().edit().putInt(app.getString(R.string.config_application_activate_display_time), away)
				.putInt(app.getString(R.string.config_application_deactivate_display_time), away).commit();
		// Dispatcher reloads the config after it sets the brightness, so the hours apply from the next
		// answer on.
		tapItem(regular, R.id.listview_vertical, 0);
		handBack(regular);
		SurveyMultiple multiple = screen(SurveyMultiple.class);
		tapItem(multiple, R.id.listview_vertical, 0);
		tap(multiple, R.id.button_submit_answers);
		handBack(multiple);
		// After two more answers the hours are in force and Dispatcher's window is dimmed to 0.02.
		assertEquals(0.02f, dispatcher.getWindow().getAttributes().screenBrightness, 0.001f);
	}
}
