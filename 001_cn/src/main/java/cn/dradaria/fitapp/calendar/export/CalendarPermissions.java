/*
 * Reports whether the app holds the write-external-storage, read-external-storage and
 * read-calendar permissions, checking them in that order and stopping at the first one that is not
 * granted, then logs the result under the calendar_wear tag.
 */
package cn.dradaria.fitapp.calendar.export;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import cn.dradaria.fitapp.utils.LogUtils;

public class CalendarPermissions {
    private static final String[] calendarPermissions = new String[] {
            Manifest.permission.READ_CALENDAR};

    public static boolean hasCalendarPermissions(Context mContext) {
        String[] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR};

        // The flag is overwritten on each pass, so breaking at the first denial keeps it false; it
        // ends true only when all three checks pass.
        boolean hasAllPermission = true;
        for (int i = 0; i < permissions.length; i++) {
            hasAllPermission = (ContextCompat.checkSelfPermission(mContext, permissions[i])
                    == PackageManager.PERMISSION_GRANTED);
            if (!hasAllPermission) {
                break;
            }
        }
        LogUtils.debug("calendar_wear", "hasAllPermission = " + hasAllPermission);
        return hasAllPermission;
    }
}
