/*
 * Records tracked events and moves them to a server, either in stored batches or pushed one by one
 * through NubiaAnalytic. track() is the single entry point: control names fetch policy or server
 * time or start batch sends, and any other name is either stored in the local database
 * (AES-encrypted when the SDK encrypts) by trackRun or pushed at once by trackAuditData. The
 * policy response sets switch and policy flags in ReYunSDKManager, which decide when trackRun
 * triggers a batch and whether a repeating Timer fires "batch". Posted record ids carry a status
 * in the "ds" preferences file, and the last audit and batch-post times live in the "ry" file.
 */
package com.dradaria.reyun.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.dradaria.analytic.sdk.NubiaAnalytic;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunDatabaseUtil;
import com.dradaria.reyun.utils.rsa.AES;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ReYunPointTracker implements IPointTracker {
	private static final String TAG = ReYunSDK.class.getSimpleName();
	private ReYunSDKManager mSdk;
	/**
	 * Seeded from the manager's stored count on the work handler, then incremented for each stored
	 * event and written back, so the count survives restarts.
	 */
	private AtomicInteger mTrackCounter;
	/**
	 * -1 means not yet asked; canAes fills this and mCanAesToPush on first use and reuses them
	 * afterwards.
	 */
	private int mCanAesToTraffic = -1;
	private int mCanAesToPush = -1;
	/**
	 * Created only by scheduleTaskByPolicy when the interval policy is set; release cancels it and
	 * sets it to null.
	 */
	private Timer mUploadTimer;

	/**
	 * The counter reset and the wipe of every "ds" status entry run on the work handler, so
	 * mTrackCounter reads 0 until that task runs.
	 */
	ReYunPointTracker(ReYunSDKManager sdk) {
		mSdk = sdk;
		mTrackCounter = new AtomicInteger(0);

		Runnable DataStatusTask = new Runnable() {

			@Override
			public void run() {
				mTrackCounter.set(mSdk.getRecordTrackCount());
				clearDataStatus();
			}
		};

		sdk.getWorkHandler().execute(DataStatusTask);
	}

	/**
	 * On success the posted records are deleted and their "ds" entries removed; on failure each id
	 * is set back to 0 in "ds" and the rows stay for a later batch. The countLimit argument is not
	 * stored.
	 */
	private class ReYunPostBatchListener implements ReYunHttp.IReYunHttpListener {
		QueryData mData;
		boolean mNeedReleaseSDK;
		private boolean mNeedSplitData;

		public ReYunPostBatchListener(QueryData data, boolean needReleaseSDK, int countLimit, boolean needSplitData) {
			mData = data;
			mNeedReleaseSDK = needReleaseSDK;
			mNeedSplitData = needSplitData;
		}

		public void onFailure(Throwable e, String responseBody) {
			CommonUtil.loge(TAG, "BatchJsonHttpResponseHandler.onFailure\nexception=[" + e.getMessage() + "]\n responseBody=" + responseBody);
			setDataStatusToNormal(mData);
		}

		public void onSuccess(int statusCode, JSONObject response) {
			try {
				CommonUtil.logi(TAG, "@[^_^]@ BatchJsonHttpResponseHandler.onSuccess\nresponseBody=" + response.toString());
				deleteRecordsByIds(mData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// When splitting, another postBatch round starts with no count limit, and release is
			// left to that round instead of happening here.
			if (mNeedSplitData) {
				postBatch(mNeedReleaseSDK, false);
			} else if (mNeedReleaseSDK) {
				mSdk.release();
			}
			removeDataStatus(mData);
		}
	}

	/**
	 * Runs at most once per 10800000 ms (three hours) while switch 8 is on. Example: last run at
	 * 1000000, now 5000000, gap 4000000 is below the limit, so it returns. The time is saved
	 * before the query, so a later failure still blocks repeats within the window. Each stored
	 * audit row is tracked again as an "audit" event, which addAuditRecord ignores, so no new
	 * audit rows come from it.
	 */
	private void checkAuditSend() {
		try {
			if (!ReYunSDKManager.hasSwitch(8)) {
				return;
			}
			long lastTime = getAuditTime(mSdk.getContext());
			long curTime = System.currentTimeMillis();
			long timeInterval = curTime - lastTime;
			if (timeInterval < 10800000L) {
				return;
			}
			saveAuditTime(mSdk.getContext());
			ReYunDatabaseUtil db = ReYunDatabaseUtil.getInstance(mSdk.getContext());
			db.open();
			long time = mSdk.calculateRealTime();
			List<AuditData> dataList = db.queryAuditAll(time);
			int size = dataList.size();
			for (int i = 0; i < size; i++) {
				AuditData data = dataList.get(i);
				mSdk.trackCustomEvent("audit", "audit", "1", data.map, data.mAccountId);
			}
			db.washOldData(time);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns silently when there are no ids, the screen is off or network use is off; the records
	 * then stay in the database for a later attempt. checkAuditSend runs after the post is
	 * dispatched, without waiting for the response.
	 */
	private void postBatchToReYun(final QueryData data, final boolean needRelease, boolean needSplitData)
			throws JSONException {
		if (data.idList.size() == 0) {
			CommonUtil.logd(TAG, "data size equals zero, so stop post");
			return;
		}

		if (!CommonUtil.isScreenOn(mSdk.getContext())) {
			return;
		}

		if (!ReYunSDKManager.getInstance().getSdkIsUseNet()) {
			return;
		}

		CommonUtil.logd(TAG, "postBatchToReYun, count = " + data.idList.size());
		CommonUtil.logd(TAG, "postBatchToReYun, count = " + data.jsonStr);

		ReYunHttp.IReYunHttpListener authResponseHandler = new ReYunPostBatchListener(data, needRelease, mSdk.getRetryCountLimit(), needSplitData);

		HashMap<String, String> bodyParams = new HashMap<String, String>();
		bodyParams.put("src", "sdk");
		ReYunHttp.postJson(mSdk.getContext(), mSdk.getUploadUrl("batch"),
				mSdk.makeParams(bodyParams, data.jsonStr.toString()), authResponseHandler,
				2);
		checkAuditSend();
	}

	/**
	 * Removes every status entry in "ds", not only those of one batch.
	 */
	void clearDataStatus() {
		try {
			Context context = mSdk.getContext();
			SharedPreferences preferences = context.getSharedPreferences(
					"ds", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		if (mUploadTimer != null) {
			mUploadTimer.cancel();
			mUploadTimer = null;
		}
	}

	/**
	 * Resets each posted id to status 0 after a failed post.
	 */
	public void setDataStatusToNormal(QueryData qdata) {
		Context context = mSdk.getContext();
		SharedPreferences preferences = context.getSharedPreferences("ds",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		for (String id : qdata.idList) {
			editor.putInt(id, 0);
		}
		editor.commit();
	}

	/**
	 * Batch names do nothing in send-by-Nubia mode, because there each event is pushed when
	 * tracked. For postBatch the second argument becomes the count limit of sendReyundata, so
	 * "batchwithlimit" is the only limited case.
	 */
	@Override
	public void track(String eventName, JSONObject eventData) {
		if ("fetchpolicy" == eventName) {
			fetchPolicy();

		} else if ("fetchtime" == eventName) {
			fetchTime();

		} else if ("batch" == eventName) {

			if (!mSdk.getIsSendByNubia()) {
				postBatch(false, false);
			}

		} else if ("batchwithlimit" == eventName) {

			if (!mSdk.getIsSendByNubia()) {
				postBatch(false, true);
			}

		} else if ("batchwhenquit" == eventName) {

			if (!mSdk.getIsSendByNubia()) {
				postBatch(true, false);
			}

		} else {
			if (mSdk.getIsSendByNubia()) {
				trackAuditData(eventName, eventData);
			} else {
				trackRun(eventName, eventData);
				mSdk.setRecordTrackCount(mTrackCounter.incrementAndGet());
			}
		}
	}

	/**
	 * jsonStr must parse as a JSON array; each element is sent as its own string, all in one
	 * sendData call.
	 */
	private void sendBatchToNubia(QueryData data) throws JSONException {
		ArrayList<String> batch = new ArrayList<String>();
		JSONArray array = new JSONArray(data.jsonStr.toString());
		for (int i = 0; i < array.length(); i++) {
			batch.add(array.getJSONObject(i).toString());
		}
		NubiaAnalytic.sendData(mSdk.getContext(), batch);
	}

	/**
	 * Sends stored records either to ReYun or through NubiaAnalytic on the http handler.
	 */
	private void sendReyundata(final boolean needRelease, final boolean countLimit) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {

					if (!mSdk.isUpload()) {
						return;
					}

					ReYunDatabaseUtil db = ReYunDatabaseUtil.getInstance(mSdk.getContext());
					db.open();
					int postBatchCount = mSdk.getPostBatchCount();
					int size = postBatchCount;
					// With no count limit, -1 is passed instead of the batch count.
					if (!countLimit) {
						size = -1;
					}
					QueryData data = db.queryDataFromGameWithLimit(size, false);
					db.close();
					if ((data == null) || (data.idList == null) || (data.idList.size() == 0)) {
						CommonUtil.logi(TAG, "there is no more data need to send in batch runnable");
						return;
					} else if ((countLimit && data.idList.size() < mSdk.getPostBatchCount())
							|| ((countLimit && data.idList.size() >= mSdk.getPostBatchCount()) && (System
									.currentTimeMillis()
									- getPostBatchtTime(mSdk.getContext()) < 60000L))) {
						CommonUtil.logi(TAG, "data.idList.size()=" + data.idList.size() + "   mSdk.getPostBatchCount()="
								+ mSdk.getPostBatchCount());
						return;
					}

					if (!mSdk.getIsSendByNubia()) {
						// Parsed as (wifi policy and not Wi-Fi) or no network, so no network stops
						// the send under any policy.
						if ((ReYunSDKManager.hasPolicy(1)
								&& !CommonUtil.isNetworkTypeWifi(mSdk.getContext()) || !CommonUtil
									.isNetworkAvailable(mSdk.getContext()))) {
							return;
						}

						boolean needSplitData;
						// Splitting happens only for an unlimited send whose batch count is above
						// 500.
						if (!countLimit && postBatchCount > 500) {
							needSplitData = true;
						} else {
							needSplitData = false;
						}

						// With the batch policy all rows are queried again, and post_batch_time is
						// stamped; this is the only place that time is saved, and the 60000 ms
						// check above reads it.
						if (ReYunSDKManager.hasPolicy(8)) {
							db.open();
							data = db.queryDataFromGameWithLimit(-1, false);
							db.close();
							savePostBatchtTime(mSdk.getContext());
						}

						postBatchToReYun(data, needRelease, needSplitData);

					} else {
						// Records are deleted right after sendData returns, without any server
						// response.
						sendBatchToNubia(data);
						deleteRecordsByIds(data);
						checkAuditSend();
						if (needRelease) {
							mSdk.release();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		};

		mSdk.getHttpHandler().execute(runnable);
	}

	/**
	 * app_info is a JSON array holding one object with app_key. Expired records are cleared with
	 * the expired time currently set, which the policy response may change later.
	 */
	private void fetchPolicy() {
		if (!ReYunSDKManager.getInstance().getSdkIsUseNet()) {
			return;
		}

		HashMap<String, String> bodyParams = new HashMap<String, String>();
		try {
			JSONArray appInfo = new JSONArray();
			JSONObject object = new JSONObject();
			object.put("app_key", mSdk.getAppKey());
			CommonUtil.loge(TAG, "fetch policy app_key=" + object.optString("app_key"));
			appInfo.put(object);
			bodyParams.put("app_info", appInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ReYunHttp.postJson(mSdk.getContext(), mSdk.getUploadUrl("fetchpolicy"),
				mSdk.makeParams(bodyParams, null),
				mPolicyResponseHandler, 0);
		CommonUtil.clearExpiredRecordFromDbase(mSdk.getContext(), mSdk.getExpiredTime());
	}

	private void fetchTime() {
		if (!ReYunSDKManager.getInstance().getSdkIsUseNet()) {
			return;
		}

		ReYunHttp.postJson(mSdk.getContext(), mSdk.getUploadUrl("fetchtime"),
				mSdk.makeParams(null, null),
				mTimeResponseHandler, 0);
	}

	/**
	 * sysTime is read as seconds and turned into milliseconds, e.g. 1000 becomes 1000000; 0 or a
	 * missing value falls back to the local clock. The elapsed-realtime reading is stored right
	 * after, so the manager holds both clocks from about the same moment.
	 */
	private ReYunHttp.IReYunHttpListener mTimeResponseHandler = new ReYunHttp.IReYunHttpListener() {
		public void onFailure(Throwable e, String responseBody) {
			CommonUtil.loge(TAG, "mTimeResponseHandler.onFailure\nexception=[" + e.getMessage() + "]\nresponseBody=" + responseBody);
		}

		public void onSuccess(int statusCode, JSONObject response) {
			CommonUtil.logi(TAG, "@[^_^]@ mTimeResponseHandler.onSuccess\nresponseBody=[" + response.toString() + "]");
			JSONObject dataObject = response.optJSONObject("data");
			long currentTime = System.currentTimeMillis();
			Long time = currentTime;
			if (dataObject != null) {
				Long tempTime = dataObject.optLong("sysTime");
				if (tempTime != 0L) {
					time = tempTime * 1000;
				} else {
					time = currentTime;
				}
			}
			mSdk.setServerTime(time);
			mSdk.setElapsedRealtime(SystemClock.elapsedRealtime());
		}
	};

	/**
	 * Only the first entry whose app_key equals this SDK's key is applied. On failure, scheduling
	 * uses whatever policy flags are already set.
	 */
	private ReYunHttp.IReYunHttpListener mPolicyResponseHandler = new ReYunHttp.IReYunHttpListener() {
		public void onFailure(Throwable e, String responseBody) {
			CommonUtil.loge(TAG, "mPolicyResponseHandler.onFailure\nexception=[" + e.getMessage() + "]\nresponseBody=" + responseBody);
			scheduleTaskByPolicy();
		}

		public void onSuccess(int statusCode, JSONObject response) {
			CommonUtil.logi(TAG, "@[^_^]@ mPolicyResponseHandler.onSuccess\n[" + response.toString() + "]");
			JSONArray data = response.optJSONArray("data");
			try {
				int size = data.length();
				for (int i = 0; i < size; i++) {
					JSONObject appObject = data.getJSONObject(i);
					String appKey = appObject.optString("app_key");
					if (appKey.equals(mSdk.getAppKey())) {
						// deal with cache
						int expired = appObject.optInt("cache", 3);
						// Days are converted to seconds; the default 3 gives 259200.
						int expiredTime = expired * 24 * 3600;
						mSdk.setExpiredTime(expiredTime);

						// deal with switch
						ReYunSDKManager.clearPolicy();
						ReYunSDKManager.clearSwitch();
						if (appObject.optBoolean("whitelist", false)) {
							ReYunSDKManager.addSwitch(1);
						}

						if (appObject.optBoolean("sdk_upload", true)) {
							ReYunSDKManager.addSwitch(2);
						}

						if (appObject.optBoolean("cc_upload", true)) {
							ReYunSDKManager.addSwitch(4);
						}

						if (appObject.optBoolean("audit", true)) {
							ReYunSDKManager.addSwitch(8);
						}

						// Runs after the switches are rebuilt, because updateSwitch reads them
						// through the manager.
						updateSwitch();
						// disable event
						JSONArray disableEvents = appObject.optJSONArray("disable_events");
						if (disableEvents != null) {
							List<String> disableEventList = new ArrayList<String>();
							for (int j = 0; j < disableEvents.length(); j++) {
								JSONObject eventObject = disableEvents.getJSONObject(j);
								String disableEvent = eventObject.optString("name");
								if (!TextUtils.isEmpty(disableEvent)) {
									disableEventList.add(disableEvent);
								}
							}
							mSdk.setDisableEvents(disableEventList);
						}

						// deal with policy
						JSONArray policyList = appObject.optJSONArray("policys");
						if (policyList != null) {
							JSONObject policyObject;
							size = policyList.length();
							for (int j = 0; j < size; j++) {
								policyObject = policyList.getJSONObject(j);
								String key = policyObject.optString("key");
								if (key.equals("wifi")) {
									ReYunSDKManager.addPolicy(1);
								} else if (key.equals("realtime")) {
									ReYunSDKManager.addPolicy(2);
								} else if (key.equals("batch")) {
									ReYunSDKManager.addPolicy(8);
									// The batch count defaults to 50. The interval defaults to
									// 90000, and scheduleTaskByPolicy multiplies it by 1000.
									mSdk.setPostBatchCount(policyObject.optInt("count", 50));
								} else if (key.equals("startup")) {
									ReYunSDKManager.addPolicy(4);
								} else if (key.equals("develop")) {
									ReYunSDKManager.addPolicy(64);
								} else if (key.equals("interval")) {
									ReYunSDKManager.addPolicy(16);
									mSdk.setPostBatchInterval(policyObject.optInt("time", 90000));
								} else if (key.equals("quit")) {
									ReYunSDKManager.addPolicy(32);
								}
							}
						}
						// realtime, startup, batch, interval or quit
						if (!ReYunSDKManager.hasPolicy(62)) {
							ReYunSDKManager.addPolicy(2);
						}
						ReYunSDKManager.storePolicy(mSdk.getContext());

						// at last
						int newVersion = appObject.optInt("version");
						// The version and pub_key are stored only when the first byte from
						// AES.intToBytes is 0.
						if (newVersion != 0) {
							byte[] vb = AES.intToBytes(newVersion);
							if ((vb != null) && (vb.length > 0) && (vb[0] == 0)) {
							     AES.setSPVer(newVersion);
							     AES.setSPPubkey(appObject.optString("pub_key"));
							}
						}

						break;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// In send-by-Nubia mode no upload timer is scheduled, since events are pushed as
			// tracked.
			if (!mSdk.getIsSendByNubia()) {
				scheduleTaskByPolicy();
			}
		}
	};

	/**
	 * Any old timer is cancelled first, so repeated policy fetches never leave two timers running.
	 * The first run comes after 5000 ms, then every interval times 1000 ms, e.g. 90 gives 90000
	 * ms.
	 */
	private void scheduleTaskByPolicy() {
		if (mUploadTimer != null) {
			mUploadTimer.cancel();
		}

		if (ReYunSDKManager.hasPolicy(16)) {
			mUploadTimer = new Timer();
			try {
				// A new wrapper is made for each schedule because a TimerTask instance can only be
				// scheduled once; mPostBatchTask is only run, never scheduled.
				mUploadTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						mPostBatchTask.run();
					}
				}, 5000L,
						mSdk.getPostBatchInterval() * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Goes through track("batch"), so timer sends obey the same mode check as manual batch calls.
	 */
	TimerTask mPostBatchTask = new TimerTask() {
		@Override
		public void run() {
			try {
				track("batch", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void removeDataStatus(QueryData data) {
		Context context = mSdk.getContext();
		SharedPreferences preferences = context.getSharedPreferences("ds",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		for (String id : data.idList) {
			editor.remove(id);
		}
		editor.commit();
	}

	/**
	 * Deletes one row per id; an exception stops the loop, so ids after it stay stored.
	 */
	private void deleteRecordsByIds(QueryData data) {
		try {
			ReYunDatabaseUtil db = ReYunDatabaseUtil.getInstance(mSdk.getContext());
			db.open();
			int size = data.idList.size();
			for (int m = 0; m < size; m++) {
				db.deleteFromGameById(data.idList.get(m));
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "ry" file holds audit_time and post_batch_time; the getters return 0 for a null context
	 * or a missing key, so the first audit check passes the three-hour gate at once.
	 */
	private void saveAuditTime(Context context) {
		if (null != context) {
			SharedPreferences preferences = context.getSharedPreferences("ry",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("audit_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	private void savePostBatchtTime(Context context) {
		if (null != context) {
			SharedPreferences preferences = context.getSharedPreferences("ry",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong("post_batch_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	private long getAuditTime(Context context) {
		long result = 0;
		if (null == context) {
			return result;
		}

		SharedPreferences preferences = context.getSharedPreferences("ry",
				Context.MODE_PRIVATE);
		result = preferences.getLong("audit_time", 0L);

		return result;

	}

	private long getPostBatchtTime(Context context) {
		long result = 0;
		if (null == context) {
			return result;
		}

		SharedPreferences preferences = context.getSharedPreferences("ry",
				Context.MODE_PRIVATE);
		result = preferences.getLong("post_batch_time", 0L);

		return result;
	}

	/**
	 * True when either check returned 1; neither result is asked again for this instance.
	 */
	private boolean canAes() {
		boolean ret = false;

		if (-1 == mCanAesToPush) {
			mCanAesToPush = CommonUtil.canAesToPush(mSdk.getContext());
		}

		if (-1 == mCanAesToTraffic) {
			mCanAesToTraffic = CommonUtil.canAesToTrafficControl(mSdk.getContext());
		}

		if (mCanAesToPush == 1 || mCanAesToTraffic == 1) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Checked in order: sdk_upload off disables uploads; in Nubia mode either whitelist or
	 * cc_upload is then required; finally the user experience plan or whitelist is required.
	 * Example: sdk_upload on, Nubia mode, cc_upload on, not whitelisted, plan off gives false at
	 * the third branch.
	 */
	private void updateSwitch() {

		boolean isSdkUpload = mSdk.isSdkUpload();
		boolean isCcUpload = mSdk.isCcUpload();
		boolean isInWhiteList = mSdk.isInWhiteList();
		boolean isNubiaExp = mSdk.getNubiaUserExperiencePlan();
		boolean isSendByNubia = mSdk.getIsSendByNubia();

		if (!isSdkUpload) {
			mSdk.setUploadSwitch(false);
		} else if (!(isInWhiteList || isCcUpload) && isSendByNubia) {
			mSdk.setUploadSwitch(false);
		} else if (!(isNubiaExp || isInWhiteList)) {
			mSdk.setUploadSwitch(false);
		} else {
			mSdk.setUploadSwitch(true);
		}

	}

	/**
	 * Session events record the session start time and every other event the computed real time,
	 * under the current account id.
	 */
	private void addAuditRecord(String eventName) {

		if (!ReYunSDKManager.hasSwitch(8)) {
			return;
		}
		if ("audit".equals(eventName)) {
			return;
		}

		ReYunDatabaseUtil db = ReYunDatabaseUtil.getInstance(mSdk.getContext());
		db.open();
		String accountId;
		long time;
		if ("session".equals(eventName)) {
			accountId = mSdk.getAccountId();
			time = mSdk.mSessionStartTime;
		} else {
			accountId = mSdk.getAccountId();
			time = mSdk.calculateRealTime();
		}
		db.insertOrUpdateAudit(eventName, accountId, time);
		db.close();

	}

	/**
	 * The key is cached in the manager, so every encrypted record in a process run uses the same
	 * key once one exists.
	 */
	private String getAesKey() {
		String key = ReYunSDKManager.getInstance().mAesKey;
		if (TextUtils.isEmpty(key)) {
			key = AES.getAesKey();
			ReYunSDKManager.getInstance().mAesKey = key;
		}

		return key;
	}

	/**
	 * Example: 1001 rows gives 1001/500 = 2 plus 1 for the remainder, so 3 tasks; 0 rows starts
	 * none. Each task runs its own query on the http handler.
	 */
	private void postBatch(boolean needRelease, boolean needSplitData) {
		int size = 0;
		ReYunDatabaseUtil db = ReYunDatabaseUtil.getInstance(mSdk.getContext());
		db.open();
		int total = db.queryDbCount();
		db.close();

		// one send task per page of 500 records
		size = total / 500;
		size = total % 500 > 0 ? size + 1 : size;
		for (int i = 0; i < size; i++) {
			sendReyundata(needRelease, needSplitData);
		}
	}

	private void trackAuditData(String eventName, JSONObject eventData) {

		try {

			// Encryption is used only when the SDK encrypts and canAes is true.
			boolean isSendToPush = canAes();
			boolean isEncrypt = mSdk.getSdkIsEncrypt();
			boolean needAes = false;
			if (!isEncrypt) {
				needAes = false;
			} else {
				needAes = isSendToPush;
			}
			List<String> eventsToPush = new ArrayList<String>();
			if (needAes) {
				String key = getAesKey();
				byte[] datas = AES.getSendData(eventData.toString(), key);
				// ISO-8859-1 maps each byte to one char, so the encrypted bytes pass through the
				// String unchanged.
				eventsToPush.add(new String(datas, "iso-8859-1"));
			} else {
				eventsToPush.add(eventData.toString());

			}
			QueryData data = null;
			try {
				ReYunDatabaseUtil db = ReYunDatabaseUtil.getInstance(mSdk.getContext());
				db.open();
				// Up to 100 stored records are taken and deleted before sending, so they are
				// pushed after the new event and not kept if that push fails.
				data = db.queryDataFromGameWithLimit(100, true);
				if ((data != null) && (data.idList != null) && data.idList.size() > 0) {
					int count = data.idList.size();
					for (int i = 0; i < count; i++) {
						db.deleteFromGameById(data.idList.get(i));
					}
				}
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if ((data != null) && (data.dataList != null) && (data.dataList.size() > 0)) {
				eventsToPush.addAll(data.dataList);
			}

			List<String> singleEvent;
			// Each event goes in its own list and its own sendData call, with a 2 ms pause before
			// every call after the first.
			for (int i = 0, size = eventsToPush.size(); i < size; i++) {
				singleEvent = new ArrayList<String>();
				singleEvent.add(eventsToPush.get(i));
				NubiaAnalytic.sendData(mSdk.getContext(), singleEvent);
				if (i > 0) {
					try {
						Thread.sleep(2);
					} catch (Exception e) {

					}
				}
			}

			if (!"audit".equals(eventName)) {
				addAuditRecord(eventName);
				checkAuditSend();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The event is stored first, then one upload rule is picked: realtime (except install) sends a
	 * batch, the batch policy sends a limited batch, quit or interval waits for their own
	 * triggers, and otherwise only a startup event under the startup policy sends.
	 */
	private void trackRun(String eventName, JSONObject eventData) {
		boolean isEncrypt = mSdk.getSdkIsEncrypt();

		if (!isEncrypt) {
			try {
				byte[] datas = eventData.toString().getBytes("utf-8");
				CommonUtil.addRecordToDbase(mSdk.getContext(), eventName, datas);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else {
			String key = getAesKey();
			byte[] datas = AES.getSendData(eventData.toString(), key);
			CommonUtil.addRecordToDbase(mSdk.getContext(), eventName, datas);
		}

		addAuditRecord(eventName);
		// Off Wi-Fi under the Wi-Fi policy the record stays stored and no upload is tried.
		if (ReYunSDKManager.hasPolicy(1)) {
			if (!CommonUtil.isNetworkTypeWifi(mSdk.getContext())) {
				return;
			}
		}

		if (ReYunSDKManager.hasPolicy(2)) {
			if (eventName != "install") {
				track("batch", null);
			}
		} else if (ReYunSDKManager.hasPolicy(8)) {
			track("batchwithlimit", null);
		} else if (ReYunSDKManager.hasPolicy(32)
				|| ReYunSDKManager.hasPolicy(16)) {
			// nothing to upload now
		} else {
			if (eventName == "startup") {
				if (ReYunSDKManager.hasPolicy(4)) {
					track("batch", null);
				}
			}
		}
	}
}
