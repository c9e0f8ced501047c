package com.galravo.backup.network;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One GET request: query properties go into the URL, request properties become headers, and the
 * logged-in user's credentials are sent with every request.
 */
public class HttpUrlConnectionWrapper {
	public static String mLogin, mPassword;

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final String url;
	private final StringBuilder query = new StringBuilder();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private volatile HttpURLConnection connection;
	private byte[] inputBuffer;

	public HttpUrlConnectionWrapper(String url) {
		this.url = url;
	}

	public void setQueryProperty(String name, String value) {
		try {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
					.append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setRequestProperty(String name, String value) {
		headers.put(name, value == null ? "" : value);
	}

	/** The response body, or null before a response was read. */
	public byte[] getInputBuffer() {
		return inputBuffer;
	}

	/** Sends the request and reads the whole body; any status but 200 throws. */
	public void connect() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(query.length() == 0 ? url : url + "?" + query).openConnection();
		connection = conn;
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (mLogin != null && mLogin.length() > 0) {
				String pair = mLogin + ":" + (mPassword == null ? "" : mPassword);
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(pair.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) != -1; ) {
				body.write(chunk, 0, n);
			}
			in.close();
			inputBuffer = body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/** Closes the connection, so a request blocked in another thread ends. */
	public void disconnect() {
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
