/*
 * Stand-in for the Flurry analytics service's FlurryAgent, which cannot be had here in the form
 * that FlurryHelper calls. It keeps whether a session is open and reports each call with its
 * values through android.util.Log (tag "FlurryAgent"); it sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean sSessionOpen = false;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		sSessionOpen = true;
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, sSessionOpen ? "onEndSession" : "onEndSession without a session");
		sSessionOpen = false;
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "logEvent " + eventId + " " + new TreeMap<String, String>(parameters));
	}

	public static void logEvent(String eventId, boolean timed) {
		Log.i(TAG, "logEvent " + eventId + " timed=" + timed);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.i(TAG, "logEvent " + eventId + " " + new TreeMap<String, String>(parameters) + " timed=" + timed);
	}

	public static void endTimedEvent(String eventId) {
		Log.i(TAG, "endTimedEvent " + eventId);
	}

	public static void setUserId(String userId) {
		Log.i(TAG, "setUserId " + userId);
	}

	public static void setAge(int age) {
		Log.i(TAG, "setAge " + age);
	}

	public static void setGender(byte gender) {
		Log.i(TAG, "setGender " + gender);
	}
}
