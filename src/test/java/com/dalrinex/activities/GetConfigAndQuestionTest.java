/*
 * Tests GetConfigAndQuestion's download of a unit's config and questions from the portal. After a
 * success, both texts are saved to files, parsed into preferences, the logo is fetched and
 * Dispatcher opens. Each failing unit gets its own toast and no activity starts. The unit ID
 * chooses the portal's data, and each failure test uses a unit whose config, questions or logo is
 * faulty.
 */
package com.dalrinex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrinex.util.WriteToFile;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class GetConfigAndQuestionTest extends AppTest {

	@Test
	public void settingsAreSavedParsedAndDispatcherOpens() {
		GetConfigAndQuestion settings = downloadSettings("1001");
		assertTrue(readFile(app.getString(R.string.configFilename)).startsWith("http://portal.survey-host.example/img/logo.png;1;2;"));
		assertTrue(readFile(app.getString(R.string.questionFilename)).startsWith("101;text;"));
		assertTrue(prefs().getString(app.getString(R.string.questions_string), "").startsWith("101;text;"));
		// config fields by position: 1 SMS button, 9 afterword seconds, 16 timer seconds
		assertTrue(prefs().getBoolean(app.getString(R.string.config_show_foreword_button_send_sms), false));
		// Config field 9 gives 3 seconds for the afterword, and field 16 sets the timer value.
		assertEquals(3, prefs().getInt(app.getString(R.string.config_sec_2_show_afterword), 0));
		assertEquals(30000, prefs().getInt(app.getString(R.string.config_timer_sec), 0));
		assertTrue(prefs().getBoolean(app.getString(R.string.config_downloaded_image_from_ws), false));
		// The logo is saved as a file named after the last part of its address, and it must not be
		// empty.
		File logo = new File(prefs().getString(app.getString(R.string.config_logo_filepath), ""));
		assertEquals("logo.png", logo.getName());
		assertTrue(logo.length() > 0);
		assertEquals(Dispatcher.class.getName(), nextStarted(settings).getComponent().getClassName());
	}

	@Test
	public void configThatIsAnErrorGivesWrongConfig() {
		// Writes the ID straight into the ID file, with no registration, so the download uses unit
		// 9999.
		new WriteToFile().saveStringOnFile("9999", app.getString(R.string.deviceIDFilename));
		GetConfigAndQuestion settings = getMySettings();
		assertEquals(app.getString(R.string.toast_error_message_wrong_config), latestToast());
		assertNull(nextStarted(settings));
	}

	@Test
	public void questionsThatAreAnErrorGiveWrongQuestions() {
		// Unit 3003's config is accepted but its questions are an error reply.
		GetConfigAndQuestion settings = downloadSettings("3003");
		assertEquals(app.getString(R.string.toast_error_message_wrong_questions), latestToast());
		assertNull(nextStarted(settings));
	}

	@Test
	public void logoMissingOnThePortalGivesItsToast() {
		// Unit 3004's config points at a logo the portal does not have.
		GetConfigAndQuestion settings = downloadSettings("3004");
		assertEquals(app.getString(R.string.toast_error_message_image_parser), latestToast());
		assertNull(nextStarted(settings));
	}

	@Test
	public void portalDownGivesInternetToast() throws Exception {
		register("1001");
		// The portal goes down only after registration, so only the settings download fails.
		portal.stop();
		try {
			GetConfigAndQuestion settings = getMySettings();
			assertEquals(app.getString(R.string.toast_error_message_internet_access), latestToast());
			assertNull(nextStarted(settings));
		} finally {
			portal.start();
		}
	}

	@Test
	public void reRegisterRemovesTheIdAndOpensRegisterDevice() {
		register("1001");
		GetConfigAndQuestion settings = Robolectric.buildActivity(GetConfigAndQuestion.class).setup().get();
		settings.findViewById(R.id.button_reregister_my_device).performClick();
		// Re-registering removes the stored ID before RegisterDevice opens.
		assertFalse(prefs().contains(app.getString(R.string.deviceID)));
		Intent next = nextStarted(settings);
		assertEquals(RegisterDevice.class.getName(), next.getComponent().getClassName());
	}
}
