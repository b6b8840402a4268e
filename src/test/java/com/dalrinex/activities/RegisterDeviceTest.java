/*
 * Registers device IDs through RegisterDevice against the portal and checks each outcome. A known
 * ID is written to preferences and to the device-ID file before GetConfigAndQuestion opens. An
 * unknown ID, a clock the portal rejects and an unreachable portal each end in their own toast.
 */
package com.dalrinex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import org.junit.Test;

public class RegisterDeviceTest extends AppTest {

	@Test
	public void knownIdIsStoredAndSettingsOpen() {
		RegisterDevice register = register("1001");
		assertEquals("1001", prefs().getString(app.getString(R.string.deviceID), null));
		assertEquals("1001", readFile(app.getString(R.string.deviceIDFilename)));
		assertEquals(GetConfigAndQuestion.class.getName(), nextStarted(register).getComponent().getClassName());
	}

	@Test
	public void unknownIdGivesItsToast() {
		register("9999");
		assertEquals(app.getString(R.string.toast_error_message_device_id), latestToast());
		assertFalse(prefs().contains(app.getString(R.string.deviceID)));
	}

	@Test
	public void clockOffFromThePortalsOpensDateSettings() {
		// One hour, 3,600,000 ms, is far past the portal's five-minute clock tolerance, so
		// checkTime fails; finally resets the offset for later tests.
		portal.setClockOffset(60 * 60 * 1000);
		try {
			RegisterDevice register = register("1001");
			assertEquals(app.getString(R.string.toast_error_message_wrong_date_time), latestToast());
			assertEquals(Settings.ACTION_DATE_SETTINGS, nextStarted(register).getAction());
			assertFalse(prefs().contains(app.getString(R.string.deviceID)));
		} finally {
			portal.setClockOffset(0);
		}
	}

	@Test
	public void portalDownGivesInternetToast() throws Exception {
		portal.stop();
		try {
			register("1001");
			assertEquals(app.getString(R.string.toast_error_message_internet_access), latestToast());
		} finally {
			portal.start();
		}
	}
}
