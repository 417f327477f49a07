/*
 * Builds the POST that uploads a crash stack trace, or a plain message, as a form body. Before
 * sending, execute runs checkRetryAllowed, which needs the server switch set to 1, a Wi-Fi
 * connection and a remaining count in the shared settings. One count is spent before the request
 * leaves. The timestamp that AppCrashProcessor writes after each outcome drives the 24-hour reset
 * of that count.
 */
package com.zendalia.data.content.raw.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.net.HttpTask;
import com.zendalia.device.Md5Utils;
import com.zendalia.device.TagLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class AppCrashTask extends HttpTask {
	TagLogger log = TagLogger.forTag("HjAppCrashTask");
	private Throwable throwable;
	private SharedPreferences preferences = null;
	private String extraInfo = "";
	public AppCrashTask(Context context,Throwable throwable,SharedPreferences preferences,String extraMsg) {
		super(context, HttpMethod.Post);
		this.throwable = throwable;
		this.preferences = preferences;
		this.extraInfo = extraMsg;
	}

	/**
	 * 判断开关、网络和剩余次数是否允许上报，允许时扣减一次
	 */
	private boolean checkRetryAllowed() {
		// The switch defaults to 0, so reports stay off until something stores 1 in this key.
		if (1 != preferences.getInt("dsdk_carsh_update_switcher", 0)) {
			log.debug("switche closed");
			return false;
		}
		int mMaxRequestCnt = preferences.getInt("dsdk_carsh_update_cnt", 5);
		// Returning here, before any reset or decrement, leaves the count untouched when Wi-Fi is
		// off.
		if(!Md5Utils.isWifiConnected(context)){
			return false;
		}

		log.debug("mMaxRequestCnt :" + mMaxRequestCnt);
		long currentTime = System.currentTimeMillis();
		log.debug("超过24小时重置次数" + ((currentTime - preferences.getLong("dsdk_carsh_update_success_time", 0L)) > 86400000L));
		// Example: if the last outcome was 25 hours ago, the gap is over 86400000 ms and the count
		// goes back to 5. With a count of 0 and a gap of 2 hours, the task is refused.
		if (currentTime - preferences.getLong("dsdk_carsh_update_success_time", 0L) > 86400000L) {
			// 超过24小时重置次数
			preferences.edit().putInt("dsdk_carsh_update_cnt", 5).commit();
			mMaxRequestCnt = 5;
		}
		if (mMaxRequestCnt > 0) {
			// The count drops before the request runs, so failed sends also use it up, and five
			// sends within a day exhaust it.
			preferences.edit().putInt("dsdk_carsh_update_cnt", mMaxRequestCnt - 1).commit();
			return true;
		}
		return false;
	}
	
	@Override
	protected String getUrl() {
		return String.format("http://floatingad.gamedata.example/api/api/cmsg?");
	}

	/**
	 * Builds the form body from the stack traces of the throwable and its causes,
	 * or from the extra message when there is no throwable.
	 */
	public String buildErrorMessage(Throwable throwable) {
		StringBuffer sb = new StringBuffer();
		if (null != throwable) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			// printStackTrace already prints the cause chain, so each cause appears inside its
			// parent's trace and again on its own pass.
			do {
				throwable.printStackTrace(printWriter);
				throwable = throwable.getCause();
			} while (throwable != null);
			printWriter.close();
			sb.append(stringWriter.toString());
		} else {
			sb.append(this.extraInfo);
		}
		StringBuffer buffer = new StringBuffer("error_message=").append(sb);
		return String.valueOf(buffer);
	}

	@Override
	protected void setRequestHeaders(HttpUriRequest request) {
		request.setHeader("Content-type", "application/x-www-form-urlencoded");
	}
	@Override
	protected HttpEntity createEntity() {
		try {
			String string = buildErrorMessage(throwable);
			return new StringEntity(string, "UTF-8");
		} catch (Exception e) {
			 e.printStackTrace();
		}
		return null;
	}
	@Override
	public String getTaskName() {
		return "HjAppCrashTask";
	}
	
	@Override
	protected RequestType getUpdateType() {
		return RequestType.updateold;
	}
	
	@Override
	public void execute() {
		if (checkRetryAllowed()) {
			super.execute();
		} else {
			log.debug("task can not execute maybe switche closed or timeing");
		}
	}
	
}
