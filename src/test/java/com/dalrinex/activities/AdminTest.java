/*
 * Tests the settings screen's password, its kiosk toggle and the app update by driving real
 * screens through AppTest's helpers. The password tests long-press the settings button on a
 * question screen or the foreword, then read the dialog Robolectric recorded. ChangeSettings is
 * built directly, and the kiosk test first makes the app device owner through the shadow policy
 * manager. The update runs on another thread, so those tests poll with waitFor and read the latest
 * progress dialog's message. The portal and its data folder are static and shared by the class, so
 * a test that stops the portal or edits a file restores it in a finally block.
 */
package com.dalrinex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The settings screen behind its password, kiosk mode, and the app update.
 */
public class AdminTest extends AppTest {

	/**
	 * The long press opens a dialog whose only view is the password field. The test types into
	 * that field, presses the negative button, and then idles the main looper so the work the
	 * click posts has run before any assertion.
	 */
	private void enterPassword(Activity screen, String password) {
		screen.findViewById(R.id.button_change_settings).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(password);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private ChangeSettings changeSettings() {
		return Robolectric.buildActivity(ChangeSettings.class).setup().get();
	}

	@Test
	public void passwordInAQuestionScreenOpensChangeSettings() {
		startSurvey();
		SurveyRegular regular = screen(SurveyRegular.class);
		// A wrong password must leave the question screen open and start no activity; the right
		// one then finishes it and opens ChangeSettings.
		enterPassword(regular, "1234");
		assertFalse(regular.isFinishing());
		assertNull(nextStarted(regular));
		enterPassword(regular, app.getString(R.string.password));
		assertTrue(regular.isFinishing());
		assertEquals(ChangeSettings.class.getName(), nextStarted(regular).getComponent().getClassName());
	}

	@Test
	public void passwordInTheForewordOpensChangeSettings() {
		Foreword foreword = foreword();
		enterPassword(foreword, app.getString(R.string.password));
		assertEquals(ChangeSettings.class.getName(), nextStarted(foreword).getComponent().getClassName());
	}

	@Test
	public void changeSettingsShowsVersionAndIdAndGoesBack() {
		// Registering first stores unit 1001, which the screen shows as its identity.
		register("1001");
		ChangeSettings settings = changeSettings();
		assertEquals(app.getString(R.string.app_version_portal), ((TextView) settings.findViewById(R.id.textview_version_text)).getText().toString());
		assertEquals("Device Identity: 1001", ((TextView) settings.findViewById(R.id.textview_customer_id)).getText().toString());
		// Unlike the kiosk test, this test never calls setDeviceOwner, so the kiosk toggle stays
		// hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.textview_set_default_app).getVisibility());
		tap(settings, R.id.textview_back);
		assertEquals(Dispatcher.class.getName(), nextStarted(settings).getComponent().getClassName());
	}

	@Test
	public void registerDeviceClearsTheId() {
		register("1001");
		ChangeSettings settings = changeSettings();
		// The tap must remove the ID from both places it is kept, the preferences and the ID file,
		// before RegisterDevice opens.
		tap(settings, R.id.textview_register_device);
		assertFalse(prefs().contains(app.getString(R.string.deviceID)));
		assertNull(readFile(app.getString(R.string.deviceIDFilename)));
		assertEquals(RegisterDevice.class.getName(), nextStarted(settings).getComponent().getClassName());
	}

	@Test
	public void kioskModeTurnsLockTaskOnAndOffForTheDeviceOwner() {
		DevicePolicyManager policies = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, LockDevice.class);
		// a tablet's setup makes the app device owner
		Shadows.shadowOf(policies).setDeviceOwner(admin);
		ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		String kiosk = app.getString(R.string.kiosk_mode_activated);
		ChangeSettings settings = changeSettings();
		TextView toggle = (TextView) settings.findViewById(R.id.textview_set_default_app);
		assertEquals(View.VISIBLE, toggle.getVisibility());

		toggle.performClick();
		// Reading with a default of false means the assertion passes only if true was really
		// stored.
		assertTrue(prefs().getBoolean(kiosk, false));
		assertEquals(app.getString(R.string.buttontext_kioskmode_on), toggle.getText().toString());
		assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, activityManager.getLockTaskModeState());
		// Lock task mode can only lock once this package is on the owner's allowed list.
		assertEquals(app.getPackageName(), policies.getLockTaskPackages(admin)[0]);

		toggle.performClick();
		// The default here is true, so this proves that false was written and not just that the
		// key is missing.
		assertFalse(prefs().getBoolean(kiosk, true));
		assertEquals(app.getString(R.string.buttontext_kioskmode_off), toggle.getText().toString());
		assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, activityManager.getLockTaskModeState());
	}

	private static void longPressUpdate(Foreword foreword) {
		foreword.findViewById(R.id.button_update_apk).performLongClick();
	}

	private static String updateMessage() {
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		return String.valueOf(Shadows.shadowOf(dialog).getMessage());
	}

	@Test
	public void newerVersionIsDownloadedAndItsInstallStarts() throws Exception {
		longPressUpdate(foreword());
		// The array of one gives the lambda a place to keep the intent, since it cannot assign a
		// local variable.
		final Intent[] install = new Intent[1];
		// The download runs off the main thread, so the test polls until the install intent has
		// been started.
		waitFor(() -> (install[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
		assertEquals("content", install[0].getData().getScheme());
		assertEquals("com.dalrinex.activities.provider", install[0].getData().getAuthority());
		// Both files are read as strings and compared, so the APK on external storage must be
		// exactly the file the portal served.
		File apk = new File(Environment.getExternalStorageDirectory(), "Touchpoint/LatestAppAPK/TouchPoint.apk");
		assertEquals(new String(Files.readAllBytes(portalDir.toPath().resolve("data/TouchPoint.apk"))),
				new String(Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void sameVersionSaysItIsTheLatest() throws Exception {
		Path version = portalDir.toPath().resolve("data/latest_version.txt");
		byte[] original = Files.readAllBytes(version);
		// Writes 1.0 as the portal's latest version so that it matches the app's own version and
		// no download or install follows.
		Files.write(version, "1.0\n".getBytes());
		try {
			longPressUpdate(foreword());
			waitFor(() -> "You already have the latest version".equals(updateMessage()));
			assertNull(Shadows.shadowOf(app).getNextStartedActivity());
		} finally {
			Files.write(version, original);
		}
	}

	@Test
	public void portalDownShowsTheConnectionError() throws Exception {
		Foreword foreword = foreword();
		// The portal is stopped only after foreword(), because starting Dispatcher first downloads
		// the unit's settings.
		portal.stop();
		try {
			longPressUpdate(foreword);
			waitFor(() -> "ERROR - Please verify the internet connection".equals(updateMessage()));
		} finally {
			portal.start();
		}
	}
}
