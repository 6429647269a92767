/*
 * Checks what FlurryHelper passes to the analytics agent, read back from messages logged under the
 * FlurryAgent tag. Session start and stop follow the activity's start and stop, and the session id
 * is requested from the engine.
 */
package com.lornevo.engine;

import com.lornevo.Start;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FlurryHelperTest extends EngineTestCase {

	private static List<String> flurry() {
		return Start.log("FlurryAgent");
	}

	@Test
	public void aSessionRunsFromStartToStopWithTheEnginesId() {
		// Stopping ends the session. Starting again asks the engine through GetFlurryId and opens
		// the session with the id the engine returns.
		controller.pause().stop();
		assertEquals(Arrays.asList("onEndSession"), flurry());
		controller.start();
		assertTrue(engine().contains("GetFlurryId"));
		assertEquals(Arrays.asList("onEndSession", "onStartSession ENGINE-FLURRY-ID"), flurry());
	}

	@Test
	public void eventsAndUserFactsReachFlurry() {
		FlurryHelper.LogEvent("won");
		// Extra values are dropped: three values against two names yield only name and stars.
		FlurryHelper.LogEventWithParameters("level", new String[] {"name", "stars"}, new String[] {"cave", "3", "extra"});
		FlurryHelper.LogEventTimed("boss", true);
		FlurryHelper.LogEventTimedWithParameters("shop", new String[] {"item"}, new String[] {"sword"}, false);
		FlurryHelper.EndTimedEvent("boss");
		FlurryHelper.SetUserID("player");
		FlurryHelper.SetAge(30);
		// true and false reach the agent as 1 and 0.
		FlurryHelper.SetGender(true);
		FlurryHelper.SetGender(false);
		assertEquals(Arrays.asList("logEvent won", "logEvent level {name=cave, stars=3}", "logEvent boss timed=true",
				"logEvent shop {item=sword} timed=false", "endTimedEvent boss", "setUserId player", "setAge 30",
				"setGender 1", "setGender 0"), flurry());
	}
}
