package com.zendalia.ssp.base.core.frame.net.http;

import com.zendalia.ssp.base.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * The answer of one request: made from an opened connection, it sends the request and reads the
 * status; the body is read once, unpacked by its Content-Encoding.
 */
public class HttpResult {
	private final HttpURLConnection mConnection;
	private final int mCode;
	private InputStream mInput;
	private String mString;

	public HttpResult(HttpURLConnection connection) throws IOException {
		mConnection = connection;
		mCode = connection.getResponseCode();
	}

	public int getCode() {
		return mCode;
	}

	public HttpURLConnection getHttpResponse() {
		return mConnection;
	}

	public long getLength() {
		return mConnection.getContentLength();
	}

	public InputStream getInputStream() {
		if (mInput == null) {
			try {
				InputStream in = mCode >= 400 ? mConnection.getErrorStream() : mConnection.getInputStream();
				String encoding = mConnection.getContentEncoding();
				if (in != null && "gzip".equalsIgnoreCase(encoding)) {
					in = new GZIPInputStream(in);
				} else if (in != null && "deflate".equalsIgnoreCase(encoding)) {
					in = new InflaterInputStream(in);
				}
				mInput = in;
			} catch (IOException e) {
				return null;
			}
		}
		return mInput;
	}

	/** The body as UTF-8 text, "" when there is none. */
	public String getString() {
		if (mString == null) {
			InputStream in = getInputStream();
			byte[] body = in == null ? null : FileUtils.getByteFromStream(in);
			try {
				mString = body == null ? "" : new String(body, "UTF-8");
			} catch (IOException e) {
				mString = "";
			}
		}
		return mString;
	}

	public void close() {
		FileUtils.close(mInput);
		mConnection.disconnect();
	}

	public static String getMsgByErrorCode(int code) {
		switch (code) {
		case HttpURLConnection.HTTP_BAD_REQUEST:
			return "400 Bad Request";
		case HttpURLConnection.HTTP_FORBIDDEN:
			return "403 Forbidden";
		case HttpURLConnection.HTTP_NOT_FOUND:
			return "404 Not Found";
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			return "500 Internal Server Error";
		case HttpURLConnection.HTTP_BAD_GATEWAY:
			return "502 Bad Gateway";
		case HttpURLConnection.HTTP_UNAVAILABLE:
			return "503 Service Unavailable";
		default:
			return "HTTP " + code;
		}
	}
}
