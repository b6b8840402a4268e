package com.dalrinex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.dalrinex.util.WriteToFile;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import portal.PortalStandIn;

/**
 * Runs the app under Robolectric, its host, against the portal stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static PortalStandIn portal;
	protected ActivityController<Dispatcher> dispatcherController;
	protected Dispatcher dispatcher;
	protected ShadowActivity.IntentForResult current;
	// A copy of stubs/data, so tests can change the portal's data.
	protected static File portalDir;
	protected Application app;

	@BeforeClass
	public static void startPortal() throws Exception {
		portalDir = Files.createTempDirectory("portal").toFile();
		Path data = Paths.get("stubs", "data");
		try (Stream<Path> files = Files.walk(data)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, portalDir.toPath().resolve("data").resolve(data.relativize(file).toString()));
			}
		}
		portal = new PortalStandIn(portalDir);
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

	/** Types the unit ID in RegisterDevice and presses "get settings". */
	protected RegisterDevice register(String unitID) {
		RegisterDevice register = Robolectric.buildActivity(RegisterDevice.class).setup().get();
		((EditText) register.findViewById(R.id.edittext_inputdeviceID)).setText(unitID);
		register.findViewById(R.id.button_get_settings).performClick();
		return register;
	}

	/** Registers the unit and presses "get my settings" in GetConfigAndQuestion. */
	protected GetConfigAndQuestion downloadSettings(String unitID) {
		register(unitID);
		return getMySettings();
	}

	protected GetConfigAndQuestion getMySettings() {
		GetConfigAndQuestion settings = Robolectric.buildActivity(GetConfigAndQuestion.class).setup().get();
		Shadows.shadowOf(app).clearNextStartedActivities();
		settings.findViewById(R.id.button_get_my_settings).performClick();
		return settings;
	}

	/** Downloads the unit's settings and starts Dispatcher, as GetConfigAndQuestion does. */
	protected Dispatcher startDispatcher(String unitID) {
		downloadSettings(unitID);
		Shadows.shadowOf(app).clearNextStartedActivities();
		dispatcherController = Robolectric.buildActivity(Dispatcher.class).setup();
		dispatcher = dispatcherController.get();
		return dispatcher;
	}

	/** Unit 1001: starts Dispatcher, which opens the foreword. */
	protected Foreword foreword() {
		startDispatcher("1001");
		return screen(Foreword.class);
	}

	/** Unit 1001: leaves the foreword with "start survey". */
	protected void startSurvey() {
		Foreword foreword = foreword();
		tap(foreword, R.id.button_foreword_start_survey);
		handBack(foreword);
	}

	/** The screen Dispatcher started for a result, created from Dispatcher's intent. */
	protected <T extends Activity> T screen(Class<T> type) {
		current = Shadows.shadowOf(dispatcher).getNextStartedActivityForResult();
		assertEquals(type.getName(), current.intent.getComponent().getClassName());
		Shadows.shadowOf(app).clearNextStartedActivities();
		return Robolectric.buildActivity(type, current.intent).setup().get();
	}

	/** Lets the screen finish and hands its result to Dispatcher, as Android does. */
	protected void handBack(Activity screen) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(screen.isFinishing());
		ShadowActivity shadow = Shadows.shadowOf(screen);
		Shadows.shadowOf(dispatcher).receiveResult(current.intent, shadow.getResultCode(), shadow.getResultIntent());
	}

	/** Opens the screen with the extras Dispatcher gives it, for the first of the questions. */
	protected <T extends Activity> T openScreen(Class<T> type, String questions) {
		Intent intent = new Intent(app, type).putExtra(app.getString(R.string.questions_string), questions)
				.putExtra(app.getString(R.string.intent_current_question), 0);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void tapItem(Activity screen, int viewId, int position) {
		AbsListView list = (AbsListView) screen.findViewById(viewId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected static void tap(Activity screen, int viewId) {
		screen.findViewById(viewId).performClick();
	}

	/** A finger going down, moving or lifting at (x, y) within the view. */
	protected static void touch(View view, float x, float y, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Types on CustomKeyboard's keys into the field, as a respondent does; '<' is delete. */
	protected static void type(Activity screen, EditText field, String text) {
		field.requestFocus();
		KeyboardView keyboard = (KeyboardView) screen.findViewById(R.id.keyboardview);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		for (char c : text.toCharArray()) {
			int code = c == '<' ? Keyboard.KEYCODE_DELETE : c;
			for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
				if (key.codes[0] == code) {
					float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
					keyboard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
					keyboard.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
				}
			}
		}
	}

	/** The addresses AnswerBank holds for the portal. */
	protected Collection<String> storedAnswers() {
		return dispatcher.answerBank.getAnswers().values();
	}

	protected static String readFile(String name) {
		return new WriteToFile().readFile(name);
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
