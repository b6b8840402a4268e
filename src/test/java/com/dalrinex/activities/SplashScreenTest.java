/*
 * Checks where SplashScreen routes: to RegisterDevice with no device ID in preferences, and to
 * Dispatcher once one is stored.
 */
package com.dalrinex.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTest {

	private String routeAfterSplash() throws InterruptedException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// A one-element array lets the lambda record the intent, since it may only capture
		// effectively final locals; the condition turns true once nextStarted returns an intent.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted(splash)) != null);
		return started[0].getComponent().getClassName();
	}

	@Test
	public void withoutDeviceIdOpensRegisterDevice() throws Exception {
		assertEquals(RegisterDevice.class.getName(), routeAfterSplash());
	}

	@Test
	public void withStoredDeviceIdOpensDispatcher() throws Exception {
		prefs().edit().putString(app.getString(R.string.deviceID), "1001").commit();
		assertEquals(Dispatcher.class.getName(), routeAfterSplash());
	}
}
