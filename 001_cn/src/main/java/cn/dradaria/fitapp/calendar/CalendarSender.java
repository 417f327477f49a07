/*
 * Sends calendar.xml to the connected device through SyncManager and records send outcomes in
 * CalendarPrefs.
 */
package cn.dradaria.fitapp.calendar;

import android.content.Context;
import android.util.Log;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.sync.SyncManager;
import cn.dradaria.fitapp.utils.LogUtils;

public class CalendarSender {

    /**
     * Success sets the refreshed flag and clears the data-changed flag. Failure clears the
     * refreshed flag, which stops syncIfBluetoothLinked from starting the send-only service.
     */
    public static void onSendResult(boolean success) {
        if (success) {
            CalendarPrefs.setRefreshed(FitAppApplication.getInstance(), true);
            CalendarPrefs.setDataChanged(FitAppApplication.getInstance(), false);
        } else {
            CalendarPrefs.setRefreshed(FitAppApplication.getInstance(), false);
            LogUtils.error("Utils_SendDataByBlueTooth", "send calendar file fail");
        }
    }

    /**
     * Sends whatever calendar.xml currently holds, without re-exporting or comparing with
     * last_calendar.xml. It sends only when SyncManager reports a connection. The flags read here
     * are only logged, and the result is false on every path.
     */
    public static boolean sendCalendarIfConnected(Context context) {
        boolean lastSendResultFlag = CalendarPrefs.isRefreshed(context);
        boolean dataChangeFlag = true;
        Log.e("calendar_wear", "dataChangeFlag = " + dataChangeFlag);
        Log.e("calendar_wear", "lastSendResultFlag = " + lastSendResultFlag);

        boolean isConnected = SyncManager.getInstance().isConnected();
        Log.e("calendar_wear", "isConnected = " + isConnected);

        if (isConnected) {
            SyncManager.getInstance().sendBin(CalendarFileUtils.calendarFilePath, "calendar.xml");
        }
        return false;
    }

}
