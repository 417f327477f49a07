/*
 * Drives a theme trial through preferences, alarms and notifications. startTrial stores the entry
 * through TrialAlarmManager.scheduleTrialEnd and shows notification 1. applyTrialTheme,
 * permitUseTrialTheme, startTrialWithCallback and stopLastTrial report a trial status to
 * LocalFileManager, cancel that notification, and clear the alarm and stored data. Whether a trial
 * is running is judged only from the trialData preference parsed back into a ResourceEntry.
 */
package cn.dradaria.thememanager.model.business.payment;

import cn.dradaria.theme.apply.ThemeTrialInfo;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.data.ResInfoBean;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ResourceEntry;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDetailIntentData;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.NotificationHelper;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemePreferences;

public class TrialManager {
    /**
     * 获取试用信息
     * 
     * @param restype 资源类型
     * @param isEnable 是否可处理试用逻辑
     */
    public static ThemeTrialInfo createTrialInfo(int restype, boolean isEnable) {
        // The enable flag is stored as 1 or 0, and the name is always left null.
        ThemeTrialInfo trialInfo = new ThemeTrialInfo();
        trialInfo.setResType(restype);
        trialInfo.setTrialEnable(isEnable ? 1 : 0);
        trialInfo.setResName(null);
        return trialInfo;
    }

    /**
     * 将是否显示试用结束状态置为true
     */
    public static void markTrialEndShown() {
        ThemePreferences.getInstance().putBoolean("isShowTrialEnd", true);
    }

    /**
     * 试用结束允许使用当前试用主题
     */
    public static void permitUseTrialTheme(int resType) {
        ThemeLog.debug("TrialManager", "permitUseTrialTheme");
        applyTrialTheme(-1, resType, null);
    }

    /**
     * 通知试用状态并取消试用闹钟
     */
    public static void applyTrialTheme(final int resId, final int resType, final String resName) {
        // Reports status code 14 with a false flag, then removes notification 1 and the alarm
        // together with the stored trial data.
        LocalFileManager.getInstance().notifyTrialStatusWithPayment(14, resType, false, null);
        NotificationHelper.getInstance().cancelNotificationById(1);
        TrialAlarmManager.getInstance().cancelTrialAlarm();
    }

    /**
     * 开始试用操作
     */
    public static void startTrial(ThemeDetailIntentData info, int time) {
        ThemeLog.debug("TrialManager", "time: " + time);
        // Marks the detail data as a trial before copying its fields; the resource type is always
        // THEME, whatever info holds.
        info.setSrcType(3);
        info.setTrialAction(0);// 试用
        int resId = info.getThemeId();
        int resType = ThemeDataTypes.ResourceType.THEME.getType();
        String resName = info.getThemeName();

        ResInfoBean resInfoBean = info.getResInfo();
        ResSetInfoBean resSetInfoBean = info.getResSetInfo();
        ResWhereBean resWhereBean = info.getResWhere();
        ResourceEntry resourceEntry = new ResourceEntry(resId, resType, resName);
        resourceEntry.setResInfo(resInfoBean);
        resourceEntry.setResSetInfo(resSetInfoBean);
        resourceEntry.setResWhere(resWhereBean);
        // Saving the entry inside scheduleTrialEnd is what later lets getTrialData, isOnTrial and
        // the alarm receiver see this trial.
        TrialAlarmManager.getInstance().scheduleTrialEnd(resourceEntry, time);
        NotificationHelper.getInstance()
                .showTrialNotification(1, info);
    }

    public static void startTrialWithCallback(ResourceEntry resourceEntry, LocalFileManager.ApplyListener listener) {
        applyTrialInfo(resourceEntry, true, listener);
    }

    private static void applyTrialInfo(ResourceEntry resourceEntry, boolean isTrial,
            LocalFileManager.ApplyListener listener) {
        if (null == resourceEntry) {
            return;
        }
        ThemeTrialInfo trialInfo = TrialManager.createTrialInfo(resourceEntry.getResType(), isTrial);
        // Only a trial start passes the caller's listener; stopping sends the same code with no
        // listener, and both paths then clear notification 1, the alarm and the stored data.
        if (isTrial) {
            LocalFileManager.getInstance().notifyTrialStatus(14, trialInfo, listener);
        } else {
            LocalFileManager.getInstance().notifyTrialStatus(14, trialInfo, null);
        }
        NotificationHelper.getInstance().cancelNotificationById(1);
        TrialAlarmManager.getInstance().cancelTrialAlarm();
    }

    /**
     * 获取当前正在试用的主题resId
     */
    public static int getCurrentTrialResId() {
        // Falls back to -1 whenever getTrialData returns null.
        ResourceEntry trialResData = getTrialData();
        if (null != trialResData) {
            return trialResData.getResId();
        }
        return -1;
    }

    public static void stopLastTrial() {
        ResourceEntry trialResData = getTrialData();
        // Does nothing unless a trial entry is stored; otherwise it reports the trial with the
        // enable flag 0 and clears its state.
        if (null != trialResData) {
            ThemeLog.debug("TrialManager", "last time is on trial, stop it");
            applyTrialInfo(trialResData, false, null);
        }
    }

    /**
     * 获取当前缓存的试用数据
     */
    public static ResourceEntry getTrialData() {
        // The value is null when nothing was saved or after cancelTrialAlarm removed it, and
        // ParseUtil.parseTrialRecord receives it as is.
        String jsonStr = ThemePreferences.getInstance().getString("trialData", null);
        ResourceEntry trialResData = ParseUtil.parseTrialRecord(jsonStr);
        return trialResData;
    }

    public static boolean isOnTrial() {
        int currentTrialResId = getCurrentTrialResId();
        // Requires a positive resId, so a stored entry with id 0 does not count as a trial.
        return (currentTrialResId > 0);
    }
}
