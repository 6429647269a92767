package com.lornevo.engine;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTP or HTTPS server on 127.0.0.1 that a test starts. Each path answers a status and a body;
 * it counts the requests of each path and keeps the last request's body and headers.
 */
class TestServer implements AutoCloseable {
	private final HttpServer mServer;
	private final Map<String, Integer> mHits = new ConcurrentHashMap<String, Integer>();
	volatile byte[] lastBody;
	volatile Headers lastHeaders;

	private TestServer(HttpServer server) {
		mServer = server;
		mServer.start();
	}

	static TestServer http() throws IOException {
		return new TestServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
	}

	/** An HTTPS server with the test keystore's certificate, which the connections then trust. */
	static TestServer https() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = TestServer.class.getResourceAsStream("/test-keystore.p12")) {
			keys.load(in, "testpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "testpass".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		return new TestServer(server);
	}

	TestServer answer(final String path, final int status, final byte[] body) {
		mServer.createContext(path, exchange -> {
			mHits.merge(path, 1, Integer::sum);
			lastHeaders = exchange.getRequestHeaders();
			lastBody = exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		return this;
	}

	/** The base address, with http:// whatever the server speaks. */
	String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	int hits(String path) {
		return mHits.getOrDefault(path, 0);
	}

	public void close() {
		mServer.stop(0);
	}
}
