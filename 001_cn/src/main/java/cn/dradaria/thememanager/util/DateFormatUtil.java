/*
 * Formats epoch milliseconds with a given pattern, building a new SimpleDateFormat per call.
 */
package cn.dradaria.thememanager.util;

import java.text.SimpleDateFormat;

public class DateFormatUtil {

    public static String formatDate(long timeMillis, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(timeMillis);
    }

}
