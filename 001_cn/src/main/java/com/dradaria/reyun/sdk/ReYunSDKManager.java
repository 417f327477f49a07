/*
 * Central singleton of an analytics SDK: init stores the app identity, creates two single-thread
 * executors, and queues a worker task that loads the persisted policy and switch bit masks,
 * chooses whether uploads go through the system channel, and initializes the analytic library. The
 * entry-point track methods check mIsInit and the context, then post work to the worker executor.
 * Each event is a JSON record from getBaseJson (app, who, what, when) plus a context object from
 * getBaseContextData, handed to the point tracker; server time and policy fetches run on the
 * separate HTTP executor. Timestamps come from calculateRealTime, and isUpload (privacy flag and
 * upload switch) gates the track methods. makeParams and NubiaAPIParams turn a payload into a
 * checksummed, URL-encoded request body.
 */
package com.dradaria.reyun.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.dradaria.analytic.sdk.NubiaAnalytic;
import cn.dradaria.analytic.util.AppUtil;
import cn.dradaria.trafficcontrol.interfaces.WhiteSheetCallback;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.DeviceId;
import com.dradaria.reyun.utils.NetWorkUtil;
import com.dradaria.reyun.utils.ReYunConst;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only getInstance can create an instance because the constructor is private. The policy and
 * switch masks are static, so every caller in the process sees one shared copy of them.
 */
public class ReYunSDKManager {

	/**
	 * Built-in event names. isIllegalEventName reads every constant here by reflection, so adding
	 * a constant also reserves that name and stops custom events from using it.
	 */
	protected interface EventName {
		public static final String PROFILE = "profile";
		public static final String INSTALL = "install";
		public static final String STARTUP = "startup";
		public static final String SESSION = "session";
		public static final String REGISTER = "register";
		public static final String LOGIN = "loggedin";
		public static final String EVENT = "event";

		/**
		 * These three names pick dedicated endpoints in getUploadUrl; every other name, built-in
		 * or custom, goes to the generic upload path.
		 */
		public static final String FETCH_TIME = "fetchtime";
		public static final String FETCH_POLICY = "fetchpolicy";
		public static final String CHECK_WHITE = "checkwhite";

		public static final String BATCH = "batch";
		public static final String BATCH_WHEN_QUIT = "batchwhenquit";
		public static final String BATCH_WITH_LIMIT = "batchwithlimit";
		public static final String EXCEPTIONS = "exceptions";

	}

	static final String ACTIVITY_NAME_TAG = "activityname";
	/**
	 * When true, hasPolicy(2) and hasSwitch(1) report true whatever bits are stored, and
	 * getIsSendByNubia returns false.
	 */
	private static boolean sSendBySelf;
	/**
	 * Bit mask loaded and saved by readPolicy and storePolicy. Bit 1 is read by isInWhiteList and
	 * getIsSendByNubia, bit 2 by isSdkUpload, and bit 4 by isCcUpload.
	 */
	public static int sSwitch;
	
	/**
	 * Bit mask of policies. The init task resets it to 2 when none of the bits in 62 is set, and
	 * makeParams adds is_debug when bit 64 is set.
	 */
	public static int sPolicy;
	private static int sPostBatchCount;
	private static int sPostBatchInterval;
	/**
	 * Stays Dev until setEnvironment changes it; mCurrentDomain only follows it after
	 * switchEnvironment runs.
	 */
	private static ReYunSDK.Environment mCurrentEnvironment = ReYunSDK.Environment.Dev;
	private static ReYunSDK.EventSwitch mStartUpSwitch = ReYunSDK.EventSwitch.On;
	private static ReYunSDK.EventSwitch mSessionSwitch = ReYunSDK.EventSwitch.On;
	private static ReYunSDKManager mInstance;

	private Context mContext;
	/**
	 * Worker executor for event tasks. It has a single thread, so queued tasks run one at a time
	 * in the order they were submitted.
	 */
	private ExecutorService mSingalTaskExeService;
	private IPointTracker mPointTacker;
	private String mAppId;
	private String mAppKey;
	private boolean mIsInternetApp = false;
	/**
	 * Set by the init task from the ROM capability checks, and read through getIsSendByNubia.
	 */
	private boolean mIsSendByNubia;

	public boolean isInWhiteList() {
		return hasSwitch(1);
	}

	String getAppKey() {
		return mAppKey;
	}

	public String getChannelId() {
		return mChannelId;
	}

	private String mChannelId;
	private String mAccountId;
	private boolean mIsVistor;

	/**
	 * This may run before init, so it creates the device info lazily. A null or "unknown" account
	 * falls back to the device id.
	 */
	String getAccountId() {
		//初始化BaseDeviceInfo
		if(mDeviceInfo==null){  
			mDeviceInfo = new BaseDeviceInfo();
		}
		
		if (mAccountId==null || mAccountId.equals("unknown")) {
			return mDeviceInfo.getDeviceID();
		}
		return mAccountId;
	}

	public boolean isVistor() {
		return mIsVistor;
	}

	public void setIsVistor(boolean isVistor) {
		mIsVistor = isVistor;
	}

	String mAesKey = "";
	private boolean mIsInit = false;
	private boolean mUploadSwitch = true;
	private boolean mGpsAnalyze;
	private boolean mNetAnalyze;
	private LocationManager mLocationManager;
	private LocationCallback mNetCallback;
	private LocationCallback mGpsCallback;
	private Geocoder mGeocoder;
	private BaseDeviceInfo mDeviceInfo;
	private String mCurrentDomain;
	private List<String> mDisableEvents;
	private boolean mPrivacy = true;

	/**
	 * Rejects null, any string holding a listed character, and any string equal to a built-in
	 * event name. For example, "login" passes, but "loggedin" is rejected because it equals
	 * EventName.LOGIN.
	 */
	private boolean isIllegalEventName(String event) {
		if (event == null) {
			return true;
		}
		if (IsIllegalCharInString(event)) {
			return true;
		}

		// 与内置事件名重名，不合法
		Field[] fields = EventName.class.getFields();
		// getFields on the interface returns its public constants, and f.get(null) is valid
		// because they are static.
		for (Field f : fields) {
			try {
				if (event.equals(f.get(null))) {
					return true;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Callers pass only non-null strings. With the array empty as declared, no character is ever
	 * rejected.
	 */
	private boolean IsIllegalCharInString(String str) {
		for (char c : mIllegalChars) {
			if (str.indexOf(c) != -1) {
				return true;
			}
		}
		return false;
	}

	// 事件名和 map 的 key value 都不能包含的字符
	private char[] mIllegalChars = new char[] {};
	/**
	 * 4 × 24 × 60 × 60 = 345600, which is four days in seconds.
	 */
	private int mExpiredTime = 60 * 60 * 24 * 4;

	/**
	 * These two work as a pair: calculateRealTime uses them only when both differ from -1, and it
	 * resets both together otherwise.
	 */
	private long mElapsedRealtime = -1;
	private long mServerTime = -1;

	/**
	 * Cleared by the first trackSessionStart after init, so initFirstSend runs once for each init.
	 */
	private boolean mIsfirst = true;

	/**
	 * Throws on a null context before touching any state. All other setup is synchronous, except
	 * the policy load and library initialization, which go to the worker thread.
	 */
	void init(Context cxt, String appKey, String appId, String channelId, ReYunSDK.EventSwitch sessionSwitch,
			ReYunSDK.EventSwitch startUpSwitch, String accountId) {
		if (cxt == null) {
			throw new RuntimeException("context cannot be null");
		}

		mSessionSwitch = sessionSwitch;
		mStartUpSwitch = startUpSwitch;
		mIsfirst = true;
		// The executors are created here, so any track call made before init depends on
		// checkInitNull to create the worker.
		mSingalTaskExeService = Executors.newSingleThreadExecutor();
		mHttpSingalTaskExeService = Executors.newSingleThreadExecutor();
		mContext = cxt;
		mAppKey = appKey;
		mAppId = appId;
		mChannelId = CommonUtil.checkStringValue(channelId, "unknown",
				"method init:param [channelId] is Null or empty!");

		mAccountId = CommonUtil.checkStringValue(accountId, "unknown", "Set accountId is null!");

		// Unless setElapsedRealtime has supplied the matching elapsed value, the first
		// calculateRealTime call resets this to -1 and uses the wall clock.
		mServerTime = System.currentTimeMillis();
		mPointTacker = PointTrackerFactory.getDefaultPointTracker(this);

		mDeviceInfo = new BaseDeviceInfo();

		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(mContext);

		// Track calls made after this point queue behind the init task on the same single-thread
		// executor, so they see the loaded policy.
		mIsInit = true;

		mSingalTaskExeService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					readPolicy(mContext);

					// Example: a stored mask of 0 or 64 has no bit of 62 set (64 & 62 = 0), so the
					// mask becomes exactly 2 and is written back. A stored 6 shares bits with 62
					// and is kept.
					if (!hasPolicy(62)) {
						clearPolicy();
						addPolicy(2);
						storePolicy(mContext);
					}

					// setIsInternetApp must be called before this task runs, or the whitelist bit
					// is not added. The bit is not persisted here, because storePolicy ran earlier
					// or not at all.
					if (mIsInternetApp) {
						addSwitch(1);
					}

					// True only on the vendor ROM when either the traffic-control or the push
					// transfer is available.
					if ((AppUtil.isNubiaRom(mContext) && AppUtil.canTransferDataToTrafficControl(mContext))
							|| (AppUtil.isNubiaRom(mContext) && AppUtil.canTransferDataToPush(mContext))) {
						mIsSendByNubia = true;
					} else {
						mIsSendByNubia = false;
					}

					checkFetchPolice();

					// The callback only logs the result. mIsSystemUid is read at this point, so
					// setIsSystemUid has to come before init.
					NubiaAnalytic.initialize(mContext, mAppKey, "appKey", mChannelId, new WhiteSheetCallback() {

						@Override
						public void onResult(boolean deny, String reason) {
							CommonUtil.logi(ReYunConst.TAG, "WhiteSheetCallback.onResult = " + deny);
						}

					} , mIsSystemUid);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Convenience overload with both the session and startup switches on.
	 */
	public void init(Context cxt, String appKey, String appId, String channelId, String accountId) {
		init(cxt, appKey, appId, channelId, ReYunSDK.EventSwitch.On, ReYunSDK.EventSwitch.On, accountId);
    }
    
	/**
	 * Runs on the worker thread from the first trackSessionStart. The fetches go to the HTTP
	 * executor so network work does not delay the startup, session and profile events that follow
	 * in that order.
	 */
	private void initFirstSend(final String activityName) {
		getHttpHandler().execute(new Runnable() {
			
			@Override
			public void run() {
				// 每次启动都去获取最新的服务器时间和策略
				fetchTimeFromServer();
				fetchPolicyFromServer();
			}
		});
		
		// 向服务器发送启动事件
		trackStartup(activityName);
		// 时长埋点
		checkSessionTime();
		// profile打点
		setAccountId();

	}

	/**
	 * Acts only when both switches are off. The 24-hour check uses calculateRealTime against the
	 * stored fetch time. Example: a stored value of 0 means the first call always fetches and then
	 * stores the current time.
	 */
	private void checkFetchPolice() {
		if (mSessionSwitch == ReYunSDK.EventSwitch.Off && mStartUpSwitch == ReYunSDK.EventSwitch.Off) {
			long currentTime = calculateRealTime();
			long fetchTime = getFetchPoliceTime(mContext);
			long step = 24 * 60 * 60 * 1000;
			if (currentTime - fetchTime >= step) {
				saveFetchTime(mContext, currentTime);
				// 获取最新的服务器策略和时间
				fetchPolicyFromServer();
				fetchTimeFromServer();
			}
		}
	}

	/**
	 * A stored start of 0 means no session has been recorded yet, so both timestamps are seeded.
	 * Otherwise the previous session (stored start to stored pause) is reported first, and then
	 * both timestamps restart at now.
	 */
	void checkSessionTime() {
		if (isUpload() == false) {
			return;
		}
		if (mSessionSwitch == ReYunSDK.EventSwitch.Off) {
			return;
		}
		
		long lastResumeTime = calculateRealTime();
		long storedPauseTime = getStoredPauseTime();
		if (getStoredSessionStartTime() == 0) {
			storedSessionStartTime(lastResumeTime);
			storedPauseTime(lastResumeTime);
		} else {
			trackSession(mAccountId, getStoredSessionStartTime(), storedPauseTime);
			// 无论睡眠还是唤醒，统一更新pause和start时间
			storedPauseTime(lastResumeTime);
			storedSessionStartTime(lastResumeTime);
		}
	}

	/**
	 * Despite its name, this sends the profile event at most once every 24 hours by the wall
	 * clock, and it stores the time before sending. An exception while filling the map stops the
	 * remaining puts, but the partial map is still sent.
	 */
	private void setAccountId() {
		long now = System.currentTimeMillis();
		long old = readProfileTime(mContext);
		long step = 24 * 60 * 60 * 1000;
		if (now - old >= step) {
			storeSendProfileTime(mContext, now);

			Map<String, Object> event_map = new HashMap<String, Object>();
			try {
				// 设备信息参数
				event_map.put("device_info_mac_address", AppUtil.getMacAddress(mContext));
				event_map.put("device_info_imei", mDeviceInfo.getImei());
				event_map.put("device_info_telephone", CommonUtil.getTelNo(mContext));
				event_map.put("device_info_device_manutime", AppUtil.getDeviceManutime());
				event_map.put("device_info_os", AppUtil.getOs());
				event_map.put("device_info_os_version", AppUtil.getOsVersion());
				// 地域信息
				event_map.put("zone_info_country", AppUtil.getCountry(mContext));
				event_map.put("zone_info_time_zone", AppUtil.getTimeZone());
				event_map.put("zone_info_ip", AppUtil.getIp(mContext));
				event_map.put("zone_info_language", AppUtil.getLanguage());
				// 网络信息参数
				event_map.put("net_info_access_type", AppUtil.getAccessType(mContext));
				event_map.put("net_info_carrier", AppUtil.getCarrier(mContext));
				event_map.put("net_info_access_subtype", AppUtil.getSubAccessType(mContext));
				// 设备信息参数
				event_map.put("device_info_cpu", AppUtil.getCpu());
				event_map.put("device_info_device_board", AppUtil.getDeviceBoard());
				// 屏幕信息
				int[] resolution = AppUtil.getResolution(mContext);
				// getResolution is expected to return width at index 0 and height at index 1.
				event_map.put("device_info_screenwidth", resolution[0]);
				event_map.put("device_info_screenheight", resolution[1]);
				// rom信息
				event_map.put("device_info_ui_version", AppUtil.getUiVersion());
				event_map.put("device_info_rom_version", AppUtil.getRomVersion());
				event_map.put("device_info_device_internal", AppUtil.getDeviceInternal());
			} catch (Exception e) {
			}

			trackProfile(event_map);
		}
	}

	/**
	 * Projects the server time forward with the monotonic clock. Example: server time 1,000,000
	 * recorded at elapsed 5,000, read at elapsed 8,000, gives 1,000,000 + 8,000 − 5,000 =
	 * 1,003,000. If either value is -1, both are reset and the wall clock is returned.
	 */
	long calculateRealTime() {
		if (mElapsedRealtime != -1 && mServerTime != -1) {
			CommonUtil.logd(ReYunConst.TAG, "calculateRealTime currentTimeMillis:" + System.currentTimeMillis());
			CommonUtil.logd(ReYunConst.TAG, "calculateRealTime mServerTime:" + mServerTime + ",mElapsedRealtime:"
					+ mElapsedRealtime + ",SystemClock.elapsedRealtime():" + SystemClock.elapsedRealtime());
			return (mServerTime + SystemClock.elapsedRealtime() - mElapsedRealtime);
		} else {
			mElapsedRealtime = -1;
			mServerTime = -1;
			return System.currentTimeMillis();
		}
	}

	/**
	 * Skipped while the screen is off. The null payload tells the tracker there is no event body.
	 */
	private void fetchTimeFromServer() {
		if (!CommonUtil.isScreenOn(mContext))
			return;
		mPointTacker.track(EventName.FETCH_TIME, null);
	}

	private void fetchPolicyFromServer() {
		if (!CommonUtil.isScreenOn(mContext))
			return;
		mPointTacker.track(EventName.FETCH_POLICY, null);
	}

	void release() {
		if (mPointTacker != null) {
			mPointTacker.release();
		}
	}

	/**
	 * "who" is the device id when the account is null or "unknown", so visitors are still
	 * identified. "when" comes from calculateRealTime, and callers reuse it as the context
	 * timestamp.
	 */
	private JSONObject getBaseJson(String accountId, String event) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("appid", mAppId);
		obj.put("appkey", mAppKey);
		obj.put("who", (accountId == null || accountId
				.equals("unknown")) ? mDeviceInfo.getDeviceID() : accountId);
		obj.put("what", event);
		obj.put("when", calculateRealTime());
		return obj;
	}

	/**
	 * deviceid is read first on purpose: getDeviceID refreshes the cached IMEIs, MEIDs, serial and
	 * grndid that are read further down, so moving it later would send stale or missing values.
	 */
	private JSONObject getBaseContextData(long timeStamp) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("deviceid", mDeviceInfo.getDeviceID());
		obj.put("timestamp", timeStamp);
		// This has a side effect: every context build recomputes mIsVistor from the current
		// account id.
		mIsVistor = (mAccountId == null || mAccountId.equals("unknown"));
		obj.put("isvistor", String.valueOf(mIsVistor));

		CommonUtil.logd(ReYunConst.TAG, "getBaseContextData timestamp:" + timeStamp);
		CommonUtil.logd(ReYunConst.TAG, "accountId:" + mAccountId);
		obj.put("channelid",
				CommonUtil.isNullOrEmpty(mChannelId) ? "unknown" : mChannelId);
		obj.put("version", mDeviceInfo.getVersionName());
		obj.put("sdkversion", "");
		// The primary IMEI is used unless it is empty or "unknown". In that case the provider's
		// IMEI replaces it, provided that value is neither empty nor "00000000".
		String newImei = mDeviceInfo.getImei();
		if ((TextUtils.isEmpty(newImei) || "unknown".equals(newImei))
				&& !TextUtils.isEmpty(mDeviceInfo.getNewImei()) && !"00000000".equals(mDeviceInfo.getNewImei())) {
			newImei = mDeviceInfo.getNewImei();
		}
		obj.put("imei", newImei);
		obj.put("androidid", mDeviceInfo.getAndroidid());
		if (!TextUtils.isEmpty(mDeviceInfo.getiMeis())) {
			obj.put("imeis", mDeviceInfo.getiMeis());
		}
		if (!TextUtils.isEmpty(mDeviceInfo.getMeids())) {
			obj.put("meids", mDeviceInfo.getMeids());
		}
		if (!TextUtils.isEmpty(mDeviceInfo.getSerial())) {
			obj.put("serial", mDeviceInfo.getSerial());
		}
		if (!TextUtils.isEmpty(mDeviceInfo.getGrndid())) {
			obj.put("grndid", mDeviceInfo.getGrndid());
		}
		return obj;
	}

	/**
	 * Per-manager cache of device identifiers. It reads mContext from the enclosing manager, so
	 * most getters need init to have set the context.
	 */
	private class BaseDeviceInfo {
		private String mImei = null;
		private String mDeviceID;
		private String mApiDevice;
		private String mVersionName;
		private String mAndroidId;
		private DeviceId mDevice = null;
		private String mImeis;
		private String mMeids;
		private String mSerial;
		private String mGrndid;
		private String newImei;
		private static final String AES_KEY_STR_RELEASE = "";
	    private static final String AES_IV_STR_RELEASE = "";

		/**
		 * Reloads from the DeviceId content provider when the cached id is empty or "00000000", or
		 * when no provider IMEI is cached yet. A forced refresh happens only if the provider still
		 * reports "00000000" or an empty or zero IMEI. All six fields are then copied from the
		 * provider together.
		 */
		public String getDeviceID() {
			if (TextUtils.isEmpty(mDeviceID) || "00000000".equals(mDeviceID) || TextUtils.isEmpty(newImei)) {
				if (mDevice == null) {
					mDevice = new DeviceId("content://cn.dradaria.provider.DeviceId",false);
				}
				if("00000000".equals(mDevice.getDeviceId()) || TextUtils.isEmpty(newImei) || "00000000".equals(newImei)){
					mDevice.refresh(mContext, true);
				}
				mDeviceID= mDevice.getDeviceId();
				mImeis = mDevice.getIMEIs();
				mMeids = mDevice.getMEIDs();
				mGrndid = mDevice.getGRNDID();
				mSerial = mDevice.getSerial();
				newImei = mDevice.getImei();
			}
			return mDeviceID;
		}
		
		/**
		 * Returns the cached value once it is non-empty, so the lookup normally runs only on the
		 * first call.
		 */
		public String getApiDeviceId() {
			if (!TextUtils.isEmpty(mApiDevice)) {
				return mApiDevice;
			}
			mApiDevice = CommonUtil.getDeviceID(mContext, "");
			try {
				mApiDevice = NetWorkUtil.toAes(AES_KEY_STR_RELEASE, AES_IV_STR_RELEASE, mApiDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mApiDevice = CommonUtil.getDeviceID(mContext, "");
			return mApiDevice;
		}
		
		/**
		 * Caches the first result, including the "unknown" fallback.
		 */
		public String getVersionName() {
			if (mVersionName == null) {
				mVersionName = CommonUtil.getVersionName(mContext, "unknown");
			}
			return mVersionName;
		}

		public String getDeviceModel() {
			return Build.MODEL;
		}

		/**
		 * Tries the first entry of all IMEIs, then the single IMEI, then "unknown"; any exception
		 * also yields "unknown". Because "unknown" fails the cache check, the next call tries the
		 * lookup again.
		 */
		public String getImei() {
			try {
				if (TextUtils.isEmpty(mImei) || "unknown".equals(mImei)) {
					List<String> imeiList = CommonUtil.getAllImei(mContext);
					if (null != imeiList && imeiList.size() > 0) {
						mImei = imeiList.get(0);
						CommonUtil.logd(ReYunConst.TAG, "getImei mImei1:" + mImei);
					}
					if (TextUtils.isEmpty(mImei)) {
						mImei = CommonUtil.getImei(mContext);
						CommonUtil.logd(ReYunConst.TAG, "getImei mImei2:" + mImei);
					}
					if (TextUtils.isEmpty(mImei)) {
						mImei = "unknown";
					}
				}
			} catch (Exception e) {
				mImei = "unknown";
			}
			CommonUtil.logd(ReYunConst.TAG, "getImei mImei3:" + mImei);
			return mImei;
		}

		/**
		 * This and the next three getters return only what the last getDeviceID call copied, and
		 * return null before that call.
		 */
		public String getiMeis() {
			return mImeis;
		}

		public String getMeids() {
			return mMeids;
		}

		public String getSerial() {
			return mSerial;
		}
		
		public String getGrndid() {
			return mGrndid;
		}
		
		public String getDeviceBrand(){
			return Build.BRAND;
		}
		
		/**
		 * The "unknown" fallback is not cached, so a later call retries the lookup.
		 */
		public String getAndroidid(){
			if(TextUtils.isEmpty(mAndroidId)){
				mAndroidId = CommonUtil.getAndroidId(mContext);
			}
			if(TextUtils.isEmpty(mAndroidId)){
				return "unknown";
			}
			return mAndroidId;
		}

        public String getNewImei(){
            return newImei;
        }
	}

	/**
	 * Creation happens under the class lock so two threads cannot build two instances. The field
	 * is read again after the lock is released.
	 */
	public static ReYunSDKManager getInstance() {
		synchronized (ReYunSDKManager.class) {
			if (mInstance == null) {
				mInstance = new ReYunSDKManager();
			}
		}
		return mInstance;
	}

	private ReYunSDKManager() {

	}

	private ExecutorService mHttpSingalTaskExeService;

	public ExecutorService getHttpHandler(){
		if (mHttpSingalTaskExeService == null) {
			mHttpSingalTaskExeService = Executors.newSingleThreadExecutor();
		}
		return mHttpSingalTaskExeService;
	}		

	/**
	 * Returns null until init, trackProfileSend or checkInitNull has created the worker.
	 */
	public ExecutorService getWorkHandler() {
		return mSingalTaskExeService;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Depends on switchEnvironment having set mCurrentDomain. The event name only picks the path
	 * suffix.
	 */
	String getUploadUrl(String event) {
		String url = mCurrentDomain;
		if (event.equals(EventName.FETCH_TIME)) {
			url += "/stat/fetch_sys_time.do";
		} else if (event.equals(EventName.FETCH_POLICY)) {
			url += "/stat/fetch_report_policy.do";
		} else if (event.equals(EventName.CHECK_WHITE)) {
			url += "/stat/check_white.do";
		} else {
			url += "/stat/upload_data.do";
		}
		return url;
	}

	/**
	 * Only re-points the domain when an instance already exists; otherwise the stored value takes
	 * effect at the next switchEnvironment call.
	 */
	static void setEnvironment(ReYunSDK.Environment env) {
		mCurrentEnvironment = env;
		if (mInstance != null) {
			mInstance.switchEnvironment();
		}
	}

	private static final String FETCH_TIME_KEY = "fetch_time";
	private static final String ACCOUNTID_CONST = "accountId";
	private static final String PROFILE_TIME = "profile_time";
	private static final String SWITCH_KEY = "switch";
	private static final String POST_COUNT = "p_count";
	private static final String POST_TIME = "p_time";
	
	private boolean mIsUseNet= true;
	private boolean mIsEncrypt = true;
	
	private boolean mIsSystemUid = false;
	
	/**
	 * commit writes synchronously, so checkFetchPolice sees the new time on its next run.
	 */
	private void saveFetchTime(Context cxt, long time) {
		if (cxt != null) {
			SharedPreferences sp = cxt.getSharedPreferences("", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putLong(FETCH_TIME_KEY, time);
			edit.commit();
		}
	}

	private long getFetchPoliceTime(Context cxt) {
		long fetchTime = 0;
		if (cxt != null) {
			SharedPreferences sp = cxt.getSharedPreferences("", Context.MODE_PRIVATE);
			fetchTime = sp.getLong(FETCH_TIME_KEY, 0);
		}
		return fetchTime;

	}

	/**
	 * Routes through the system channel only when the init task found support and switch bit 1 is
	 * clear. sSendBySelf overrides both.
	 */
	boolean getIsSendByNubia() {
		if(sSendBySelf){
			return false;
		}
		return mIsSendByNubia && !hasSwitch(1);
	}

	/**
	 * The callback and flag are stored in fields, so a second request replaces the first request's
	 * callback. Updates need a 60 s minimum interval and 0 m distance. Without init,
	 * mLocationManager is null and the exception ends in the catch.
	 */
	void getGpsLocation(Context cxt, LocationCallback callback, boolean isAnalyze) {
		try {
			mGpsCallback = callback;
			mGpsAnalyze = isAnalyze;
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						60000L, 0, mGpsLocationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Network-provider counterpart of getGpsLocation, with its own callback and flag fields.
	 */
	void getNLPLocation(Context cxt, LocationCallback callback, boolean isAnalyze) {
		try {
			mNetCallback = callback;
			mNetAnalyze = isAnalyze;
			if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						60000L, 0, mNetLocationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dev, Debug and any unlisted environment share the same local host.
	 */
	void switchEnvironment() {
		if (mCurrentEnvironment == ReYunSDK.Environment.Dev || mCurrentEnvironment == ReYunSDK.Environment.Debug) {// 本地
			mCurrentDomain = "http://10.206.19.187:8000";
		} else if (mCurrentEnvironment == ReYunSDK.Environment.Release) {// 正式发布
			mCurrentDomain = "https://api-data.example";
		} else if (mCurrentEnvironment == ReYunSDK.Environment.Test) {// 测试服
			mCurrentDomain = "http://api-data-test.example";
		} else {
			mCurrentDomain = "http://10.206.19.187:8000";
		}
		// The system property "com.dradaria.reyun.host" points every environment at another host.
		mCurrentDomain = System.getProperty("com.dradaria.reyun.host", mCurrentDomain);
	}

	/**
	 * Only records the pause time; the session itself is reported on the next start that comes at
	 * least 30 s later.
	 */
	void trackSessionEnd(String activityName) {
		if (!mIsInit) {
			CommonUtil.loge(ReYunConst.TAG, "trackSessionEnd Error: mIsInit false! Did you call the method 'init'?");
			return;
		}
		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackSessionEnd Error: Null context! Did you call the method 'init'?");
			return;
		}
		checkInitNull();

		// 向SDK工作线程发送事件
		mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (isUpload() == false) {
						return;
					}
					if (mSessionSwitch == ReYunSDK.EventSwitch.Off) {
						return;
					}
					long pauseTime = calculateRealTime();
					storedPauseTime(pauseTime);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	boolean isCcUpload() {
		return hasSwitch(4);
	}

	boolean isSdkUpload() {
		return hasSwitch(2);
	}

	/**
	 * Recreates worker, tracker and device info when a track call comes before init or after they
	 * were cleared. It does not restore the HTTP executor, which getHttpHandler creates on demand.
	 */
	private void checkInitNull() {
		if (mSingalTaskExeService == null) {
			mSingalTaskExeService = Executors.newSingleThreadExecutor();
		}
		if (mPointTacker == null) {
			mPointTacker = PointTrackerFactory.getDefaultPointTracker(this);
		}
		if (mDeviceInfo == null) {
			mDeviceInfo = new BaseDeviceInfo();
		}
	}

	/**
	 * The first call after init delegates to initFirstSend and returns, skipping the pause-gap
	 * check.
	 */
	void trackSessionStart(final String activityName) {
		if (!mIsInit) {
			CommonUtil.loge(ReYunConst.TAG, "trackSessionStart Error: mIsInit false! Did you call the method 'init'?");
			return;
		}
		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackSessionStart Error: Null context! Did you call the method 'init'?");
			return;
		}
		checkInitNull();

		// 向SDK工作线程发送事件
		mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (isUpload() == false) {
						CommonUtil.loge(ReYunConst.TAG, "trackSessionStart Error: isUpload false! Did you open switch?");
						return;
					}
					if (mIsfirst) {
						// 首次启动
						mIsfirst = false;
						initFirstSend(activityName);
						return;
					}
					
					if (mSessionSwitch == ReYunSDK.EventSwitch.Off) {
						return;
					}
					long currentTime = calculateRealTime();// 用于是首次启动还是唤醒启动判断
					long storedPauseTime = getStoredPauseTime();
					// A new session needs a gap of at least 30 s since the last pause. Example:
					// paused at 100,000 and resumed at 125,000 gives 25,000 ms, so nothing is sent
					// and the old session continues; resumed at 131,000 gives 31,000, so startup
					// and the previous session are reported.
					if ((currentTime - storedPauseTime) >= 30000L) {
						getHttpHandler().execute(new Runnable() {
							@Override
							public void run() {
								fetchPolicyFromServer();
							}
						});
						
						trackStartup(activityName);
						
						// The old start time is read before it is overwritten two lines below;
						// this order keeps the reported session intact.
						long storedSessionStartTime = getStoredSessionStartTime();
						trackSession(mAccountId, storedSessionStartTime, storedPauseTime);
						storedSessionStartTime(currentTime);
						storedPauseTime(currentTime);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the calling thread without the mIsInit check, so init has to have set the tracker
	 * and device info first.
	 */
	void trackInstall() {
		if (isUpload() == false) {
			return;
		}
		if (mStartUpSwitch == ReYunSDK.EventSwitch.Off) {
			return;
		}
		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackInstall Error: Null context! Did you call the method 'init'?");
			return;
		}

		try {
			String accountId = CommonUtil.checkStringValue(mAccountId, "unknown",
					"method trackInstall:param [accountId] is Null or empty!");
			JSONObject obj = getBaseJson(accountId, EventName.INSTALL);
			JSONObject ctx = getBaseContextData(obj.optLong("when"));
			obj.put("context", ctx);
			mPointTacker.track(EventName.INSTALL, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from the worker thread by the session-start paths. The activity name is added to the
	 * context.
	 */
	void trackStartup(String activityName) {
		if (isUpload() == false) {
			return;
		}
		if (mStartUpSwitch == ReYunSDK.EventSwitch.Off) {
			return;
		}

		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackStartup Error: Null context! Did you call the method 'init'?");
			return;
		}
		try {
			String accountId = CommonUtil.checkStringValue(mAccountId, "unknown",
					"method trackStartup:param [accountId] is Null or empty!");
			JSONObject obj = getBaseJson(accountId, EventName.STARTUP);
			JSONObject ctx = getBaseContextData(obj.optLong("when"));
			ctx.put(ACTIVITY_NAME_TAG, activityName);
			obj.put("context", ctx);
			mPointTacker.track(EventName.STARTUP, obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	long mSessionStartTime;

	/**
	 * Also updates mAccountId from its argument. "when" is replaced by the session start rather
	 * than the current time, and the duration string is computed from the two timestamps.
	 */
	void trackSession(String accountId, long lastResumeTime, long lastPauseTime) {
		if (isUpload() == false) {
			return;
		}
		mAccountId = accountId;
		try {
			mSessionStartTime = lastResumeTime;
			JSONObject obj = getBaseJson(accountId, EventName.SESSION);
			JSONObject ctx = getBaseContextData(lastResumeTime);
			obj.put("when", lastResumeTime);
			ctx.put("devicebrand", mDeviceInfo.getDeviceBrand());
			ctx.put("deviceversion", mDeviceInfo.getDeviceModel());
			ctx.put("start_time", lastResumeTime);
			ctx.put("end_time", lastPauseTime);
			String timeMillis = CommonUtil.getMillisSecondsString(lastResumeTime, lastPauseTime);
			ctx.put("duration", timeMillis);
			obj.put("context", ctx);
			mPointTacker.track(EventName.SESSION, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The account id is replaced before the init check, with the current id given to
	 * checkStringValue as its fallback, so a call rejected by the init check still changes it.
	 */
	void trackLogin(final String accountId) {
		if (isUpload() == false) {
			return;
		}
		mAccountId = CommonUtil.checkStringValue(accountId, mAccountId,
				"method trackLogin:param [accountId] is Null or empty!");
		if (!mIsInit) {
			CommonUtil.loge(ReYunConst.TAG, "trackLogin Error: mIsInit false! Did you call the method 'init'?");
			return;
		}
		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackLogin Error: Null context! Did you call the method 'init'?");
			return;
		}

		checkInitNull();

		// 向SDK工作线程发送事件
		mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The account is persisted before the event is built, so it is saved even if
					// building the event fails.
					storeAccount(mContext);

					JSONObject obj = getBaseJson(mAccountId, EventName.LOGIN);
					JSONObject ctx = getBaseContextData(obj.optLong("when"));
					obj.put("context", ctx);
					mPointTacker.track(EventName.LOGIN, obj);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Unlike trackLogin, upload permission is checked only inside the worker task, so the account
	 * id changes even while uploads are off.
	 */
	void trackRegister(final String accountId) {
		mAccountId = CommonUtil.checkStringValue(accountId, mAccountId, "method trackRegister:param [accountId] is Null or empty!");
		if (!mIsInit) {
			CommonUtil.loge(ReYunConst.TAG, "trackRegister Error: mIsInit false! Did you call the method 'init'?");
			return;
		}
		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackRegister Error: Null context! Did you call the method 'init'?");
			return;
		}

		checkInitNull();

		// 向SDK工作线程发送事件
		mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				if (isUpload() == false) {
					return;
				}
				try {
					JSONObject obj = getBaseJson(mAccountId, EventName.REGISTER);
					JSONObject ctx = getBaseContextData(obj.optLong("when"));
					obj.put("context", ctx);
					mPointTacker.track(EventName.REGISTER, obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Adds three device keys to the caller's own map, which is changed in place, and then goes
	 * through the validating path with inner set to false.
	 */
	void trackEventByDefault(final String event, final String valueKey, final String valueValue, final Map<String, Object> eventMap) {
		if (!mIsInit) {
			CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent Error: mIsInit false! Did you call the method 'init'?");
			return;
		}
		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent Error: Null context! Did you call the method 'init'?");
			return;
		}
		checkInitNull();

		// 向SDK工作线程发送事件
		mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {

					if (isUpload() == false) {
						return;
					}
					if (checkDisableEvent(event)) {
						return;
					}

					Map<String, Object> event_map = null;
					// 增加默认参数
					event_map = eventMap;
					if (eventMap == null) {
						event_map = new HashMap<String, Object>();
					}

					event_map.put("devicetype", AppUtil.getDeviceModel());
					event_map.put("device_info_device_internal", AppUtil.getDeviceInternal());
					event_map.put("device_info_rom_version", AppUtil.getRomVersion());

					trackCustomEvent(event, valueKey, valueValue, event_map, false, mAccountId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs entirely on the calling thread, with the caller's account id instead of mAccountId.
	 */
	void trackCustomEvent(final String event, final String valueKey, final String valueValue, final Map<String, Object> eventMap, final String accountId) {
		if (isUpload() == false) {
			return;
		}
		if (checkDisableEvent(event)) {
			return;
		}

		trackCustomEvent(event, valueKey, valueValue, eventMap, false, accountId);
	}

	/**
	 * Worker-thread variant. It also checks whether a periodic policy and time fetch is due before
	 * sending.
	 */
	void trackCustomEvent(final String event, final String valueKey, final String valueValue, final Map<String, Object> eventMap) {
		if (!mIsInit) {
			CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent Error: mIsInit false! Did you call the method 'init'?");
			return;
		}
		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent Error: Null context! Did you call the method 'init'?");
			return;
		}

		checkInitNull();

		// 向SDK工作线程发送事件
		mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {

					checkFetchPolice();
					if (isUpload() == false) {
						return;
					}
					if (checkDisableEvent(event)) {
						return;
					}
					
					trackCustomEvent(event, valueKey, valueValue, eventMap, false, mAccountId);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Core builder. inner set to true skips name validation and the type/value defaults, so
	 * built-in names like "profile" can pass.
	 */
	private void trackCustomEvent(String event, String valueKey, String intValue, Map<String, Object> eventMap, boolean inner, String accountId) {
		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent + [" + event
					+ "] + Error: Null context! Did you call the method 'init'?");
			return;
		}
		// 内部事件不校验事件名
		if (!inner && isIllegalEventName(event)) {
			CommonUtil.loge(ReYunConst.TAG, "Illegal event name [" + event + "], please try another name!");
			return;
		}

		// Example: a call with null key, value and map yields context type "count" and value "0".
		if (!inner) {
			if (CommonUtil.isNullOrEmpty(valueKey)) {
				valueKey = "count";
			}
			if (CommonUtil.isNullOrEmpty(intValue)) {
				intValue = "0";
			}
			if (eventMap == null) {
				eventMap = new HashMap<String, Object>();
			}
			eventMap.put("type", valueKey);
			eventMap.put("value", intValue);
		}

		try {

			JSONObject obj = getBaseJson(accountId, event);
			long when = obj.optLong("when");

			JSONObject ctx = getBaseContextData(when);

			if (eventMap != null) {
				Set<String> keys = eventMap.keySet();
				for (String key : keys) {
					Object value = eventMap.get(key);
					// Null keys or values are logged and skipped instead of failing the whole
					// event.
					if (key == null || value == null) {
						CommonUtil.loge(ReYunConst.TAG, "trackCustomEvent + [" + event + "] with null parameter:" + key
								+ " " + value);
						continue;
					}

					// Map keys follow the event-name rules, so a key such as "session" is dropped.
					if (isIllegalEventName(key)) {
						CommonUtil.loge(ReYunConst.TAG, "Illegal event map key [" + key + "], please try another key!");
						continue;
					}
					if (value instanceof String && IsIllegalCharInString(value.toString())) {
						CommonUtil.loge(ReYunConst.TAG, "Illegal event map value [" + value
								+ "], please try another value!");
						continue;
					}
					// These three keys can never be overridden from the map. Any other key, such
					// as "channelid", overwrites the base context value.
					if (!"imei".equals(key) && !"deviceid".equals(key)
							&& !"sdkversion".equals(key)) {
						ctx.put(key, value);
					}
				}
			}
			obj.put("context", ctx);
			mPointTacker.track(event, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null list disables nothing, and matching uses the list's equals-based contains.
	 */
	boolean checkDisableEvent(final String event) {
		if (mDisableEvents != null) {
			for (String e : mDisableEvents) {
			}
			if (mDisableEvents.contains(event)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * mAccountId is reassigned before the empty-name return, so even a rejected call changes it.
	 */
	void trackProfile(final String name, final Map<String, Object> extra) {
		mAccountId = CommonUtil.checkStringValue(name, "unknown", "Set accountId is null!");
		if (TextUtils.isEmpty(name)) {
			return;
		}
		if (!mIsInit) {
			CommonUtil.loge(ReYunConst.TAG, "trackProfile Error: mIsInit false! Did you call the method 'init'?");
			return;
		}
		if (getContext() == null) {
			CommonUtil.loge(ReYunConst.TAG, "trackProfile Error: Null context! Did you call the method 'init'?");
			return;
		}
		checkInitNull();
		// 向SDK工作线程发送事件
		mSingalTaskExeService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					trackProfile(extra);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Persists the account and adds brand, model and manufacturer to the caller's map, creating a
	 * new map when none is given.
	 */
	private void trackProfile(Map<String, Object> extra) {
		if (isUpload() == false) {
			return;
		}
		storeAccount(mContext);

		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		String brand = Build.BRAND;
		Map<String, Object> event_map = null;
		// 增加默认参数
		event_map = extra;
		if (extra == null) {
			event_map = new HashMap<String, Object>();
		}

		event_map.put("device_info_device_brand", brand);
		event_map.put("device_info_model", model);
		event_map.put("device_info_device_manufacturer", manufacturer);

		// inner is true because "profile" is a built-in name and would otherwise be rejected.
		trackCustomEvent(EventName.PROFILE, null, null, event_map, true, mAccountId);
	}

	/**
	 * Standalone setup that sends one profile without calling init. It forces the Release
	 * environment, and the analytic library's callback triggers the send once its initialization
	 * answers.
	 */
	void trackProfileSend(final Context cxt, final String appKey, final String appId , final String channelId , final String accountId, final Map<String, Object> extra ) {
		if (cxt == null) {
			throw new RuntimeException("context cannot be null");
		}
		mIsInit = true;
		mSingalTaskExeService = Executors.newSingleThreadExecutor();
		mHttpSingalTaskExeService = Executors.newSingleThreadExecutor();
		mContext = cxt;
		mAppKey = appKey;
		mAppId = appId;
		mChannelId = CommonUtil.checkStringValue(channelId, "unknown","method init:param [channelId] is Null or empty!");
		mAccountId = CommonUtil.checkStringValue(accountId, "unknown","Set accountId is null!");
		mPointTacker = PointTrackerFactory.getDefaultPointTracker(this);
		mDeviceInfo = new BaseDeviceInfo();
		// mInstance is already set because this method runs on the singleton, so the domain
		// switches at once.
		setEnvironment(ReYunSDK.Environment.Release);

		mSingalTaskExeService.execute(new Runnable() {

			@Override
			public void run() {
				// Bit 2 is ORed into whatever mask is in memory; there is no clearPolicy or
				// readPolicy first.
				addPolicy(2);
				storePolicy(mContext);
				if ((AppUtil.isNubiaRom(mContext) && AppUtil.canTransferDataToTrafficControl(mContext))) {
					mIsSendByNubia = true;
				} else {
					mIsSendByNubia = false;
				}			

				NubiaAnalytic.initialize(mContext, mAppKey, "appKey", mChannelId, 
					new WhiteSheetCallback() {

					@Override
					public void onResult(boolean deny, String reason) {
						CommonUtil.logi(ReYunConst.TAG, "WhiteSheetCallback.onResult = " + deny);
						trackProfile(mAccountId, extra);
					}
				}, false);

			}
		});
	}

	void storeAccount(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(ACCOUNTID_CONST, mAccountId);
		edit.commit();
	}

	/**
	 * Returns an empty string when no account has been stored.
	 */
	String readAccount(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getString(ACCOUNTID_CONST, "");
	}

	void storeSendProfileTime(Context cxt, long time) {
		SharedPreferences sp = cxt.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(PROFILE_TIME, time);
		edit.commit();
	}

	// 上次上传profile时间戳
	long readProfileTime(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getLong(PROFILE_TIME, 0);
	}

	void storedSessionStartTime(long startTime) {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("", startTime);
		edit.commit();
	}

	long getStoredSessionStartTime() {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getLong("", 0);
	}

	void storedPauseTime(long pauseTime) {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong("", pauseTime);
		edit.commit();
	}

	long getStoredPauseTime() {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getLong("", 0l);
	}

	boolean isStoredSessionStartTime() {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.contains("");
	}

	/**
	 * When nothing is stored, this defaults to the current wall-clock time rather than 0.
	 */
	long getStoredResumeTime() {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getLong("", System.currentTimeMillis());
	}

	// 设置记录条数
	void setRecordTrackCount(int count) {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("", count);
		edit.commit();
	}

	// 是否超过最大记录条数，如果超过返回true
	boolean isOutOfMaxCount(int count) {
		if (count >= 10000) {
			return true;
		}
		return false;
	}

	int getRecordTrackCount() {
		SharedPreferences sp = mContext.getSharedPreferences("", Context.MODE_PRIVATE);
		return sp.getInt("", 0);
	}

	boolean getUploadSwitch() {
		return mUploadSwitch;
	}

	List<String> getDisableEvents() {
		return mDisableEvents;
	}

	int getExpiredTime() {
		return mExpiredTime;
	}

	/**
	 * 5 × 60 × 1000 = 300,000 ms, which is five minutes.
	 */
	long getRryDelay() {
		return 5 * 60 * 1000;
	}

	int getRetryCountLimit() {
		return 2;
	}

	public long getServerTime() {
		return mServerTime;
	}

	void setElapsedRealtime(long elapsedRealtime) {
		mElapsedRealtime = elapsedRealtime;
	}

	void setServerTime(long serverTime) {
		mServerTime = serverTime;
	}

	void setIsInternetApp(boolean flag) {
		mIsInternetApp = flag;
	}
	
	boolean getIsSystemUid() {
		return mIsSystemUid;
	}

	void setIsSystemUid(boolean flag) {
		mIsSystemUid = flag;
	}

	void setUploadSwitch(boolean uploadSwitch) {
		mUploadSwitch = uploadSwitch;
	}
	
	/**
	 * Calls Settings.System.getInt(resolver, name) by reflection; the receiver is ignored because
	 * the method is static. Only an explicit 0 returns false. A missing setting arrives as
	 * InvocationTargetException and results in true.
	 */
	boolean getNubiaUserExperiencePlan() {
        try {
            Class<?> settingsClass = Class.forName("android.provider.Settings$System");
            Method getIntProperty = settingsClass.getDeclaredMethod("getInt", ContentResolver.class, String.class);
            int value = (Integer) getIntProperty.invoke(settingsClass, mContext.getContentResolver(), "user_experience_plan");
            if (0 == value) {
                return false;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return true;
    }

	void setDisableEvents(List<String> events) {
		mDisableEvents = events;
	}

	void setExpiredTime(int expiredTime) {
		mExpiredTime = expiredTime;
	}

	void setPrivacy(boolean privacy) {
		mPrivacy = privacy;
	}

	boolean getPrivacy() {
		return mPrivacy;
	}

	/**
	 * Both the privacy flag and the upload switch must be true; either one alone stops events.
	 */
	boolean isUpload() {
		return (mPrivacy && mUploadSwitch);
	}

	/**
	 * Bits only accumulate. Example: a mask of 2 plus addPolicy(64) gives 66. Only clearPolicy
	 * removes bits.
	 */
	static void addPolicy(int policy) {
		sPolicy = sPolicy | policy;
	}

	static void clearPolicy() {
		sPolicy = 0;
	}

	/**
	 * True if any bit of the argument is set. Example: with sPolicy 66, hasPolicy(62) is true (66
	 * & 62 = 2) and hasPolicy(4) is false.
	 */
	public static boolean hasPolicy(int policy) {
		if(sSendBySelf){
			if(2 == policy){
				return true;
			}
		}
		return (policy & sPolicy) != 0;
	}

	static void addSwitch(int flag) {
		sSwitch = sSwitch | flag;
	}

	static void clearSwitch() {
		sSwitch = 0;
	}

	static boolean hasSwitch(int flag) {
		if(sSendBySelf){
			if(1 == flag){
				return true;
			}
		}
		return (flag & sSwitch) != 0;
	}

	/**
	 * Defaults when nothing is stored: both masks 0, batch count 10000, batch interval 21600.
	 */
	public static void readPolicy(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("", Context.MODE_PRIVATE);
		sPolicy = sp.getInt("", 0);
		sSwitch = sp.getInt(SWITCH_KEY, 0);
		sPostBatchCount = sp.getInt(POST_COUNT, 10000);
		sPostBatchInterval = sp.getInt(POST_TIME, 21600);
	}

	/**
	 * Writes all four values in one commit, so the masks and batch settings stay consistent with
	 * each other.
	 */
	static void storePolicy(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("", sPolicy);
		edit.putInt(SWITCH_KEY, sSwitch);
		edit.putInt(POST_COUNT, sPostBatchCount);
		edit.putInt(POST_TIME, sPostBatchInterval);
		edit.commit();
	}

	void setPostBatchInterval(int value) {
		sPostBatchInterval = value;
	}

	public int getPostBatchInterval() {
		return sPostBatchInterval;
	}

	public int getPostBatchCount() {
		return sPostBatchCount;
	}

	void setPostBatchCount(int value) {
		sPostBatchCount = value;
	}

	void setSendBySelf(boolean flag) {
		sSendBySelf = flag;
	}

	boolean getSdkIsEncrypt() {
		return mIsEncrypt;
	}

	void setSdkIsEncrypt(boolean isEncrypt) {
		mIsEncrypt = isEncrypt;
	}

	boolean getSdkIsUseNet() {
		return mIsUseNet;
	}

	void setSdkIsUseNet(boolean nodeNet) {
		mIsUseNet = nodeNet;
	}



	public boolean isDataEncrypt() {
	    return false;
	}

	/**
	 * One-shot listener: it unregisters on the first fix, so at most one callback follows each
	 * getNLPLocation call.
	 */
	LocationListener mNetLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onLocationChanged(Location location) {
			mLocationManager.removeUpdates(mNetLocationListener);
            if (mNetCallback == null) {
                return;
            }
			if (location == null) {
				mNetCallback.locationResult(location, null);
			} else {
				// Reverse geocoding asks for a single address. An empty result or an IOException
				// still delivers the location, with a null address.
				if (mNetAnalyze) {
					try {
						List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(),
								location.getLongitude(), 1);
						if (null != addresses && addresses.size() > 0) {
							mNetCallback.locationResult(location, addresses.get(0));
						} else {
							mNetCallback.locationResult(location, null);
						}
					} catch (IOException e) {
						e.printStackTrace();
						mNetCallback.locationResult(location, null);
					}
				} else {
					mNetCallback.locationResult(location, null);
				}
			}
		}
	};

	/**
	 * GPS twin of the network listener; it also unregisters on the first fix.
	 */
	LocationListener mGpsLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			mLocationManager.removeUpdates(mGpsLocationListener);
            if (mGpsCallback == null) {
                return;
            }
			if (location == null) {
				mGpsCallback.locationResult(location, null);
			} else {
				if (mGpsAnalyze) {
					List<Address> addresses;
					try {
						addresses = mGeocoder.getFromLocation(location.getLatitude(),
								location.getLongitude(), 1);
						if (null != addresses && addresses.size() > 0) {
							mGpsCallback.locationResult(location, addresses.get(0));
						} else {
							mGpsCallback.locationResult(location, null);
						}
					} catch (IOException e) {
						e.printStackTrace();
						mGpsCallback.locationResult(location, null);
					}
				} else {
					mGpsCallback.locationResult(location, null);
				}
			}

		}
	};

	/**
	 * The caller's params go in first, so any of them with the same name as a fixed key below is
	 * overwritten. The data is gzipped when isNeedGzip says so, and is_gzip reports that choice.
	 */
	String makeParams(HashMap<String, String> param, final String data) {
		NubiaAPIParams p = new NubiaAPIParams();
		if (param != null) {
			Set<String> keys = param.keySet();
			for (String key : keys) {
				p.AddParam(key, param.get(key));
			}
		}

		boolean needCompress = CommonUtil.isNeedGzip(data);
		p.AddParam("app_id", mAppKey);

		if (data != null) {
			if (needCompress) {
				CommonUtil.logi(ReYunConst.TAG, "Data before zip: \n" + data);
			}
			String encryptStr = data;
			try {
				// If compression throws, the data key is left out entirely while is_gzip still
				// says 1.
				if (needCompress) {
					p.AddParam("data", CommonUtil.compress(encryptStr));
				} else {
					p.AddParam("data", encryptStr);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		p.AddParam("device_id", mDeviceInfo.getApiDeviceId());

		if (hasPolicy(64)) {
			p.AddParam("is_debug", "1");
		}

		p.AddParam("is_gzip", needCompress ? "1" : "0");

		p.AddParam("", CommonUtil.getRid());
		p.AddParam("up_time", String.valueOf(System.currentTimeMillis()));

		p.AddParam("version", "");
		// The checksum covers every parameter added before it and not itself. A parameter added
		// after this line would not be covered.
		p.AddParam("checksum", p.sortParamsAndSha1());
		return p.toString();
	}

	/**
	 * Key-value collector. It keeps pairs in a map, so a repeated key keeps only its last value.
	 */
	public static class NubiaAPIParams {
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		HashMap<String, String> map = new HashMap<String, String>();

		public void AddParam(String key, String value) {
			map.put(key, value);
		}

		/**
		 * Sorts keys and concatenates key=value pairs with no separator before checksumming.
		 * Example: {b=2, a=1} becomes "a=1b=2".
		 */
		public String sortParamsAndSha1() {
			Set<String> sets = map.keySet();
			Object[] sortedKeys = sets.toArray(new String[sets.size()]);
			Arrays.sort(sortedKeys);
			StringBuilder sb = new StringBuilder();
			for (Object key : sortedKeys) {
				sb.append(key + "=" + map.get(key));
			}
			return CommonUtil.checkSum(sb.toString());
		}

		/**
		 * Builds an application/x-www-form-urlencoded body in HashMap order, which is unspecified.
		 * Example: {a=1, b="x y"} gives pairs a=1 and b=x+y joined by "&".
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			Set<String> sets = map.keySet();
			for (String key : sets) {
				try {
					// A null value makes URLEncoder.encode throw, and that pair is logged and
					// skipped.
					sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(map.get(key), "UTF-8") + "&");
				} catch (Exception e) {
					CommonUtil.printStackTrace(e);
				}
			}
			// Removes the trailing "&"; an empty map yields an empty string.
			if (0 < sb.length()) {
				sb.deleteCharAt(sb.length() - 1);
			}
			return sb.toString();
		}
	}
}
