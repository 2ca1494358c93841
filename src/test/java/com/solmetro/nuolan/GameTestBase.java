/*
 * Base for Robolectric tests that fully starts MainActivity before each test and keeps its
 * controller, so a test can drive further lifecycle steps. It reads what the game received from
 * Robolectric's captured log. The static helpers read that log, take the last message, and advance
 * the main looper clock so that delayed main-thread tasks run without real waiting.
 */
package com.solmetro.nuolan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity as Android would, before each test, and reads what the game receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	/**
	 * Each test gets a fresh directory that is deleted after it; subclasses put APK and voice
	 * files there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept so that tests can call pause, resume, stop or destroy after the initial setup.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startGame() {
		// setup() takes the activity through create, start, postCreate, resume and visible, as a
		// launch would.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Returns the messages logged under the tag, in order, or an empty list if there are none.
	 */
	static List<String> logged(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The messages the game has received, as the UnityPlayer stand-in logs them. */
	static List<String> messages() {
		return logged("UnityPlayer");
	}

	static String sent() {
		List<String> messages = messages();
		// Gives null rather than throwing when nothing has been sent yet.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	static void idle(long millis) {
		// Advances the main looper's clock by millis and runs every task that falls due within it;
		// idle(0) runs only work that is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
