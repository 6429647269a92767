package com.lornevo.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * One HTTP GET whose body is written to a stream.
 */
public class WebDownload {
	private String mUrl;

	public WebDownload(String url) {
		mUrl = url;
	}

	/**
	 * Writes the body to out, gunzipped when gzip is true, and closes out. A failed connection or
	 * an answer that is not 2xx throws.
	 */
	public void doGet(OutputStream out, boolean gzip) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			int code = connection.getResponseCode();
			if (code < 200 || code >= 300)
				throw new IOException("HTTP " + code + " for " + mUrl);
			InputStream in = connection.getInputStream();
			if (gzip)
				in = new GZIPInputStream(in);
			byte[] buffer = new byte[16384];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
		} finally {
			out.close();
			connection.disconnect();
		}
	}
}
