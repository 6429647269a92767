package com.lornevo;

import android.os.Looper;

import com.lornevo.engine.MainActivity;
import com.lornevo.engine.Renderer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: Robolectric takes Main through create, start and resume, and
 * this class plays the GL thread's part that Robolectric lacks. Run it with
 * {@code mvn test -Dtest=Start}; it prints what the engine was told.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static Renderer sRenderer;

	/** Launches Main, creates and sizes the GL surface to the screen and draws a few frames. */
	public static ActivityController<Main> launch() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		sRenderer = new Renderer();
		sRenderer.onSurfaceCreated(null, null);
		sRenderer.onSurfaceChanged(null, MainActivity.screenWidth, MainActivity.screenHeight);
		for (int i = 0; i < 3; i++)
			frame();
		return controller;
	}

	/** One frame of the GL thread. */
	public static void frame() {
		sRenderer.onDrawFrame(null);
	}

	/** Lets the main looper run for the given milliseconds: timer ticks, dialogs, answers. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** What the engine stand-in has logged, oldest first. */
	public static List<String> engineLog() {
		return log("engine");
	}

	/** The messages logged with tag, oldest first. */
	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void run() {
		launch();
		idle(100);
		for (String message : engineLog())
			System.out.println("engine: " + message);
	}
}
