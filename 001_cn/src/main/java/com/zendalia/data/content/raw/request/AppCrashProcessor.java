/*
 * Sends one crash report, built from a throwable or a message, and records when the attempt ended.
 * createTask hands the context, throwable, shared settings and message to AppCrashTask, which
 * decides whether to send. Whichever of the three outcome callbacks runs, the current time is
 * stored under the key that AppCrashTask reads to restart its daily quota.
 */
package com.zendalia.data.content.raw.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendalia.net.HttpTask;
import com.zendalia.data.upload.UploadProcessor;
import com.zendalia.device.TagLogger;

import org.apache.http.HttpResponse;

public class AppCrashProcessor extends UploadProcessor {
	TagLogger log = TagLogger.forTag("HjAppCrashProcessor");
	private Context context;
	private SharedPreferences preferences = null;
	private Throwable throwable;
	private String extraInfo = "";
	public AppCrashProcessor(Context context,Throwable throwable,String extraMsg) {
		this.context = context;
		// The same settings file is passed to the task, so the quota count and this timestamp live
		// together.
		preferences = this.context.getSharedPreferences("hj_datasdk_settings", Context.MODE_PRIVATE);
		this.throwable = throwable;
		this.extraInfo = extraMsg;
	}
	
	private void saveCrashUpdateTime() {
		if (null != preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("dsdk_carsh_update_success_time", System.currentTimeMillis());
			editor.commit();
		}
	}
	
	@Override
	protected HttpTask createTask() {
		return new AppCrashTask(context, throwable, preferences,extraInfo);
	}

	@Override
	public void onDataReceived(HttpResponse response) {
		log.error("onDataReceived");
		saveCrashUpdateTime();
	}
	
	@Override
	public void execute() {
		super.execute();
	}

	@Override
	public void onErrorReceived(HttpResponse response) {
		log.error("onErrorReceived");
		saveCrashUpdateTime();
	}

	@Override
	public void onNetworkError() {
		saveCrashUpdateTime();
		log.error("onNetworkError");
	}
}
