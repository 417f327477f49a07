/*
 * Polls the hot-fix endpoint for a newer dex and keeps the answer in the shared preferences
 * returned by Utils.getSp(). process() first calls needUpdate(), which reads an on/off switch plus
 * the last request time and interval from those preferences, and stops unless both allow a
 * request. createNetTask() supplies a DexUpdateTask for the request. A reply with error_code "0"
 * writes the new interval, the update flag, the download details and the request time back to the
 * same preferences, so the next process() call is throttled by what that reply set. Other outcomes
 * are only logged.
 */
package com.zendalia.ssp.base.hotfix.updata;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zendalia.ssp.base.core.frame.net.AbsNetProcessor;
import com.zendalia.ssp.base.core.frame.net.AbsNetTask;
import com.zendalia.ssp.base.core.frame.net.http.HttpResult;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import org.json.JSONObject;

public class DexUpdateProcessor extends AbsNetProcessor {

    /**
     * Preference keys: the interval is stored in milliseconds, and the load time is the wall-clock
     * moment the last successful reply was handled.
     */
    private static final String DEX_LOAD_INTERVAL = "dex_load_interval";
    private static final String DEX_LOAD_TIME = "dex_load_time";
    public static final String DEX_MD5 = "dex_md5";
    public static final String DEX_NEED_UPDATE = "dex_need_update";
    public static final String DEX_URL = "dex_url";
    public static final String SDK_VER = "sdk_version";
    public static final String CSDK_VER = "csdk";
    public static final String DEX_VER = "dex_vr";

    /**
     * Obtained once in the constructor. Both needUpdate() and onDataReceived() use this same
     * preference file, which is how the throttle carries over between calls.
     */
    private SharedPreferences mPreferences = null;

    public DexUpdateProcessor() {
        super();
        mPreferences = Utils.getSp();
    }

    /**
     * Returns true only when "dex_update_switch" is on (it defaults to on) and the interval has
     * passed since the last stored load time. Both longs default to 0, so the first run always
     * passes. For example, an interval of 3600000 with a load time 10 minutes ago gives 600000 <
     * 3600000, so the request is skipped.
     */
    private boolean needUpdate() {
        String errMsg = null;
        boolean dexSwitch = mPreferences.getBoolean("dex_update_switch", true);
        if (!dexSwitch) {
            errMsg = "自升级开关 关闭";
        } else {
            long dexLoadTime = mPreferences.getLong(DEX_LOAD_TIME, 0);
            long dexRequestInterval = mPreferences.getLong(DEX_LOAD_INTERVAL, 0);
            if (System.currentTimeMillis() - dexLoadTime < dexRequestInterval) {
                errMsg = "自升级接口请求间隔时间未达到 ： " + dexRequestInterval;
            } else {
                return true;
            }
        }
        LogUtils.d(errMsg);
        return false;
    }

    @Override
    protected AbsNetTask createNetTask() {
        return new DexUpdateTask();
    }

    @Override
    public void onDataReceived(HttpResult result) throws Exception {

        String resultStr = result.getString();
        if (TextUtils.isEmpty(resultStr)) {
            LogUtils.w("json is null");
            return;
        }
        // Parsing and the getString/getLong/getInt calls below throw if the body is not JSON or a
        // key is missing. The exception leaves this method and nothing is committed.
        JSONObject json = new JSONObject(resultStr);

        String errCode = json.getString("error_code");
        if ("0".equals(errCode)) {


            SharedPreferences.Editor ed = mPreferences.edit();

            // 请求自升级间隔
            long intervalTemp = json.getLong("request_interval");
            // The server sends seconds, so a request_interval of 3600 is stored as 3600000 ms,
            // which matches the currentTimeMillis arithmetic in needUpdate().
            ed.putLong(DEX_LOAD_INTERVAL, intervalTemp * 1000);//秒转换为毫秒

            // 需要自升级
            if (json.getInt("need_update") == 1) {
                ed.putBoolean(DEX_NEED_UPDATE, true);
                // 下载地址
                ed.putString(DEX_URL, json.getString("url"));
                // md5
                ed.putString(DEX_MD5, json.getString("md5"));
                ed.putString(DEX_VER, json.getString("svr"));
            } else {
                // When no update is needed, only the flag is cleared. The url, md5 and svr values
                // from an earlier reply stay in the preferences.
                ed.putBoolean(DEX_NEED_UPDATE, false);
            }

            // 记录请求完成时间
            ed.putLong(DEX_LOAD_TIME, System.currentTimeMillis());
            // commit() writes synchronously, so the values are persisted before this method
            // returns.
            ed.commit();
            LogUtils.i("qingqiu complete ");
        } else {
            LogUtils.w("返回数据出现错误");
            LogUtils.w("error_code : " + errCode);
        }

    }

    @Override
    public void onErrorReceived(String errMsg, int eroCode) {
        LogUtils.e("----- onErrorReceived -----");
        LogUtils.e("----- eroCode : " + eroCode);
        LogUtils.e("----- eroMsg : " + errMsg);
    }

    @Override
    public void onNetworkError() {
        LogUtils.e("----- onNetworkError -----");
    }

    @Override
    public void process() {
        // Gate the network request on the preference-based throttle. super.process() is reached
        // only when needUpdate() returns true.
        if (!needUpdate()) {
            LogUtils.d("不符合更新dex接口条件，中断请求");
            return;
        }
        super.process();
    }

}
