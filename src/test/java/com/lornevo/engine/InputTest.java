/*
 * Checks how touches, keys, the accelerometer, pause and orientation reach the engine. Touches and
 * keys are queued on the UI side and delivered at the next frame, which the tests drive with
 * Start.frame. Pause, resume, sensor readings and orientation changes reach the engine during the
 * call.
 */
package com.lornevo.engine;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lornevo.Start;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InputTest extends EngineTestCase {

	/**
	 * The GL view is the first child of the content view.
	 */
	private View glView() {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Sends a single-pointer MotionEvent with a downTime of 0 at the given event time.
	 */
	private void touch(long time, int action, float x, float y) {
		glView().dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
	}

	@Test
	public void touchesReachTheEngineAtTheNextFrameInOrder() {
		// Of the two moves, only the first appears in the expected list, and the up carries the
		// last position, 24 23.
		touch(0, MotionEvent.ACTION_DOWN, 10, 10);
		touch(10, MotionEvent.ACTION_MOVE, 20, 20);
		touch(20, MotionEvent.ACTION_MOVE, 24, 23);
		touch(30, MotionEvent.ACTION_UP, 24, 23);
		assertFalse(engine().contains("onTouchDown 10 10"));
		Start.frame();
		List<String> log = engine();
		// Multiple-touch messages are removed so that only the single-touch lines and render are
		// compared, in order.
		log.removeIf(m -> m.contains("MultipleTouch"));
		assertEquals(Arrays.asList("onTouchDown 10 10", "onTouchMove 20 20", "onTouchUp 24 23", "render"), log);
	}

	@Test
	public void theRenderThreadGetsTheTouchAsItWasAfterTheEventIsRecycled() throws Exception {
		// The latch holds the render thread busy while the UI side recycles its MotionEvent. The
		// test passes only if the down at 10 10 was captured before the recycle.
		CountDownLatch renderThreadBusy = new CountDownLatch(1);
		((GLSurfaceView) glView()).queueEvent(() -> {
			try {
				renderThreadBusy.await();
			} catch (InterruptedException e) {
			}
		});
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		glView().dispatchTouchEvent(down);
		// As the framework does after dispatching: the event goes back to the pool and is reused.
		down.recycle();
		// Obtaining and recycling a move at 30 40 may reuse the pooled event, so reading the event
		// late would show the wrong position.
		MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 40, 0).recycle();
		renderThreadBusy.countDown();
		awaitEngine("onEndMultipleTouchSend");
		assertTrue(engine().toString(), engine().contains("onMultipleTouchDown 0 10 10"));
	}

	@Test
	public void aDoubleTapReachesTheEngine() {
		// Down, up and a second down at the same spot within 150 ms are expected to reach the
		// engine as a double tap at the next frame.
		touch(1000, MotionEvent.ACTION_DOWN, 50, 60);
		touch(1050, MotionEvent.ACTION_UP, 50, 60);
		touch(1150, MotionEvent.ACTION_DOWN, 50, 60);
		Start.frame();
		assertTrue(engine().toString(), engine().contains("onDoubleTap 50 60"));
	}

	@Test
	public void pauseAndResumeReachTheEngineAndTouchesWhilePausedAreDropped() {
		// Pause reaches the engine at once and alone; a touch sent while paused is not delivered
		// after resume.
		controller.pause();
		assertEquals(Arrays.asList("onApplicationPause"), engine());
		touch(0, MotionEvent.ACTION_DOWN, 10, 10);
		controller.resume();
		assertTrue(engine().contains("onApplicationResume"));
		Start.frame();
		assertFalse(engine().toString(), engine().contains("onTouchDown 10 10"));
	}

	@Test
	public void anUntakenBackSendsTheTaskBackAtTheNextTickAndDropsTheQueue() {
		// Menu, back, menu: the frame reports only the first menu and the back. Because the engine
		// does not take the back, the task moves back only after the looper runs, the activity is
		// not finished, and the menu queued after the back is dropped.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(engine().isEmpty());
		Start.frame();
		assertEquals(Arrays.asList("onMenuKeyDown", "onBackKeyDown"), engine());
		assertFalse(shadowOf(activity).isTaskMovedToBack());
		Start.idle(100);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
		Start.frame();
		assertEquals(1, count("onMenuKeyDown"));
	}

	@Test
	public void theAccelerometerReportsInGAndListensAgainAfterResumeOnlyIfStarted() {
		MainActivity main = activity;
		// The sensor manager and the accelerometer are fields of MainActivity, and the listener is
		// the activity itself.
		ShadowSensorManager sensors = shadowOf(main.mSensorManager);
		assertNotNull(main.mAccelerometerSensor);
		assertFalse(sensors.hasListener(activity));
		MainActivity.StartAccelerometer(0);
		assertTrue(sensors.hasListener(activity));
		// A z value equal to GRAVITY_EARTH is reported as 1, so readings arrive in g: 0, 0,
		// 9.80665 becomes 0 0 1.
		float[] values = {0f, 0f, SensorManager.GRAVITY_EARTH};
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(main.mAccelerometerSensor, values).build());
		assertTrue(engine().toString(), engine().contains("onDidAccelerate 0 0 1"));

		// Resume registers the listener again only while the accelerometer is started; after
		// StopAccelerometer it stays off.
		controller.pause().resume();
		assertTrue(sensors.hasListener(activity));
		MainActivity.StopAccelerometer();
		assertFalse(sensors.hasListener(activity));
		controller.pause().resume();
		assertFalse(sensors.hasListener(activity));
	}

	@Test
	public void orientationChangesReachTheEngineAndTheGameSetsTheOrientation() {
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		// A configuration change reaches the engine at once with the orientation constant.
		// SSetUiOrientation sets the activity's requested orientation.
		activity.onConfigurationChanged(config);
		assertEquals(Arrays.asList("onOrientationChange " + Configuration.ORIENTATION_PORTRAIT), engine());
		MainActivity.SSetUiOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}
}
