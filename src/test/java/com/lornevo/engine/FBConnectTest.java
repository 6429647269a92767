/*
 * Logs an FBConnect in before each test and checks that login and Graph results reach the engine,
 * tagged with the connection's id. Graph requests go to a local TestServer whose address is placed
 * in the Graph URL system property.
 */
package com.lornevo.engine;

import com.facebook.android.Facebook;
import com.lornevo.Start;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class FBConnectTest extends EngineTestCase {
	private FBConnect mConnect;
	private int mId;

	@Before
	public void logIn() throws Exception {
		mConnect = FBConnect.CreateFBConnect();
		mId = mConnect.GetId();
		mConnect.Login("app", new String[] {"email"});
		// Login is not reported during the call; the line appears only after the looper runs.
		assertFalse(engine().contains("onLoginCompleted " + mId));
		Start.idle(100);
		awaitEngine("onLoginCompleted " + mId);
	}

	@Test
	public void graphAnswersReachTheEngineAsTextBinaryOrError() throws Exception {
		// The three paths answer with text, with binary and with a 400 error. The engine should
		// get onRequestLoad with the text, onRequestLoadBynary with byte count 6 and the bytes,
		// and onRequestError with the message from the error body.
		try (TestServer server = TestServer.http()) {
			server.answer("/me", 200, "{\"id\":\"42\"}".getBytes("UTF-8"));
			server.answer("/picture", 200, "GIF89a".getBytes("UTF-8"));
			server.answer("/friends", 400, "{\"error\":{\"message\":\"Invalid token\"}}".getBytes("UTF-8"));
			System.setProperty(Facebook.GRAPH_URL_PROPERTY, server.url());
			mConnect.requestWithGraphPath("me", 1);
			awaitEngine("onRequestLoad " + mId + " 1 {\"id\":\"42\"}");
			mConnect.requestWithGraphPath("picture", 2);
			awaitEngine("onRequestLoadBynary " + mId + " 2 6 GIF89a");
			mConnect.requestWithGraphPath("friends", 3);
			awaitEngine("onRequestError " + mId + " 3 Invalid token");
		}
	}

	@Test
	public void aGraphServerThatDoesNotAnswerIsAnError() throws Exception {
		// The server is closed before the request, so nothing answers at its address and request 4
		// must end in onRequestError.
		String url;
		try (TestServer server = TestServer.http()) {
			url = server.url();
		}
		System.setProperty(Facebook.GRAPH_URL_PROPERTY, url);
		mConnect.requestWithGraphPath("me", 4);
		awaitEngine("onRequestError " + mId + " 4 ");
	}

	@Test
	public void aDestroyedConnectionGetsNoMoreUpdates() {
		// After Destroy, a new Login produces no second onLoginCompleted, even after idling and
		// drawing a frame.
		mConnect.Destroy();
		mConnect.Login("app", new String[0]);
		Start.idle(100);
		Start.frame();
		assertEquals(1, count("onLoginCompleted " + mId));
	}
}
