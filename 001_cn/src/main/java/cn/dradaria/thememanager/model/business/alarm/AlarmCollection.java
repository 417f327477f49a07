/*
 * Loads alarm rows and hands the results to listeners. queryAlarms wraps
 * LocalDatabaseManager.queryAlarms in a callback that posts either the result object or a
 * ResultCode to the default EventBus, under the caller's tag, so only subscribers for that tag
 * receive it. As a CursorLoadable, loadFromCursor turns each cursor row into an AlarmBean, and the
 * resulting list is read with getAlarmList.
 */
package cn.dradaria.thememanager.model.business.alarm;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.data.CursorLoadable;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class AlarmCollection implements CursorLoadable {

    private List<AlarmBean> alarmList;

    public static void queryAlarms(String tag) {
        // Passes a null selection through to the database query.
        queryAlarms(null, tag);
    }

    public static void queryAlarms(String selection, final String tag) {
        ThemeLog.debug("AlarmCollection", "queryAlarmList selection: " + selection + ", tag: " + tag);
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onError(ResultCode code, String errInfo) {
                // A null code is replaced so subscribers always get a ResultCode and getValue
                // below cannot hit null.
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("AlarmCollection", "queryContactList onError:" + code.getValue());
                EventBus.getDefault().post(code, tag);
            }

            @Override
            public void onSuccess(Object object) {
                // A null result posts nothing, so subscribers on this tag get no event at all.
                if (object != null) {
                    ThemeLog.debug("AlarmCollection", "queryContactList onSuccess");
                    EventBus.getDefault().post(object, tag);
                } else {
                    ThemeLog.debug("AlarmCollection", "queryContactList onSuccess, but object is null");
                }
            }
        };

        LocalDatabaseManager.getInstance().queryAlarms(selection, resultCallback);
    }

    public List<AlarmBean> getAlarmList() {
        return alarmList;
    }

    @Override
    public void loadFromCursor(Cursor cursor) {
        // Each load replaces the list; a null cursor leaves an empty list, not null, so
        // getAlarmList is null only before the first load.
        alarmList = new ArrayList<>();
        if (cursor != null) {
            try {
                // An empty cursor skips the loop and leaves the list empty.
                if (cursor.moveToFirst()) {
                    do {
                        AlarmBean alarmBean = new AlarmBean();
                        // holidayalarm 为 0 时视为节假日闹钟
                        boolean holidayAlarm = cursor.getInt(cursor.getColumnIndex("holidayalarm")) == 0 ? true : false;
                        // Read first so a null alert can fall back to the default alarm ringtone
                        // below.
                        String alert = cursor.getString(cursor.getColumnIndex("alert"));
                        // Example row: daysofweek 3, holidayalarm 0, enabled 1, alert null gives
                        // Monday and Tuesday bits with workDaysOnly true, holidayAlarm true,
                        // enabled true, and the default alarm URI; any enabled value other than 1
                        // gives false.
                        alarmBean.setId(cursor.getInt(cursor.getColumnIndex("_id")))
                                .setHour(cursor.getInt(cursor.getColumnIndex("hour")))
                                .setMinutes(cursor.getInt(cursor.getColumnIndex("minutes")))
                                .setDaysOfWeek(new DaysOfWeek(cursor.getInt(cursor.getColumnIndex("daysofweek")), holidayAlarm))
                                .setAlarmTime(cursor.getInt(cursor.getColumnIndex("alarmtime")))
                                .setEnabled(cursor.getInt(cursor.getColumnIndex("enabled")) == 1 ? true : false)
                                .setHolidayAlarm(holidayAlarm)
                                .setMessage(cursor.getString(cursor.getColumnIndex("message")))
                                .setAlert(alert != null ?
                                        Uri.parse(alert) :
                                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                        alarmList.add(alarmBean);
                    } while (cursor.moveToNext());
                }
            } finally {
                // The cursor is closed even if a read throws, so this method owns the cursor and
                // callers must not use it afterwards.
                cursor.close();
            }
        }
    }
}
