/*
 * Static helpers for an SDK. init stores the application context and a main-looper Handler, and
 * every getter, resource lookup, posting, toast and SharedPreferences helper reads them, so init
 * must run first or those calls fail on a null context or handler. initModuleUpParam builds
 * request parameters: it gathers device identifiers through getJsonPatchValue, encrypts the map
 * with AesFormatDataImpl and joins it with genParmsString. decodeResult reverses that encryption
 * on responses, and decodeInputStream followed by parseInputString turns a response body into
 * text. The remaining helpers cover screen size, click debouncing, dp conversion and file or APK
 * names.
 */
package com.zendalia.ssp.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendalia.ssp.base.SDKInfo;

import cn.dradaria.accountsdk.http.util.AesFormatDataImpl;
import cn.dradaria.accountsdk.http.util.SecureClientException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class Utils {
	private static Context mContext;
	private static Handler mUiHandler;
	/**
	 * Shared by every caller of isFastDoubleClick, and read and written without synchronization.
	 */
	private static long lastClickTime;
	private static final String SP_KEY_NAME = "nubia_ad_info";

	public static synchronized void init(Context context, boolean isTest) {
		// Keeping the application context rather than the one passed in avoids holding an Activity
		// for the life of the process.
		mContext = context.getApplicationContext();

		// The handler is created only once, so later init calls replace just the context and the
		// log level.
		if (mUiHandler == null) {
			mUiHandler = new Handler(mContext.getMainLooper());
		}
		// 初始化LogUtils 根据测试/正式决定log输出
		LogUtils.setDeBugModel(isTest ? 5 : 0);
	}

	public static Resources getResources() {
		return getContext().getResources();
	}

	public static Context getContext() {
		return mContext;
	}

	public static SharedPreferences getSp() {
		return getContext().getSharedPreferences(SP_KEY_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * getIdentifier returns 0 when the caller's package has no resource of that name and type, and
	 * the same holds for the two lookups below.
	 */
	public static int getLayoutId(Context context, String resIdStr) {
		return context.getResources().getIdentifier(resIdStr, "layout",
				context.getPackageName());
	}

	public static int getStyleId(Context context, String resIdStr) {
		return context.getResources().getIdentifier(resIdStr, "style",
				context.getPackageName());
	}

	public static int getResourceId(Context context, String resIdStr) {
		return context.getResources().getIdentifier(resIdStr, "id",
				context.getPackageName());
	}

	public static synchronized Handler getUiHandler() {
		return mUiHandler;
	}

	/**
	 * On the main thread the runnable runs before this returns. Otherwise it is queued on the main
	 * handler and this returns at once.
	 */
	public static void runInMainThread(Runnable r) {
		if (isRunInMainThread()) {
			r.run();
		} else {
			post(r);
		}
	}

	public static void post(Runnable r) {
		getUiHandler().post(r);
	}

	public static void postDelayed(Runnable r, long delay) {
		getUiHandler().postDelayed(r, delay);
	}

	public static void removeCallbacks(Runnable r) {
		getUiHandler().removeCallbacks(r);
	}

	public static boolean isRunInMainThread() {
		// The main-thread test compares the current thread's id with 1.
		return 1 == Thread.currentThread().getId();
	}

	public static void showToastSafe(final String str) {
		runInMainThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String getSDKVer() {
		return "1.42.5";
	}

	public static boolean isValidityFileName(String fileName) {
		try {
			// The first character may not be whitespace or any of \ / : * ? " < > |, middle
			// characters may also be spaces, and the last may not be a dot either. So "a.txt"
			// matches while "a." and a single "a" do not, since at least two characters are
			// needed.
			String nameRegex = "[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$";
			return fileName.matches(nameRegex) ? true : false;
		} catch (Exception e) {
		}
		// Reached only when matching throws, for example on a null name, which is then reported as
		// valid.
		return true;
	}

	public static String initModuleUpParam() {
		try {
			AesFormatDataImpl fm = new AesFormatDataImpl();
			Map<String, Object> parmMap = new HashMap<String, Object>();
			// 模块更新,填充公共参数
			parmMap.put("version_code", 1);
			parmMap.put("version_name", "1.42.5");
			parmMap.put("check_sum", KeyUtil.getMD5("ad"));
			parmMap.put("unique_key", SDKInfo.UNIQUE_KEY);
			parmMap.put("patch_value", getJsonPatchValue(mContext));
			parmMap.put("auth_token_id", SDKInfo.AUTH_TOKEN_ID);
			// 执行公共参数的加密
			fm.encryptParams(parmMap, SDKInfo.AUTH_KEY, SDKInfo.AUTH_TOKEN_ID);
			// 组装参数
			return genParmsString(false, parmMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure while building or encrypting yields an empty string, not null.
		return "";
	}

	/**
	 * Joins entries as key=value separated by &. The order follows the HashMap's iteration, so it
	 * is not fixed. A Collection or array value repeats its key for each element, so {"id": [1,
	 * 2]} gives "id=1&id=2". With isEncode each value is URL-encoded as UTF-8; initModuleUpParam
	 * passes false.
	 */
	private static String genParmsString(boolean isEncode,
			Map<String, Object> parmMap) {
		StringBuffer parmBuff = new StringBuffer();
		if (parmMap != null) {
			try {
				Iterator<Map.Entry<String, Object>> it = parmMap.entrySet()
						.iterator();
				while (it.hasNext()) {
					Map.Entry<String, Object> v = it.next();
					String k = v.getKey();
					Object value = v.getValue();
					// 参数如果是集合,直接取出来遍历 ,如果 是数组,直接遍历,key跟着重复值
					if (value instanceof Collection) {
						value = ((Collection<?>) value).toArray();
					}
					// A null value throws here, and the outer catch then returns whatever was
					// built before it.
					if (value.getClass().isArray()) {
						Object[] objs = (Object[]) value;
						for (int i = 0; i < objs.length; i++) {
							String valabs = objs[i].toString();
							if (isEncode) {
								valabs = URLEncoder.encode(valabs, "utf-8");
							}
							parmBuff.append(k).append("=").append(valabs);
							if (i + 1 < objs.length) {
								parmBuff.append("&");
							}
						}
					} else {
						if (isEncode) {
							value = URLEncoder.encode(value.toString(), "utf-8");
						}
						parmBuff.append(k).append("=").append(value);
					}

					// The separator is added only when another entry follows, so the string never
					// ends with &.
					if (it.hasNext()) {
						parmBuff.append("&");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return parmBuff.toString();
	}

	public static String getPkgName() {
		String pkg = "";
		try {
			// Drops ".base" and everything after it, so "com.zendalia.ssp.base.utils.Utils" gives
			// "com.zendalia.ssp".
			pkg = Utils.class.getName().replaceAll("\\.base.+", "");
			return pkg;
		} catch (Exception e) {
			LogUtils.w("获取SDK包名出错");
			return pkg;
		}
	}

	public static int[] getScreenSize(Context context, boolean filterStatusBar) {
		try {
			context = (context != null) ? context : getContext();
			Display display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			// If filterStatusBar is false, or the device is in portrait, width and height come
			// back as the display reports them. Otherwise they are swapped, so a 1920x1080
			// landscape display yields {1080, 1920}.
			return (!filterStatusBar || isPortrait()) ? new int[] {
					display.getWidth(), display.getHeight() } : new int[] {
					display.getHeight(), display.getWidth() };
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, such as no context after a missing init, gives {0, 0}.
		return new int[] { 0, 0 };
	}

	public static int[] getScreenSize(boolean filterStatusBar) {
		return getScreenSize(null, filterStatusBar);
	}

	/** 屏幕是否是竖屏 */
	public static boolean isPortrait() {
		int orientation = getContext().getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return false;
		}
		// Only ORIENTATION_PORTRAIT returns true, so an undefined orientation counts as not
		// portrait.
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A click within 500 ms of the last accepted one returns true without moving
		// lastClickTime, so the window is measured from the accepted click. With an accepted click
		// at 1000, a call at 1300 returns true and one at 1600 returns false, storing 1600. A
		// difference of zero or less also counts as a new click.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static int dp2px(float dp) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// 加0.5是为了四舍五入
		return (int) (dp * scale + 0.5f);
	}

	/** 判断时间间隔 */
	public static boolean checkIntervalTime(String sp_key_reference,
			long LIMIT_TIME, long defaultValue) {
		// With defaultValue 0, a key never written makes the check pass immediately.
		long sp_value = getSp().getLong(sp_key_reference, defaultValue);
		long now = System.currentTimeMillis();
		return now - sp_value >= LIMIT_TIME;
	}

	/** 将输入流读取为字符串 */
	public static String parseInputString(BufferedInputStream bis)
			throws Exception {

		// A null stream returns null.
		String s = null;
		if (bis != null) {
			StringBuilder total = new StringBuilder();
			BufferedReader r = null;
			try {
				r = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
				String line;
				while ((line = r.readLine()) != null) {
					LogUtils.i(line);
					// readLine strips line breaks and lines are appended without a separator, so
					// multi-line bodies come back joined, and each line is logged.
					total.append(line);
				}
				s = new String(total);

			} finally {
				// Both the stream and the reader are closed even when reading throws.
				FileUtils.close(bis);
				FileUtils.close(r);
			}
		}
		return s;
	}

	public static BufferedInputStream decodeInputStream(InputStream inputstream,
			String canditEncoding) throws IOException {
		// The encoding name is compared without regard to case. An empty or unrecognized value
		// just wraps the stream in a buffer.
		if (TextUtils.isEmpty(canditEncoding)) {
			return new BufferedInputStream(inputstream);
		} else if (canditEncoding.toLowerCase().equals("gzip")) {
			return new BufferedInputStream(new GZIPInputStream(inputstream));
		} else if (canditEncoding.toLowerCase().equals("deflate")) {
			return new BufferedInputStream(new InflaterInputStream(inputstream));
		} else {
			return new BufferedInputStream(inputstream);
		}
	}

	public static String decodeResult(String responseString) {
		if (responseString == null || TextUtils.isEmpty(responseString)) {
			// Null or empty input returns null, a SecureClientException returns an empty string,
			// and other exceptions propagate.
			return null;
		}
		String result = "";
		AesFormatDataImpl d;
		try {
			d = new AesFormatDataImpl();
			result = d.decrypt(responseString, SDKInfo.AUTH_KEY,
					SDKInfo.AUTH_TOKEN_ID);
		} catch (SecureClientException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 组装设备信息(imei/meid, rom, 机型)为JSON字符串
	 */
	public static String getJsonPatchValue(Context context) {

		JSONObject json = new JSONObject();
		try {
			if (context != null) {
				String mMeid = getMEID(context.getApplicationContext());
				List<String> imeis = getAllImei(context.getApplicationContext());
				// The MEID comes first and each IMEI is appended after a comma, so MEID "M" with
				// IMEIs A and B gives "M,A,B". An empty MEID starts the list with the first IMEI.
				// The MEID and IMEIs are not checked against each other for duplicates.
				for (String imei : imeis) {
					if (TextUtils.isEmpty(mMeid)) {
						mMeid = imei;
					} else {
						mMeid = mMeid + "," + imei;
					}
				}
				json.put("imei", mMeid);
			}
			// rom and mobile_type are read through reflection on the hidden SystemProperties.get.
			// If anything throws, the JSON keeps only the keys already added, and with a null
			// context there is no "imei" key.
			Method get = Class.forName("android.os.SystemProperties")
					.getMethod("get", String.class);
			String rom = (String) get.invoke(null, "ro.build.rom.internal.id");
			String mobile_type = (String) get.invoke(null, "ro.product.model");
			json.put("rom", rom);
			json.put("mobile_type", mobile_type);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	@SuppressLint("NewApi")
	public static List<String> getAllImei(Context context) {
		List<String> imeis = new ArrayList<String>();
		try {
			// The primary slot comes from a global setting and defaults to 0. The other slot is
			// taken as 1 when the primary is 0, and as 0 otherwise.
			int primaryCardSlot = Settings.Global.getInt(
					context.getContentResolver(), "config.pre_primary_slot", 0);
			Class<?> telephonyClass = Class
					.forName("android.telephony.TelephonyManager");
			Constructor<?> ctor = telephonyClass.getConstructor(Context.class);
			Object telephonyManager = ctor.newInstance(context
					.getApplicationContext());
			Method isMultiSimEnabledMethod = telephonyClass
					.getDeclaredMethod("isMultiSimEnabled");
			Object isMultiSimEnabled = isMultiSimEnabledMethod
					.invoke(telephonyManager);
			Method getImeiMethod = telephonyClass.getDeclaredMethod(
					"getImei", int.class);
			Method getDefaultImeiMethod = telephonyClass.getDeclaredMethod("getImei");
			// With multiple SIMs the primary slot is read first, then the other slot, and empty or
			// duplicate values are skipped. Otherwise the single-argument getImei is used. Any
			// reflection or permission failure returns the list gathered so far, which may be
			// empty.
			if ((Boolean) isMultiSimEnabled) { // 双卡
				String imei = (String) getImeiMethod.invoke(telephonyManager,
						primaryCardSlot);
				if (!TextUtils.isEmpty(imei)) {
					imeis.add(imei);
				}
				String imei2 = (String) getImeiMethod.invoke(telephonyManager,
						primaryCardSlot == 0 ? 1 : 0);// 另一卡
				if (!TextUtils.isEmpty(imei2)) {
					if (!imeis.contains(imei2)) {
						imeis.add(imei2);
					}
				}

			} else {// 单卡
				String imei = (String) getDefaultImeiMethod
						.invoke(telephonyManager);
				if (!TextUtils.isEmpty(imei)) {
					if (!imeis.contains(imei)) {
						imeis.add(imei);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imeis;
	}

	@SuppressLint("NewApi")
	public static String getMEID(Context context) {
		String meid = null;
		try {
			int primaryCardSlot = Settings.Global.getInt(
					context.getContentResolver(), "config.pre_primary_slot", 0);
			Class<?> nbTelephonyClass = Class
					.forName("cn.dradaria.telframeadapter.common.NBTelephonyManager");
			Method getDefaultMethod = nbTelephonyClass.getDeclaredMethod(
					"getDefault", new Class<?>[] {});
			Object telephonyManager = getDefaultMethod.invoke(null);
			Method getMeid = nbTelephonyClass.getDeclaredMethod("getMeid",
					int.class);
			meid = (String) getMeid.invoke(telephonyManager, primaryCardSlot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the class or methods are missing or any call throws.
		return meid;
	}

	public static String getApkName(String apkUrl) {
		try {
			Pattern p = Pattern.compile("[\\w]+[\\.]("
					+ "apk" + ")");
			Matcher m = p.matcher(apkUrl);
			if (m.find()) {
				return m.group();
			}
		} catch (Exception e) {
		}
		return KeyUtil.getMD5(apkUrl) + ".apk";
	}

	/** 将View从其父容器中移除 */
	public static void removeSelf(View view) {
		LogUtils.i(" -----  removeSelf  -----");
		if (view != null) {
			try {
				ViewParent parent = view.getParent();
				// Only a ViewGroup parent can remove the view, and any exception from the removal
				// is swallowed.
				if (parent != null && parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(view);
				}
			} catch (Exception e) {
			}
		}
	}

}
