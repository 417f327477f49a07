/*
 * Turns each cloud call of the fitness app into one HTTP request and hands the outcome on through
 * a ResultCallback. Nearly every method follows the same path: build the endpoint URL from
 * HTTP_HOST plus a fixed path, fill a key-sorted TreeMap of form parameters from the request
 * object, call a fresh HttpManager, then pass the returned String and the callback to an
 * endpoint-specific converter and call convert(). Parameters are often Gson JSON, and the push
 * endpoints Base64-encode that JSON. The file upload and download skip the converter and give the
 * callback straight to HttpManager. The only state shared between calls is the host string and one
 * Gson instance.
 */
package cn.dradaria.fitapp.cloud.impl;

import cn.dradaria.fitapp.cloud.ResponseHandler;
import cn.dradaria.fitapp.cloud.base.BlankRequest;
import cn.dradaria.fitapp.cloud.base.BoundDeviceRequest;
import cn.dradaria.fitapp.cloud.base.BoundInfoHolder;
import cn.dradaria.fitapp.cloud.base.BoundInfoRequest;
import cn.dradaria.fitapp.cloud.base.DailyHealthDataRequest;
import cn.dradaria.fitapp.cloud.base.DailyHeartDataRequest;
import cn.dradaria.fitapp.cloud.base.DailySleepDataRequest;
import cn.dradaria.fitapp.cloud.base.FileDownloadRequest;
import cn.dradaria.fitapp.cloud.base.FileUploadRequest;
import cn.dradaria.fitapp.cloud.base.HealthRecordRequest;
import cn.dradaria.fitapp.cloud.base.MonthHeartRequest;
import cn.dradaria.fitapp.cloud.base.MonthSleepRequest;
import cn.dradaria.fitapp.cloud.base.MonthSportRequest;
import cn.dradaria.fitapp.cloud.base.ReportInfoRequest;
import cn.dradaria.fitapp.cloud.base.SysDataPullRequest;
import cn.dradaria.fitapp.cloud.base.SysDataPushRequest;
import cn.dradaria.fitapp.cloud.base.UnboundDeviceRequest;
import cn.dradaria.fitapp.cloud.base.WeekHeartRequest;
import cn.dradaria.fitapp.cloud.base.WeekSleepRequest;
import cn.dradaria.fitapp.cloud.base.WeekSportRequest;
import cn.dradaria.fitapp.cloud.base.YearHeartRequest;
import cn.dradaria.fitapp.cloud.base.YearSportRequest;
import cn.dradaria.fitapp.cloud.callback.ResultCallback;
import cn.dradaria.fitapp.cloud.convert.BoundDeviceConver;
import cn.dradaria.fitapp.cloud.convert.GetAccessTokenConver;
import cn.dradaria.fitapp.cloud.convert.GetDeviceBoundInfoConver;
import cn.dradaria.fitapp.cloud.convert.GetHeartDataConver;
import cn.dradaria.fitapp.cloud.convert.GetSleepDataConver;
import cn.dradaria.fitapp.cloud.convert.GetSportDataConver;
import cn.dradaria.fitapp.cloud.convert.GetAuthTokenConver;
import cn.dradaria.fitapp.cloud.convert.GetUserInfoConverter;
import cn.dradaria.fitapp.cloud.convert.PullSyncDataConverter;
import cn.dradaria.fitapp.cloud.convert.PushSyncDataConverter;
import cn.dradaria.fitapp.cloud.convert.ReportDailyDataConverter;
import cn.dradaria.fitapp.cloud.convert.UnboundDeviceConverter;
import cn.dradaria.fitapp.cloud.convert.UpdateUserInfoConverter;
import cn.dradaria.fitapp.http.HttpManager;
import cn.dradaria.fitapp.utils.LogUtils;

import com.google.gson.Gson;
import com.dradaria.common.utils.codec.Base64Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Every public method here overrides ResponseHandler, returns void and reports its outcome only
 * through the callback it is given; each call builds its own locals, so nothing carries over from
 * one call to the next.
 */
public class FitCloudImpl implements ResponseHandler {

	 /**
	  * Read from the system property cn.dradaria.fitapp.cloud.host each time an instance is built,
	  * with the default host as fallback. Because the field is per instance and final, setting the
	  * property later only affects objects created afterwards. Every path appended to it starts
	  * with a slash, so a property value ending in a slash would put a double slash in every URL.
	  */
	 private final String HTTP_HOST = System.getProperty("cn.dradaria.fitapp.cloud.host", "https://api.wearable.example");

	/**
	 * One Gson instance, created in the constructor and never replaced, turns request objects into
	 * JSON strings for every method.
	 */
	private Gson gson;

	public FitCloudImpl() {
		gson = new Gson();
	}

	@Override
	public void bindDevice(BoundDeviceRequest request, ResultCallback callback) {
		// The path literal appears both in the URL and as requestPost's second argument in every
		// HTTP_HOST method, so an endpoint change has to edit both copies.
		String url = HTTP_HOST + "/device/bound.do";
		HttpManager httpManager = new HttpManager();
		// A TreeMap keeps parameters ordered by key and rejects null keys, while null values from
		// the request are still stored.
		Map<String, String> paramMap = new TreeMap<String, String>();
		// The payload is plain JSON here, not Base64 as in the push methods.
		paramMap.put("data", gson.toJson(request.getData()));
		String strResult = httpManager.requestPost(url,
				"/device/bound.do", paramMap);
		// The converter gets only the result String and the callback, and HttpManager never sees
		// the callback here, so nothing reaches the callback until requestPost has returned.
		BoundDeviceConver conver = new BoundDeviceConver(strResult, callback);
		conver.convert();
	}

	@Override
	public void checkAccountToken(ReportInfoRequest request,
			ResultCallback callback) {
		LogUtils.debug("FitCloudImpl", "enter getAccountToken()");
		HttpManager httpManager = new HttpManager();
		String url = HTTP_HOST + "/user/check_token.do";
		Map<String, String> paramMap = new TreeMap<String, String>();
		String strData = gson.toJson(request.getInfo());
		// access_code comes from the request's name and data from its info object as JSON; the
		// TreeMap iterates them as access_code, then data.
		paramMap.put("access_code", request.getName());
		paramMap.put("data", strData);
		String strResult = httpManager.requestPost(url,
				"/user/check_token.do", paramMap);
		GetAccessTokenConver conver = new GetAccessTokenConver(strResult,
				callback);
		conver.convert();
	}

	@Override
	public void downloadFile(FileDownloadRequest request, ResultCallback callback) {
		String url = HTTP_HOST + "/files/download.do";

		HttpManager httpManager = new HttpManager();
		Map<String, String> paramMap = new TreeMap<String, String>();
		// The request's getUrl value travels as the fid parameter. The save path, file name and
		// callback go straight to HttpManager, so no converter runs for downloads.
		paramMap.put("fid", request.getUrl());
		httpManager.requestDownloadFile(url, paramMap, request.getSavePath(),
				request.getFileName(), callback);
	}

	@Override
	public void getAccountData(BlankRequest request, ResultCallback callback) {
		LogUtils.debug("FitCloudImpl", "enter getAccountData()");
		String strRequestURL = HTTP_HOST + "/user/detail.do";
		HttpManager httpManager = new HttpManager();
		// No parameters are sent: the map argument is null and the BlankRequest is never read. The
		// reply goes to GetUserInfoConverter.
		String strResult = httpManager.requestPost(strRequestURL,
				"/user/detail.do", null);
		GetUserInfoConverter converter = new GetUserInfoConverter(strResult,
				callback);
		converter.convert();

	}
	
	
	@Override
	public void getDeviceDetail(BoundInfoRequest request, ResultCallback callback) {
		String strRequestURL = HTTP_HOST + "/device/detail.do";
		HttpManager httpManager = new HttpManager();
		// Same null-parameter call as getAccountData; the BoundInfoRequest argument is not read.
		String strResult = httpManager.requestPost(strRequestURL,
				"/device/detail.do", null);
		GetDeviceBoundInfoConver converter = new GetDeviceBoundInfoConver(strResult,
				callback);
		converter.convert();
		
	}

	@Override
	public void getWxAccessToken(HealthRecordRequest request,
			ResultCallback callback) {
		LogUtils.debug("FitCloudImpl", "enter getWXAccessToken()");
		// This request goes to an external OAuth endpoint through requestPostPlain, not under
		// HTTP_HOST. The request's fields carry other values: deviceId is sent as appid, startDate
		// as grant_type, endDate as secret and dataType as code. Its host can be set with the
		// property cn.dradaria.fitapp.wx.host.
		String strRequestURL = System.getProperty("cn.dradaria.fitapp.wx.host", "https://api.weixin.qq.com")
				+ "/sns/oauth2/access_token?";
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("appid", request.getDeviceId());
		paramsMap.put("grant_type", request.getStartDate());
		paramsMap.put("secret", request.getEndDate());
		paramsMap.put("code", request.getDataType());
		HttpManager httpManager = new HttpManager();
		// requestPostPlain takes only the full URL and the map, with no separate path argument,
		// and the URL string itself ends in '?'.
		String strResult = httpManager.requestPostPlain(strRequestURL,
				paramsMap);
		GetAuthTokenConver converter = new GetAuthTokenConver(strResult, callback);
		converter.convert();
	}

	@Override
	public void pullHeartMonthData(MonthHeartRequest request,
			ResultCallback callback) {
		// The eight report pull methods differ only in path and converter: each sends the
		// request's date as its single date parameter.
		String strRequestURL = HTTP_HOST + "/report/pull/heart/month.do";
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("date", request.getDate());
		HttpManager httpManager = new HttpManager();
		String strResult = httpManager.requestPost(strRequestURL,
				"/report/pull/heart/month.do", paramsMap);
		// Week, month and year heart pulls all use GetHeartDataConver, which is given only the
		// result string and the callback, so any span information has to come from the reply.
		GetHeartDataConver converter = new GetHeartDataConver(strResult,
				callback);
		converter.convert();

	}

	@Override
	public void pullHeartWeekData(WeekHeartRequest request,
			ResultCallback callback) {
		// Only the path differs from the month pull.
		String strRequestURL = HTTP_HOST + "/report/pull/heart/week.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("date", request.getDate());
		String strResult = httpManager.requestPost(strRequestURL,
				"/report/pull/heart/week.do", paramsMap);
		GetHeartDataConver converter = new GetHeartDataConver(strResult,
				callback);
		converter.convert();

	}

	@Override
	public void pullHeartYearData(YearHeartRequest request,
			ResultCallback callback) {
		// Year variant of the same heart pull.
		String strRequestURL = HTTP_HOST + "/report/pull/heart/year.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("date", request.getDate());
		String strResult = httpManager.requestPost(strRequestURL,
				"/report/pull/heart/year.do", paramsMap);
		GetHeartDataConver converter = new GetHeartDataConver(strResult,
				callback);
		converter.convert();

	}

	@Override
	public void pullSleepMonthData(MonthSleepRequest request,
			ResultCallback callback) {
		// Sleep pulls mirror the heart pulls with GetSleepDataConver; sleep has month and week
		// methods but no year method.
		String strRequestURL = HTTP_HOST + "/report/pull/sleep/month.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("date", request.getDate());
		String strResult = httpManager.requestPost(strRequestURL,
				"/report/pull/sleep/month.do", paramsMap);
		GetSleepDataConver converter = new GetSleepDataConver(strResult,
				callback);
		converter.convert();

	}

	@Override
	public void pullSleepWeekData(WeekSleepRequest request,
			ResultCallback callback) {
		String strRequestURL = HTTP_HOST + "/report/pull/sleep/week.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("date", request.getDate());
		String strResult = httpManager.requestPost(strRequestURL,
				"/report/pull/sleep/week.do", paramsMap);
		GetSleepDataConver converter = new GetSleepDataConver(strResult,
				callback);
		converter.convert();

	}

	@Override
	public void pullSportMonthData(MonthSportRequest request,
			ResultCallback callback) {
		// Sport pulls use GetSportDataConver for all three spans.
		String strRequestURL = HTTP_HOST + "/report/pull/sport/month.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("date", request.getDate());
		String strResult = httpManager.requestPost(strRequestURL,
				"/report/pull/sport/month.do", paramsMap);
		GetSportDataConver converter = new GetSportDataConver(strResult,
				callback);
		converter.convert();

	}

	@Override
	public void pullSportWeekData(WeekSportRequest request,
			ResultCallback callback) {
		String strRequestURL = HTTP_HOST + "/report/pull/sport/week.do";
		// Filling the map before creating the HttpManager changes nothing, since requestPost is
		// the first call that uses either.
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("date", request.getDate());
		HttpManager httpManager = new HttpManager();
		String strResult = httpManager.requestPost(strRequestURL,
				"/report/pull/sport/week.do", paramsMap);
		GetSportDataConver converter = new GetSportDataConver(strResult,
				callback);
		converter.convert();

	}

	@Override
	public void pullSportYearData(YearSportRequest request,
			ResultCallback callback) {
		String strRequestURL = HTTP_HOST + "/report/pull/sport/year.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("date", request.getDate());
		String strResult = httpManager.requestPost(strRequestURL,
				"/report/pull/sport/year.do", paramsMap);
		GetSportDataConver converter = new GetSportDataConver(strResult,
				callback);
		converter.convert();

	}

	@Override
	public void pullSyncData(SysDataPullRequest request,
			ResultCallback callback) {
		LogUtils.debug("FitCloudImpl", "enter pullSyncData()");
		String strRequestURL = HTTP_HOST + "/sync/pull.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		// The request's device id is sent under the key data_type, with start and end dates as st
		// and et; the TreeMap orders them data_type, et, st.
		paramsMap.put("data_type", request.getDeviceId());
		paramsMap.put("st", request.getStartDate());
		paramsMap.put("et", request.getEndDate());
		String strResult = httpManager.requestPost(strRequestURL,
				"/sync/pull.do", paramsMap);
		PullSyncDataConverter converter = new PullSyncDataConverter(strResult,
				callback);
		converter.convert();
	}

	@Override
	public void pushHeartDailyData(DailyHeartDataRequest request,
			ResultCallback callback) {
		String strRequestURL = HTTP_HOST + "/report/push/heart/daily.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		// Records are serialized to JSON and logged in full at debug level, then Base64-encoded
		// and sent as data.
		String data = gson.toJson(request.getHeartRecords());
		LogUtils.debug("FitCloudImpl", "reportHeartDailyData toJson data : "
				+ data);
		// String.getBytes() with no argument uses the platform default charset, so any non-ASCII
		// characters in the JSON are encoded with the runtime's default before Base64.
		paramsMap.put("data", Base64Utils.encode(data.getBytes()));

		String strResult = httpManager.requestPost(strRequestURL,
				"/report/push/heart/daily.do", paramsMap);
		// All three daily pushes share ReportDailyDataConverter, so its handling of replies
		// applies to heart, sleep and sport alike.
		ReportDailyDataConverter converter = new ReportDailyDataConverter(
				strResult, callback);
		converter.convert();
	}

	@Override
	public void pushSleepDailyData(DailySleepDataRequest request,
			ResultCallback callback) {
		String strRequestURL = HTTP_HOST + "/report/push/sleep/daily.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		// Same JSON, log and Base64 sequence as the heart push, applied to the sleep records.
		String data = gson.toJson(request.getSleepRecords());
		LogUtils.debug("FitCloudImpl", "reportSleepDailyData toJson data : "
				+ data);
		paramsMap.put("data", Base64Utils.encode(data.getBytes()));

		String strResult = httpManager.requestPost(strRequestURL,
				"/report/push/sleep/daily.do", paramsMap);
		ReportDailyDataConverter converter = new ReportDailyDataConverter(
				strResult, callback);
		converter.convert();
	}

	@Override
	public void pushSportDailyData(DailyHealthDataRequest request,
			ResultCallback callback) {
		String strRequestURL = HTTP_HOST + "/report/push/sport/daily.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		// The sport push reads getHealthRecords but follows the same encoding steps.
		String data = gson.toJson(request.getHealthRecords());
		LogUtils.debug("FitCloudImpl", "reportSportDailyData toJson data : "
				+ data);
		paramsMap.put("data", Base64Utils.encode(data.getBytes()));

		String strResult = httpManager.requestPost(strRequestURL,
				"/report/push/sport/daily.do", paramsMap);
		ReportDailyDataConverter converter = new ReportDailyDataConverter(
				strResult, callback);
		converter.convert();

	}

	@Override
	public void pushSyncData(SysDataPushRequest request,
			ResultCallback callback) {
		LogUtils.debug("FitCloudImpl", "enter pushSyncData()");
		String strRequestURL = HTTP_HOST + "/sync/push.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramsMap = new TreeMap<String, String>();
		// Daily records go through the same JSON and Base64 steps as the report pushes, without
		// logging the JSON first.
		paramsMap.put(
				"data",
				Base64Utils.encode(gson.toJson(request.getDailyRecords())
						.getBytes()));

		String strResult = httpManager.requestPost(strRequestURL,
				"/sync/push.do", paramsMap);
		PushSyncDataConverter converter = new PushSyncDataConverter(strResult,
				callback);
		converter.convert();
	}

	@Override
	public void unbindDevice(UnboundDeviceRequest request,
			ResultCallback callback) {
		String url = HTTP_HOST + "/device/unbound.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramMap = new TreeMap<String, String>();
		// Only the device id is sent, under watch_device_id.
		paramMap.put("watch_device_id", request.getDeviceId());
		String strResult = httpManager.requestPost(url,
				"/device/unbound.do", paramMap);
		UnboundDeviceConverter converter = new UnboundDeviceConverter(
				strResult, callback);
		converter.convert();
	}

	@Override
	public void uploadFile(FileUploadRequest request, ResultCallback callback) {
		LogUtils.debug("FitCloudImpl", "enter uploadFile()");
		String url = HTTP_HOST + "/files/upload.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramMap = new TreeMap<String, String>();
		// Both the attachment info and the file name pass through Gson, so Filedata holds the JSON
		// form of getFileName(), not file content; the file itself goes to requestPostWithFile as
		// a separate argument.
		String strAttach = gson.toJson(request.getAttachInfo());
		String strFileData = gson.toJson(request.getFileName());
		paramMap.put("attachment", strAttach);
		paramMap.put("Filedata", strFileData);
		// As in downloadFile, the callback is handed to HttpManager and no converter is created.
		httpManager.requestPostWithFile(url, "/files/upload.do", paramMap,
				request.getFile(), callback);

	}

	@Override
	public void setAccountData(BoundInfoHolder holder,
			ResultCallback callback) {
		LogUtils.debug("FitCloudImpl", "enter setAccountData()");
		String url = HTTP_HOST + "/user/update.do";
		HttpManager httpManager = new HttpManager();
		Map<String, String> paramMap = new TreeMap<String, String>();
		// The bound info is sent as plain JSON under data, without Base64, like bindDevice and
		// unlike the push endpoints.
		String strData = gson.toJson(holder.getBoundInfo());
		paramMap.put("data", strData);
		String strResult = httpManager.requestPost(url,
				"/user/update.do", paramMap);
		UpdateUserInfoConverter converter = new UpdateUserInfoConverter(
				strResult, callback);
		converter.convert();
	}

}
