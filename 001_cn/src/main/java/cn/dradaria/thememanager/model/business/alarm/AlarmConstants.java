/*
 * Holds the content URI of the clock provider's alarm table.
 */
package cn.dradaria.thememanager.model.business.alarm;

import android.net.Uri;

public class AlarmConstants {
    public static final Uri ALARM_URI = Uri.parse("content://cn.dradaria.deskclock/alarm");
}
