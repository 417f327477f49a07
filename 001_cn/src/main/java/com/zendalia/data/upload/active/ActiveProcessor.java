/*
 * Sends the one-time activation request: createTask builds an ActiveTask, and the response
 * callbacks decide whether to record success in the ActiveFlagStore passed as listener. Passing
 * that store to setChecker as well would make execute skip sending once activation is recorded;
 * otherwise the default switch decides.
 */
package com.zendalia.data.upload.active;

import android.content.Context;

import com.zendalia.net.HttpTask;
import com.zendalia.data.upload.UploadProcessor;
import com.zendalia.device.HttpUtils;
import com.zendalia.device.TagLogger;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class ActiveProcessor extends UploadProcessor {

	private static final TagLogger LOG = TagLogger.forTag("HjActiveProcessor");
	private Context context = null;
	private ActiveFlagStore flagStore = null;

	public ActiveProcessor(Context context, ActiveFlagStore listener) {
		this.context = context;
		this.flagStore = listener;
	}

	@Override
	protected HttpTask createTask() {
		return new ActiveTask(context);
	}

	@Override
	public void onDataReceived(HttpResponse resp) {
		JSONObject jobj = HttpUtils.parseResponseJson(resp);
		// Success is judged only by the presence of a succ key in the JSON body, whatever its
		// value; any other body leaves the stored flag false.
		if (jobj.has("succ")) {
			LOG.debug("record ActiveFlag, response==" + jobj.toString());
			if (flagStore != null) {
				flagStore.markActive();
			}
		} else {
			LOG.warn("not really active!!!maybe network respond error!!!");
		}

	}

	@Override
	public void onErrorReceived(HttpResponse resp) {
		String respString = HttpUtils.readResponseString(resp);
		String errmsg = "onErrorReceived. StatusCode = "
				+ resp.getStatusLine().getStatusCode() + ";errorInfo = "
				+ respString;
		LOG.warn(errmsg);
	}

	@Override
	public void onNetworkError() {
		LOG.warn("onNetworkError");
	}

	@Override
	public void execute() {
		// This consults the UploadProcessor switch, not flagStore. flagStore is only used to
		// record success.
		if (super.isEnabled()) {
			super.execute();
		} else {
			LOG.warn("HjActiveProcessor doesnot process, because not enable.");
		}
	}

}
