package cn.dradaria.fitapp.update.util;

import android.content.Context;

import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * File and setting helpers of the firmware check.
 */
public class CommonUtil {

    private static final String TAG = "CommonUtil";
    /** Where the download descriptor is kept (the path VdmcUtil clears). */
    public static final String FILES_DIR = "/data/data/cn.dradaria.systemupdate/files/";

    public static String readPara(Context context, String itemName) {
        return VdmcUtil.readPara(context, itemName);
    }

    public static boolean writeValueToFile(String dir, String fileName, String value) {
        File folder = new File(dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(value.getBytes());
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "writeValueToFile " + e.getMessage());
            return false;
        }
    }

    /**
     * Renames a file of FILES_DIR; the target is replaced.
     */
    public static boolean renameFile(String from, String to) {
        File target = new File(FILES_DIR, to);
        target.delete();
        return new File(FILES_DIR, from).renameTo(target);
    }

    /**
     * 512 -> "512B", 1536 -> "1.50KB", 10485760 -> "10.00MB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
    }
}
