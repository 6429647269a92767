/*
 * Stand-in for the Facebook SDK's Util: the JSON parsing of a Graph API answer.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	private Util() {
	}

	/**
	 * The object of the text; JSONException when the text is not a JSON object, FacebookError with
	 * the error's message when the object carries an "error".
	 */
	public static JSONObject parseJson(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			Object error = json.get("error");
			String message = error instanceof JSONObject ? ((JSONObject) error).optString("message", error.toString()) : error.toString();
			throw new FacebookError(message);
		}
		return json;
	}
}
