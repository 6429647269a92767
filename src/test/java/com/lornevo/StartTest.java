/*
 * Checks that launching Main through Start first tells the engine initEngine, then initWindow with
 * the screen size, and renders at least once.
 */
package com.lornevo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchingMainStartsTheEngineAndRenders() {
		Start.launch();
		List<String> log = Start.engineLog();
		assertTrue(log.toString(), log.get(0).startsWith("initEngine "));
		// An index above 0 means initWindow must come after the first message, not merely appear
		// somewhere.
		assertTrue(log.toString(), log.indexOf("initWindow " + Main.screenWidth + " " + Main.screenHeight) > 0);
		assertTrue(log.toString(), log.contains("render"));
	}
}
