package cn.dradaria.fitapp.calendar;

import android.content.Context;
import android.util.Log;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.sync.SyncManager2;
import cn.dradaria.fitapp.utils.LogUtils2;

public class CalendarSender {

    public static void onSendResult(boolean success) {
        if (success) {
            CalendarPrefs.setRefreshed(FitAppApplication.getInstance(), true);
            CalendarPrefs.setDataChanged(FitAppApplication.getInstance(), false);
        } else {
            CalendarPrefs.setRefreshed(FitAppApplication.getInstance(), false);
            LogUtils2.error("Utils_SendDataByBlueTooth", "send calendar file fail");
        }
    }

    public static boolean sendCalendarIfConnected(Context context) {
        boolean lastSendResultFlag = CalendarPrefs.isRefreshed(context);
        boolean dataChangeFlag = true;
        Log.e("calendar_wear", "dataChangeFlag = " + dataChangeFlag);
        Log.e("calendar_wear", "lastSendResultFlag = " + lastSendResultFlag);

        boolean isConnected = SyncManager2.getInstance().isConnected();
        Log.e("calendar_wear", "isConnected = " + isConnected);

        if (isConnected) {
            SyncManager2.getInstance().sendBin(CalendarFileUtils.calendarFilePath, "calendar.xml");
        }
        return false;
    }

}
