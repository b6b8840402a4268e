package com.dalrinex.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.function.BooleanSupplier;

import portal.PortalStandIn;

/**
 * Runs the app under Robolectric, its host, against the portal stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static PortalStandIn portal;
	protected Application app;

	@BeforeClass
	public static void startPortal() throws Exception {
		portal = new PortalStandIn(new File("stubs"));
		portal.start();
	}

	@AfterClass
	public static void stopPortal() {
		portal.stop();
	}

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		// A tablet always has a sticky battery broadcast.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 90));
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences(app.getString(R.string.TOUCHPOINT), Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, while background threads do their part. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	protected static Intent nextStarted(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}
}
