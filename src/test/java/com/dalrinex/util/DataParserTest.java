/*
 * Feeds DataParser question and config strings and checks the result. Questions are '|'-separated
 * lines of ';' fields whose answers follow '#', and '~' and '^' stand for ';' and '#'. Config
 * values go to SharedPreferences by position, and CustomerConfig reads them back.
 */
package com.dalrinex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalrinex.activities.R;
import com.dalrinex.questions.Question;
import com.dalrinex.questions.QuestionBank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The question and config formats the portal sends.
 */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void questionsAreSplitIntoFieldsAndAnswersWithEscapesDecoded() {
		// The fields are ID, type, title and header flag, then, for a sequel, the question and
		// answer it follows; after '#' come ID and text pairs.
		QuestionBank bank = DataParser.questionParserWebToApp(
				"101;text;Pris~ kvalitet ^1;1#1;Bra~ billigt;2;Dyrt|102;yesno;Igen?;0;101;2#3;Ja;4;Nej;5", app);
		assertEquals(2, bank.getQuestionsQuantity());
		assertEquals("Pris; kvalitet #1", bank.getQuestionTitel(0));
		assertEquals(Arrays.asList("Bra; billigt", "Dyrt"), bank.getCurrentAnswers(0));
		assertEquals("2", bank.getAnswerID(0, 1));
		assertFalse(bank.isSequelQuesion(0));
		// a sequel question names the question and answer it follows; a key without a text is left out
		assertTrue(bank.isSequelQuesion(1));
		assertEquals("101", bank.getHeaderQuestionID(1));
		assertEquals("2", bank.getHeaderAnswerID(1));
		assertEquals(0, bank.showQuestionHeader(1));
		assertEquals(2, bank.getAnswersQuantity(1));
		assertFalse(bank.isSurveyMultiLanguage());
	}

	@Test
	public void languagePrefixesMakeAMultiLanguageSurvey() {
		QuestionBank bank = DataParser.questionParserWebToApp(
				"SVE201;text;Nöjd?;1#1;Ja|SVE202;text;Igen?;1#2;Ja|ENG201;text;Happy?;1#1;Yes|ENG202;text;Again?;1#2;Yes", app);
		assertTrue(bank.isSurveyMultiLanguage());
		assertEquals(Arrays.asList(Language.SVE, Language.ENG), Arrays.asList(bank.getLanguagesInSurvey().toArray()));
		assertEquals(2, bank.getQuestionsQuantityByLanguage());
		// Index 2 is ENG201: the prefix is removed from the ID and kept as the language.
		assertEquals("201", bank.getQuestionID(2));
		assertEquals(Language.ENG, bank.getQuestionLanguage(2));
		// A question without a prefix is Language.STD.
		assertEquals(Language.STD, new Question("301;text;Utan språk;1".split(";")).getLanguage());
	}

	@Test
	public void lineWithoutAnswersStopsParsingButKeepsEarlierQuestions() {
		// '102;text;Två;1' has no '#', so parsing stops there: 101 is kept and 103 is never
		// reached.
		QuestionBank bank = DataParser.questionParserWebToApp("101;text;Ett;1#1;Ja|102;text;Två;1|103;text;Tre;1#1;Ja", app);
		assertEquals(1, bank.getQuestionsQuantity());
	}

	@Test
	public void configFieldsGoToPreferencesByPositionAndBadOnesKeepDefaults() {
		SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.TOUCHPOINT), Context.MODE_PRIVATE);
		// There are twenty-one fields. The logo from another host is stored empty, and header size
		// 7 and colour 'red' fall back to 2 and #000000. '~' and '^' in the first-page text become
		// ';' and '#', and 45 seconds becomes 45000 ms.
		DataParser.configParserWebToApp("http://elsewhere.example/img/logo.png;1;7;red;3;#123456;#abcdef;#fff;#00805c;12;1;"
				+ "Hej~ och ^välkommen;0;Tack;;1;45;;en;8;20", app);
		assertEquals("", prefs.getString(app.getString(R.string.config_address_logo), null));
		assertTrue(prefs.getBoolean(app.getString(R.string.config_show_foreword_button_send_sms), false));
		assertEquals(2, prefs.getInt(app.getString(R.string.config_header_size), 0));
		assertEquals("#000000", prefs.getString(app.getString(R.string.config_header_color), null));
		assertEquals(3, prefs.getInt(app.getString(R.string.config_button_size), 0));
		assertEquals("#fff", prefs.getString(app.getString(R.string.config_button_text_color), null));
		assertEquals(12, prefs.getInt(app.getString(R.string.config_sec_2_show_afterword), 0));
		assertEquals("Hej; och #välkommen", prefs.getString(app.getString(R.string.config_text_first_page), null));
		assertEquals(45000, prefs.getInt(app.getString(R.string.config_timer_sec), 0));
		assertEquals("en", prefs.getString(app.getString(R.string.config_application_language), null));
		assertEquals(8, prefs.getInt(app.getString(R.string.config_application_activate_display_time), 0));
		assertEquals(20, prefs.getInt(app.getString(R.string.config_application_deactivate_display_time), 0));

		// CustomerConfig reads the same preferences: foreword shown, afterword off, timer reset.
		CustomerConfig config = new CustomerConfig(app);
		assertTrue(config.showForeword());
		assertFalse(config.showAfterword());
		assertTrue(config.isTimerReset());

		// A string with only the logo resets the later fields to their defaults: SMS off, 15
		// seconds before the afterword, display from hour 7.
		DataParser.configParserWebToApp("http://portal.survey-host.example/img/logo.png", app);
		// init reloads the preferences so the existing object reports the second parse.
		config.init(app);
		assertEquals("http://portal.survey-host.example/img/logo.png", config.getAddressLogo());
		assertFalse(config.showForewordButtonSendSms());
		assertEquals(15, config.getSec2ShowAfterword());
		assertEquals(7, config.getActiviateDisplayTime());
	}
}
