/*
 * Schedules and cancels the alarm that ends a theme trial, and keeps the trial's details in
 * preferences until then. scheduleTrialEnd stores the entry as JSON under trialData and sets an
 * exact alarm, scheduleCheck re-arms a one-minute check, and cancelTrialAlarm clears the stored
 * data and the alarm. All three use an equal PendingIntent aimed at TrialAlarmReceiver, so a newer
 * schedule replaces the older alarm instead of adding a second one.
 */
package cn.dradaria.thememanager.model.business.payment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.ResInfoBean;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ResourceEntry;
import cn.dradaria.thememanager.model.data.SearchInfo;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialAlarmManager {
    private static TrialAlarmManager instance;
    private AlarmManager alarmManager;

    private TrialAlarmManager() {
        alarmManager = (AlarmManager) ThemeApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The unlocked check skips the lock once the instance exists; the check inside the lock stops
     * two threads that both saw null from each creating one.
     */
    public static TrialAlarmManager getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (TrialAlarmManager.class) {
            if (null == instance) {
                instance = new TrialAlarmManager();
            }
        }
        return instance;
    }

    /**
     * 缓存试用的主题信息
     */
    private static void saveTrialData(ResourceEntry trialResData) {
        // A null entry writes nothing, so any earlier trialData stays in place.
        if (null == trialResData) {
            return;
        }
        // This JSON is read back through ParseUtil.parseTrialRecord in TrialManager.getTrialData;
        // resInfo, resSetInfo and resWhere are added only when present.
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("mResId", trialResData.getResId());
            obj.put("resType", trialResData.getResType());
            obj.put("resName", trialResData.getThemeName());
            ThemeLog.debug("TrialAlarmManager", "saveTrialData1 " + obj.toString());
            ResInfoBean resInfoBean = trialResData.getResInfo();
            if (resInfoBean != null) {
                JSONObject resInfoBeanJson = new JSONObject();
                resInfoBeanJson.put("mResId", resInfoBean.getResId());
                resInfoBeanJson.put("resType", resInfoBean.getResType());
                resInfoBeanJson.put("resName", resInfoBean.getResName());
                resInfoBeanJson.put("resVersionId", resInfoBean.getResVersionId());
                JSONObject search = new JSONObject();
                SearchInfo searchInfoBean = resInfoBean.getSearchInfoBean();
                if (searchInfoBean != null) {
                    search.put("searchId", searchInfoBean.getSearchId());
                    search.put("searchKey", searchInfoBean.getSearchKey());
                    search.put("searchSrc", searchInfoBean.getSearchSrc());
                    resInfoBeanJson.put("resSearchInfo", search);
                }
                obj.put("resInfo", resInfoBeanJson);
                ThemeLog.debug("TrialAlarmManager", "saveTrialData2 " + obj.toString());
            }
            ResSetInfoBean resSetInfoBean = trialResData.getResSetInfo();
            if (resSetInfoBean != null) {
                JSONObject resSetInfoBeanJson = new JSONObject();
                resSetInfoBeanJson.put("resSetId", resSetInfoBean.getResSetId());
                resSetInfoBeanJson.put("resSetName", resSetInfoBean.getResSetName());
                resSetInfoBeanJson.put("resSetCategory", resSetInfoBean.getResSetCategory());
                resSetInfoBeanJson.put("resSetType", resSetInfoBean.getResSetType());
                resSetInfoBeanJson.put("resSetWhere", resSetInfoBean.getResSetWhere());
                obj.put("resSetInfo", resSetInfoBeanJson);
                ThemeLog.debug("TrialAlarmManager", "saveTrialData3 " + obj.toString());
            }
            ResWhereBean resWhereBean = trialResData.getResWhere();
            if (resWhereBean != null) {
                JSONObject resWhereJson = new JSONObject();
                resWhereJson.put("resWhere", resWhereBean.getResWhere());
                resWhereJson.put("position", resWhereBean.getPosition());
                obj.put("resWhere", resWhereJson);
                ThemeLog.debug("TrialAlarmManager", "saveTrialData4 " + obj.toString());
            }

            ThemeLog.debug("TrialAlarmManager", "saveTrialData " + obj.toString());
            // Reached only when every put succeeded; on JSONException the previous trialData is
            // kept.
            ThemePreferences.getInstance().putString("trialData", obj.toString());
        } catch (JSONException e) {
            ThemeLog.warnAlways("TrialAlarmManager", "saveTrialData JSONException: e = " + e.getMessage());
        }
    }

    private PendingIntent createTrialAlarmIntent() {
        Intent intent = new Intent("cn.dradaria.thememanager.trial.RECEIVE_ALARM");
        intent.setClass(ThemeApplication.getApplication(), TrialAlarmReceiver.class);
        // The fixed action, target class and request code 1 make every call match the same
        // PendingIntent, which is what lets cancel find an alarm set earlier.
        return PendingIntent.getBroadcast(ThemeApplication.getApplication(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Also drops isShowTrialEnd, which TrialManager.markTrialEndShown sets when the alarm fires.
     */
    private static void clearTrialData() {
        ThemePreferences.getInstance().remove("trialData");
        ThemePreferences.getInstance().remove("isShowTrialEnd");
    }

    /**
     * 试用结束闹钟
     * 
     * @param trialData 试用主题信息
     * @param time 试用时间（单位：秒）
     */
    public void scheduleTrialEnd(ResourceEntry trialData, int time) {
        // time is in seconds and 0 means the five-minute default: 30 gives 30 * 1000 = 30000 ms,
        // while 0 gives 300000 ms.
        long finalTime = 0;
        if (0 == time) {
            finalTime = 5 * 60 * 1000; // default 5 minutes
        } else {
            finalTime = time * 1000L;
        }
        ThemeLog.debug("TrialAlarmManager", "time = " + finalTime);
        saveTrialData(trialData);
        // ELAPSED_REALTIME counts time since boot, sleep included, but does not wake the device,
        // so on a sleeping device the alarm is delivered at the next wake-up.
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + finalTime,
                createTrialAlarmIntent());
    }

    /**
     * 定时查询试用是否结束
     */
    public void scheduleCheck() {
        // An inexact one-minute alarm on the same PendingIntent, so it replaces any pending
        // trial-end alarm and makes TrialAlarmReceiver run again.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 1000,
                createTrialAlarmIntent());
    }

    /**
     * 取消试用
     */
    public void cancelTrialAlarm() {
        clearTrialData();
        alarmManager.cancel(createTrialAlarmIntent());
    }
}
