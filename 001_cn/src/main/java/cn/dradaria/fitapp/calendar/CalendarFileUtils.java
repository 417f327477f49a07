/*
 * Keeps two copies of the exported calendar in external storage. calendar.xml holds the newest
 * export, and last_calendar.xml holds the copy last sent successfully. Callers export first, then
 * use isCalendarFileSame to decide whether anything changed. They call copyCalendarToLast only
 * after a send reports success, so the next comparison is against what was already delivered.
 * deleteCalendarFiles removes both copies.
 */
package cn.dradaria.fitapp.calendar;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import cn.dradaria.fitapp.calendar.export.CalendarXmlExporter;

public class CalendarFileUtils {
    /**
     * Both paths are fixed once, when the class loads, from the external storage root at that
     * moment.
     */
    public static final String lastCalendarFilePath = Environment.getExternalStorageDirectory() + "/last_calendar.xml";
    public static final String calendarFilePath = Environment.getExternalStorageDirectory() + "/calendar.xml";

    /**
     * 将日历导出到 calendar.xml 文件中
     */
    public static int getCalendarFileSize() {
        // Writes a fresh export to calendarFilePath and returns the exporter's int result
        // unchanged.
        return CalendarXmlExporter.exportToFile(calendarFilePath);
    }

    public static void deleteCalendarFiles(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Deleting needs write access to external storage. Without it the method quietly does
            // nothing instead of throwing.
            boolean hasStoragePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (hasStoragePermission) {
                File lastFile = new File(lastCalendarFilePath);
                if (lastFile.exists()) {
                    lastFile.delete();
                }
                File calendarFile = new File(calendarFilePath);
                if (calendarFile.exists()) {
                    calendarFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when both files exist and match byte for byte. A missing last_calendar.xml
     * means nothing has been sent yet, so the export counts as new. Lengths come from available()
     * on freshly opened streams. Unequal lengths, for example 1200 and 1204, return false before
     * any bytes are read.
     */
    public static boolean isCalendarFileSame() {
        File lastFile = new File(lastCalendarFilePath);
        File calendarFile = new File(calendarFilePath);
        if (!lastFile.exists()) {
            // 说明是第一次
            return false;
        }
        if (!calendarFile.exists()) {
            // calendar.xml 文件不存在
            return false;
        }
        FileInputStream in_last = null;
        FileInputStream in_calendar = null;
        try {
            in_last = new FileInputStream(lastCalendarFilePath);
            in_calendar = new FileInputStream(calendarFilePath);
            int last_length = in_last.available();
            int now_length = in_calendar.available();
            if (last_length != now_length) {
                // 大小不一样
                return false;
            }
            byte[] last_info = new byte[last_length];
            byte[] cur_info = new byte[now_length];
            in_last.read(last_info);
            in_calendar.read(cur_info);
            for (int i = 0; i < last_length; i++) {
                if (last_info[i] != cur_info[i]) {
                    // 内容不一样
                    return false;
                }
            }
            // 完全相同
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in_last != null) {
                    in_last.close();
                }
                if (in_calendar != null) {
                    in_calendar.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites last_calendar.xml with calendar.xml. If calendar.xml cannot be opened, the
     * exception is logged before the output stream is created, so the old copy stays untouched.
     */
    public static void copyCalendarToLast() {
        FileInputStream in = null;
        FileOutputStream os = null;
        try {
            in = new FileInputStream(calendarFilePath);
            os = new FileOutputStream(lastCalendarFilePath);
            byte[] buffer = new byte[8192];
            int len = 0;
            // read returns -1 at end of stream. Each pass writes only the len bytes actually
            // filled, so a final partial chunk is not padded.
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
