/*
 * Checks that HttpManager delivers GET and POST answers to the engine exactly once as
 * onHttpComplete, carrying the id, the byte count and the body. Error answers, unsendable
 * addresses and silent servers must each arrive exactly once as onHttpError.
 */
package com.lornevo.engine;

import com.lornevo.Start;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class HttpManagerTest extends EngineTestCase {

	/**
	 * Extra frames give any repeated delivery a chance to show up before the counts are checked.
	 */
	private static void frames() {
		for (int i = 0; i < 3; i++)
			Start.frame();
	}

	@Test
	public void getAndPostAnswersReachTheEngineOnce() throws Exception {
		try (TestServer server = TestServer.http()) {
			server.answer("/scores", 200, "top".getBytes("UTF-8"));
			HttpManager.GetRequest(server.url() + "scores", 11);
			// The 3 is the byte length of top.
			awaitEngine("onHttpComplete 11 3 top");
			HttpManager.PostRequest(server.url() + "scores", 12, "score=9".getBytes("UTF-8"),
					new String[] {"X-Player"}, new String[] {"ann"});
			awaitEngine("onHttpComplete 12 3 top");
			// The server records the last POST, which shows the body arrived unchanged and that
			// each header name is paired by index with its value.
			assertArrayEquals("score=9".getBytes("UTF-8"), server.lastBody);
			assertEquals("ann", server.lastHeaders.getFirst("X-Player"));
			frames();
			assertEquals(1, count("onHttpComplete 11 3 top"));
			assertEquals(1, count("onHttpComplete 12 3 top"));
		}
	}

	@Test
	public void errorAnswersAndAddressesThatCannotBeSentAreErrorsOnce() throws Exception {
		try (TestServer server = TestServer.http()) {
			server.answer("/scores", 500, "busy".getBytes("UTF-8"));
			// An unknown path, a 500 answer to an empty POST and a url containing a space each end
			// in a single error and never in a completion.
			HttpManager.GetRequest(server.url() + "missing", 14);
			HttpManager.PostRequest(server.url() + "scores", 15, new byte[0], new String[0], new String[0]);
			HttpManager.GetRequest("http://127.0.0.1/top scores", 16);
			for (int id = 14; id <= 16; id++)
				awaitEngine("onHttpError " + id);
			frames();
			for (int id = 14; id <= 16; id++)
				assertEquals(1, count("onHttpError " + id));
			assertEquals(0, engine().stream().filter(m -> m.startsWith("onHttpComplete")).count());
		}
	}

	@Test
	public void aServerThatDoesNotAnswerIsAnErrorOnce() throws Exception {
		String url;
		try (TestServer server = TestServer.http()) {
			// Closing the server before the request leaves nothing answering at the url.
			url = server.url();
		}
		HttpManager.GetRequest(url, 13);
		awaitEngine("onHttpError 13");
		frames();
		assertEquals(1, count("onHttpError 13"));
	}
}
