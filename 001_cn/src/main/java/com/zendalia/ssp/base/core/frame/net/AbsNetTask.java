/*
 * Runs one HTTP GET or POST and reports the outcome to a NetTaskListener. run() checks
 * connectivity first. execute() opens a connection to the subclass's getUrl() with its headers and
 * body, and getHttpResult then follows Location redirects and retries socket timeouts. A code from
 * 200 to 399 goes to onDataReceived and flushes queued error reports. Other codes and exceptions
 * become error codes which, with retry enabled, step through the host's IP list in mDnsBean before
 * reaching the listener.
 */
package com.zendalia.ssp.base.core.frame.net;

import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.core.frame.schedule.ITask;
import com.zendalia.ssp.base.core.report.error.ReportErrorManager;
import com.zendalia.ssp.base.core.report.exception.ReportExceptionManager;
import com.zendalia.ssp.base.core.request.host.RequestIpManager;
import com.zendalia.ssp.base.core.request.host.bean.DnsBean;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.NetworkUtils;
import com.zendalia.ssp.base.utils.SystemUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public abstract class AbsNetTask implements ITask{

	/**
	 * Both values are in milliseconds: 30 seconds each for connecting and for reading.
	 */
	private static final int SOCKET_TIMEOUT = 30000; // 读取超时
	private static final int HTTP_TIMEOUT = 30000; // 连接超时
	public boolean isGzipRequest = true;
	public ReqType reqType;
	/**
	 * Off by default; only when a subclass turns it on do error codes -1284, -1283 and 503 trigger
	 * a switch to the next IP in mDnsBean.
	 */
	private boolean isReTry = false;
	protected abstract String getUrl() throws Exception;

	protected abstract byte[] getEntity();

	protected abstract void onAddHeaders(HttpURLConnection conn);

	/**
	 * Holds the URL, the resolved IP list and the next-IP index used by reTry(), which
	 * dereferences it; a subclass that enables retries has to set it.
	 */
	protected DnsBean mDnsBean;
	private NetTaskListener mListener;

	public AbsNetTask(ReqType reqType) {
		this.reqType = reqType;
	}

	public enum ReqType {
		Get, Post
	}

	private void execute() {

		HttpResult httpResult = null;
		try {

			HttpURLConnection conn = null;
			String url = getUrl();

			conn = openConnection(url);
			LogUtils.e("AbsNetTask request url  : " + url);

			// Both the redirect counter and the timeout-attempt counter start at 1. A null result
			// means getHttpResult has already made the listener callback.
			httpResult = getHttpResult(conn, 1, 1);
			if (httpResult == null) {
				LogUtils.e("  httpResult  == null");
				LogUtils.e("  url  " + getUrl());
				return;
			}
			int resultCode = httpResult.getCode();
			LogUtils.e("resultCode  : " + resultCode);

			// A 3xx that was not followed, such as 300 or a redirect without a Location header,
			// counts as success here.
			if (resultCode >= 200 && resultCode < 400) {
				if (mListener != null) {
					mListener.onDataReceived(httpResult);
				}                
				// Queued reports are flushed only after a successful response. They are skipped if
				// onDataReceived throws, because that exception jumps to the catch below with code
				// -1.
				ReportErrorManager.getInstance().reportHisEros();
				ReportErrorManager.getInstance().reportInstallFailedErrors();
				ReportExceptionManager.getInstance().reportException();
			} else {
				onErrorReceived("NetException:"
						+ HttpResult.getMsgByErrorCode(resultCode), resultCode);
			}

		} catch (UnknownHostException unknownHostException) {
			// An unknown host maps to -1284 and FileNotFoundException maps to -1283; with retry
			// on, both can trigger an IP switch.
			onErrorReceived(LogUtils.getThrowable(unknownHostException),
					-1284);
			unknownHostException.printStackTrace();
		} catch (FileNotFoundException fileNotFoundException) {
			onErrorReceived(LogUtils.getThrowable(fileNotFoundException),
					-1283);
			fileNotFoundException.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			onErrorReceived(LogUtils.getThrowable(e), -1);
		} finally {
			if (null != httpResult) {
				httpResult.close();
			}
		}

	}

	/**
	 * Reads the response of conn, follows redirect Locations recursively and retries socket
	 * timeouts. time starts at 1 and each followed Location adds one, so the call reached after
	 * the fourth hop returns null without reading that response. retyCount also starts at 1 and is
	 * bumped before each retry, so three timeouts in a row (counts 1, 2 and 3) end in
	 * onNetworkError and null.
	 */
	private HttpResult getHttpResult(HttpURLConnection conn, int time, int retyCount) throws Exception {

		if (conn == null) {
			LogUtils.e("connection == null");
			if (mListener != null) {
				mListener.onNetworkError();
			}
			return null;
		}
		if (time >= 5) {
			LogUtils.e("循环重定向超过5次");
			if (mListener != null) {
				mListener.onErrorReceived("循环重定向超过5次： " + getUrl(), -1);
			}
			return null;
		}
		HttpResult httpResult = null;
		try {
			httpResult = new HttpResult(conn);
			int resultCode = httpResult.getCode();
			// Only codes 301 to 399 are followed; a 300 is returned as it is.
			if (resultCode > 300 && resultCode < 400) {
				String locationUrl = conn.getHeaderField("Location");
				if (!TextUtils.isEmpty(locationUrl)) {
					LogUtils.e("重定向 ： " + locationUrl);
					conn = openConnection(locationUrl);
					time++;
					httpResult = getHttpResult(conn, time, retyCount);
				} else {
					LogUtils.e(" location  == null");
				}

			}

		} catch (SocketTimeoutException socketTimeoutException) {
			if (retyCount >= 3) {
				LogUtils.e("已达到重试上限");
				if (mListener != null) {
					mListener.onNetworkError();
				}
				return null;
			} else {

				// A timeout restarts from getUrl() rather than from the current redirect target,
				// and keeps the current redirect count.
				httpResult = getHttpResult(openConnection(getUrl()), time, ++retyCount);
				socketTimeoutException.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return httpResult;
	}

	/**
	 * 根据url是http还是https打开连接
	 */
	public HttpURLConnection openConnection(String url) throws Exception {
		LogUtils.i("openConnection  url:" + url);
		if (TextUtils.isEmpty(url)) {
			LogUtils.e("url == null");
			return null;
		}
		URL connUrl = new URL(url);
		HttpURLConnection conn;
		// new URL has already rejected a string without a scheme, so indexOf finds a colon; only a
		// lowercase https prefix takes the HTTPS branch.
		String type = url.substring(0, url.indexOf(":"));
		if (type.equals("https")) {
			conn = getHttpsURLConnection(connUrl);
		} else {
			conn = getHttpURLConnection(connUrl);
		}

		LogUtils.i("openConnection  end url:" + url);
		return dealWithHttpConnection(conn);

	}

	/**
	 * 配置http连接
	 */
	private HttpURLConnection getHttpURLConnection(URL url) throws IOException {

		LogUtils.i("getHttpURLConnection start openConnection ");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		LogUtils.i("getHttpURLConnection end openConnection ");
		// Timeouts and redirect-following are set before anything connects; getHttpResult deals
		// with any 3xx the connection hands back unfollowed.
		conn.setConnectTimeout(HTTP_TIMEOUT);
		conn.setReadTimeout(SOCKET_TIMEOUT);

		// 设置允许从 URL 所引用的资源进行重定向
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		return conn;

	}
	
	/**
	 * 配置https连接
	 */

	private HttpsURLConnection getHttpsURLConnection(URL urlConnection) throws IOException, NoSuchAlgorithmException, KeyManagementException {

		LogUtils.i("start openConnection ");
		HttpsURLConnection conn = (HttpsURLConnection) urlConnection.openConnection();
		LogUtils.i("end openConnection ");
		conn.setConnectTimeout(HTTP_TIMEOUT);
		conn.setReadTimeout(SOCKET_TIMEOUT);

		// 设置允许从 URL 所引用的资源进行重定向
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		
		return conn;
	}

	private HttpURLConnection dealWithHttpConnection(HttpURLConnection conn) throws Exception {

		LogUtils.i("dealWithHttpConnection  start reqType:" + reqType);
		String gzip_deflate = "";
		if (isGzipRequest) {

			conn.addRequestProperty("Content-Type", "text/html");
			gzip_deflate = "gzip,deflate";

		}
		conn.addRequestProperty("Accept-Encoding", gzip_deflate);
		// Subclass headers and the method are set before getOutputStream below, because that call
		// connects and request properties cannot change afterwards.
		onAddHeaders(conn);
		switch (reqType) {
		case Get:
			conn.setRequestMethod("GET");
			break;
		case Post:
			conn.setRequestMethod("POST");

			conn.setDoOutput(true);
			conn.setDoInput(true);
			OutputStream outputStream = null;
			try {
				outputStream = conn.getOutputStream();
				byte[] b;
				if (isGzipRequest) {
					// The entity is compressed with SystemUtils.gZip when gzip is on; a null or
					// empty result writes no body.
					b = SystemUtils.gZip(getEntity());
				} else {
					b = getEntity();
				}
				if (b != null && b.length > 0)
					outputStream.write(b);
			} catch (Exception exception) {
				// Write failures are only printed; the connection is still returned and its
				// response is read as usual.
				exception.printStackTrace();
			} finally {
				FileUtils.close(outputStream);
			}
			break;
		default:
			break;
		}

		LogUtils.i("dealWithHttpConnection  end:");
		return conn;
	}

	@Override
	public void run() {
		if (!NetworkUtils.isNetworkConnected(Utils.getContext())) {
			// 没网无法进行请求数据
			LogUtils.e("没有网络连接，网络任务中断");
			if (mListener != null) {
				mListener.onNetworkError();
			}

		} else {
			execute();
		}
	}

	protected void setGzipRequest(boolean gzipRequest) {
		isGzipRequest = gzipRequest;
	}

	public void setListener(NetTaskListener listener) {
		this.mListener = listener;
	}

	private void onErrorReceived(String errMsg, int errorCode) {
		// Retries happen by recursion: each pass through reTry() uses up one IP. With two IPs, at
		// most two extra execute() runs happen before the error reaches the listener.
		if (isReTry && (errorCode == -1284
				|| errorCode == -1283 || errorCode == 503)) {
			if (reTry()) {
				execute();
				return;
			}
		}

		if (mListener != null) {
			mListener.onErrorReceived(errMsg, errorCode);
		}
	}

	protected void setReTry(boolean isReTry) {
		this.isReTry = isReTry;
	}

	private boolean reTry() {

		if (mDnsBean.ipList == null || mDnsBean.ipList.isEmpty()) {
			mDnsBean.host = mDnsBean.url.replaceAll("http*?://(.+?)/.+", "$1");
			mDnsBean.ipList = RequestIpManager.getInstance().getIpList(mDnsBean.host);
		}

		if (mDnsBean.ipList == null) {
			return false;
		}

		if (mDnsBean.ipList.isEmpty()) {
            return false;
        }
		if (mDnsBean.position >= mDnsBean.ipList.size()) {
			return false;
		}

		String ip = mDnsBean.ipList.get(mDnsBean.position);
		mDnsBean.url = mDnsBean.url.replaceAll("(http*?://).+?(/.+)", "$1" + ip + "$2");

		mDnsBean.position++;
		return true;
	}

}
