package com.lornevo.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lornevo.Main;
import com.lornevo.Start;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts Main on a device with an accelerometer, as the app is started, and reads back what the
 * engine stand-in was told from then on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestCase {
	protected ActivityController<Main> controller;
	protected Main activity;

	@Before
	public void launchMain() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The project's statics live on from one test to the next in the one sandbox.
		TextInputsManager.mTextInfos.clear();
		MainActivity.isAccelerometerStarted = false;
		controller = Start.launch();
		activity = controller.get();
		ShadowLog.clear();
	}

	protected static List<String> engine() {
		return Start.engineLog();
	}

	/** Lets the main looper and the frames run until the engine has been told a message that starts so. */
	protected static void awaitEngine(String message) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			if (engine().stream().anyMatch(m -> m.startsWith(message)))
				return;
			Thread.sleep(10);
			Start.idle(16);
			Start.frame();
		}
		fail("engine was not told [" + message + "]: " + engine());
	}

	protected static int count(String message) {
		return Collections.frequency(engine(), message);
	}
}
