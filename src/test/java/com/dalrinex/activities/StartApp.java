package com.dalrinex.activities;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a tablet does: SplashScreen under Robolectric, with the portal stand-in
 * running, and prints the screen it opens. Not part of the test run:
 * mvn test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		final Intent[] opened = new Intent[1];
		waitFor(() -> (opened[0] = nextStarted(splash)) != null);
		System.out.println("SplashScreen opened " + opened[0].getComponent().getShortClassName());
	}
}
