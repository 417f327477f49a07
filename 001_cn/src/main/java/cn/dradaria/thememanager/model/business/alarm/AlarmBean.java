/*
 * Holds one alarm row. AlarmCollection.loadFromCursor creates instances and fills them through
 * setters that each return this, so the whole row is set in one chained expression. The getters
 * read the values back. The DaysOfWeek field stores the repeat days as a bit mask.
 */
package cn.dradaria.thememanager.model.business.alarm;

import android.net.Uri;

import java.io.Serializable;

public class AlarmBean implements Serializable {

    private int mId;
    private int mHour;
    private int mMinutes;
    /**
     * Repeat days as a mask, bit 0 = Monday; its workDaysOnly flag comes from the same column as
     * mHolidayAlarm.
     */
    private DaysOfWeek mDaysOfWeek;
    private int mAlarmTime;
    /**
     * AlarmCollection sets this true only when the enabled column is exactly 1.
     */
    private boolean mEnabled;
    private String mMessage;
    /**
     * AlarmCollection falls back to the default alarm ringtone URI when the alert column is null.
     */
    private Uri mAlert;
    /**
     * AlarmCollection derives this from the same holidayalarm column that sets the workDaysOnly
     * flag in mDaysOfWeek.
     */
    private boolean mHolidayAlarm;

    public int getAlarmTime() {
        return mAlarmTime;
    }

    public Uri getAlert() {
        return mAlert;
    }

    public DaysOfWeek getDaysOfWeek() {
        return mDaysOfWeek;
    }

    public int getHour() {
        return mHour;
    }

    public int getId() {
        return mId;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getMinutes() {
        return mMinutes;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isHolidayAlarm() {
        return mHolidayAlarm;
    }

    /**
     * Like every setter here, returns this so calls can be chained.
     */
    public AlarmBean setAlarmTime(int mAlarmTime) {
        this.mAlarmTime = mAlarmTime;
        return this;
    }

    public AlarmBean setAlert(Uri mAlert) {
        this.mAlert = mAlert;
        return this;
    }

    public AlarmBean setDaysOfWeek(DaysOfWeek mDaysOfWeek) {
        this.mDaysOfWeek = mDaysOfWeek;
        return this;
    }

    public AlarmBean setEnabled(boolean mEnabled) {
        this.mEnabled = mEnabled;
        return this;
    }

    public AlarmBean setHolidayAlarm(boolean mHolidayAlarm) {
        this.mHolidayAlarm = mHolidayAlarm;
        return this;
    }

    public AlarmBean setHour(int mHour) {
        this.mHour = mHour;
        return this;
    }

    public AlarmBean setId(int mId) {
        this.mId = mId;
        return this;
    }

    public AlarmBean setMessage(String mMessage) {
        this.mMessage = mMessage;
        return this;
    }

    public AlarmBean setMinutes(int mMinutes) {
        this.mMinutes = mMinutes;
        return this;
    }

    /**
     * Days are printed as the raw bit mask, e.g. Monday and Wednesday give 1 + 4 = 5.
     */
    @Override
    public String toString() {
        return "AlarmBean{" +
                "mId=" + mId +
                ", mHour=" + mHour +
                ", mMinutes=" + mMinutes +
                ", mDaysOfWeek=" + mDaysOfWeek.getDaysOfWeekBits() +
                ", mAlarmTime=" + mAlarmTime +
                ", mEnabled=" + mEnabled +
                ", mMessage='" + mMessage + '\'' +
                ", mAlert=" + mAlert.toString() +
                ", mHolidayAlarm=" + mHolidayAlarm +
                '}';
    }
}
