/*
 * Performs single blocking GET or POST requests over HttpURLConnection and returns the whole
 * response body as bytes. Each call opens a fresh connection with the instance's timeouts and
 * headers, and turns any status other than 200 into a WlcException. Each call disconnects in
 * finally, whether it succeeds or fails. The connection and stream live in instance fields, so one
 * instance must not run two requests at once.
 */
package com.alibaba.wlc.common.util;

import com.alibaba.wlc.common.exception.WlcException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public final class HttpClient {

	private HttpURLConnection connection = null;
	private InputStream inputStream = null;
	/**
	 * Timeouts in milliseconds, 30 seconds each, applied in openConnection.
	 */
	private int connectTimeout = 30000;
	private int readTimeout = 30000;
	/**
	 * Optional extra request headers; when null, none are added.
	 */
	private Hashtable<String, String> headers = null;

	static {
		// Runs once at class load and sets a process-wide property that affects every
		// HttpURLConnection, not just this class.
		System.setProperty("http.keepAlive", "true");
	}

	/**
	 * Errors while closing the stream are swallowed, so cleanup never replaces the request's own
	 * result or exception.
	 */
	private void disconnect() {
		if (this.inputStream != null)
			try {
				this.inputStream.close();
			} catch (IOException localIOException) {
			}
		if (this.connection != null) {
			this.connection.disconnect();
			this.connection = null;
		}
	}

	private byte[] readAll(InputStream ins) throws IOException {
		// Copies in 1024-byte chunks until end of stream; an empty body yields an empty array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(4096);
		byte[] buffer = new byte[1024];
		int readlen = 0;
		while ((readlen = ins.read(buffer, 0, 1024)) != -1) {
			bos.write(buffer, 0, readlen);
		}

		return bos.toByteArray();
	}

	private void openConnection(String url) throws IOException {
		this.connection = ((HttpURLConnection) new URL(url).openConnection());
		this.connection.setConnectTimeout(this.connectTimeout);
		this.connection.setReadTimeout(this.readTimeout);
		if (this.headers != null) {
			Enumeration enu = this.headers.keys();
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				String value = this.headers.get(key);
				this.connection.setRequestProperty(key, value);
			}
		}
	}

	public byte[] get(String url) throws WlcException {
		try {
			openConnection(url);
			this.connection
					.setRequestMethod("GET");
			this.connection.connect();
			int code = this.connection.getResponseCode();
			// Non-200 codes, including other 2xx codes such as 204, are rejected before the body
			// is read.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new WlcException("HTTP Response code: " + code);
			}
			this.inputStream = this.connection.getInputStream();
			return readAll(this.inputStream);
		} catch (IOException e) {
			throw new WlcException(e);
		} finally {
			disconnect();
		}
	}

	/**
	 * Only the first size bytes of data are sent, and Content-Length is set to size; a size larger
	 * than data.length makes the write throw.
	 */
	public byte[] post(String url, byte[] data, int size) throws WlcException {
		try {
			openConnection(url);
			this.connection
					.setRequestMethod("POST");
			this.connection.setDoOutput(true);
			this.connection.setRequestProperty("Content-Type",
					"application/json");
			this.connection.setRequestProperty("Content-Length",
					Integer.toString(size));
			this.connection.connect();

			OutputStream os = this.connection.getOutputStream();
			os.write(data, 0, size);
			os.close();

			int code = this.connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new WlcException("HTTP Response code: " + code);
			}
			this.inputStream = this.connection.getInputStream();
			return readAll(this.inputStream);
		} catch (IOException e) {
			throw new WlcException(e);
		} finally {
			disconnect();
		}
	}
}
