/*
 * Manual runner rather than an assertion test. It starts MainActivity and replays a script of
 * Helper calls, dialog clicks and waits, echoing each line, the value each call returns and any
 * activity a step started. Log output goes to stdout, so the game messages the UnityPlayer stub
 * logs appear next to the steps that caused them. Without -Dcalls, Paths.get receives null and the
 * run fails before the first step.
 */
package com.solmetro.nuolan;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does Unity's part: starts MainActivity under Robolectric, then makes the game's calls from the
 * file named by -Dcalls, one a line: name|arg|arg..., click|positive or click|negative, wait|MS.
 * Run with: mvn test -Dtest=UnityExample -Dcalls=example.calls
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void run() throws Exception {
		// Prints each log line as it is logged, interleaving game messages with the "> " and "= "
		// lines.
		ShadowLog.stream = System.out;
		// Gives every data source empty media info, so a MediaPlayer can prepare and play any file
		// a script names.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			// The limit of -1 keeps trailing empty fields, so "name|" passes one empty string
			// argument and counts as a one-argument call.
			String[] words = line.split("\\|", -1);
			System.out.println("> " + line);
			if (words[0].equals("click")) {
				ShadowAlertDialog.getLatestAlertDialog().getButton(words[1].equals("positive")
						? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			} else if (words[0].equals("wait")) {
				// Real sleep lets background threads such as downloads make progress; the looper
				// clock is then advanced by the same span so that delayed posts fire.
				Thread.sleep(Long.parseLong(words[1]));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
			} else if (!line.isEmpty()) {
				System.out.println("= " + call(words));
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Only one started activity is reported per step, since each call takes the next one
			// off the queue.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				System.out.println("started " + started.getAction() + " " + started.toUri(0));
			}
		}
	}

	/** Calls Helper's method of that name and argument count, as Unity's Java bridge does. */
	private static Object call(String[] words) throws Exception {
		// getMethods includes inherited public methods. The first match on name and argument count
		// wins, so same-count overloads are ambiguous.
		for (Method method : Helper.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(words[0]) && types.length == words.length - 1) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String word = words[i + 1];
					// Only int and boolean are converted; any other parameter type gets the raw
					// string. A non-number for int throws NumberFormatException, and any word
					// except "true" (ignoring case) becomes false.
					args[i] = types[i] == int.class ? Integer.valueOf(word)
							: types[i] == boolean.class ? Boolean.valueOf(word) : word;
				}
				boolean isStatic = Modifier.isStatic(method.getModifiers());
				// Instance methods get a fresh Helper for each call, so no instance state carries
				// from one script line to the next.
				return method.invoke(isStatic ? null : new Helper(), args);
			}
		}
		throw new NoSuchMethodException(words[0]);
	}
}
