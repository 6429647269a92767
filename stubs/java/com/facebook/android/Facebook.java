/*
 * Stand-in for the Facebook sign-in service and its Graph API, which cannot be had here in the
 * form that FBConnect calls. authorize signs in at once; request is a real HTTP GET against the
 * base address named by the system property "facebook.graph.url" (by default the Graph API's own).
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Facebook {
	public static final String GRAPH_URL_PROPERTY = "facebook.graph.url";

	private final String mAppId;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("app_id", mAppId);
		values.putStringArray("permissions", permissions);
		listener.onComplete(values);
	}

	/** The body of the answer to a GET of graphPath, error answers included. */
	public byte[] request(String graphPath) throws MalformedURLException, IOException {
		String base = System.getProperty(GRAPH_URL_PROPERTY, "https://graph.facebook.com/");
		HttpURLConnection connection = (HttpURLConnection) new URL(new URL(base), graphPath).openConnection();
		try {
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null)
				return new byte[0];
			try (in) {
				return in.readAllBytes();
			}
		} finally {
			connection.disconnect();
		}
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
