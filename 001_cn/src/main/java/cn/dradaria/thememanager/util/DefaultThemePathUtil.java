/*
 * Finds the directories that hold the built-in default themes. A system property with
 * ':'-separated entries is parsed, sorted and turned into paths under the system theme folder.
 * When that yields nothing, devices whose product name contains NX531J are matched by RAM and
 * storage size to pick one folder; every other device gets an empty list. Hidden platform classes
 * are reached through reflection, and the RAM and storage strings are cached in static fields
 * after a successful read. getPathListForType uses this list only as a fallback for type 1 when
 * storage reports no themes.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.text.format.Formatter;

import cn.dradaria.thememanager.model.business.localfile.StorageUtil;
import cn.dradaria.thememanager.model.data.DefaultThemePath;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DefaultThemePathUtil {

    /**
     * Formatted RAM size, cached after the first successful reflection read; null means it has not
     * been read yet.
     */
    private static String ramInfo;
    /**
     * Storage size rounded up to a power of two, such as "64.0 GB", cached once computed; null
     * means it has not been computed or storage was not mounted.
     */
    private static String romInfo;

    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection with an empty
     * default, so an unset key gives an empty string and any reflection failure gives null.
     */
    private static String getSystemProperty(String property) {
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("get", String.class, String.class);
            return (String) method.invoke(null, property, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static List<String> parseThemePathList() {
        String pathListStr = getSystemProperty("persist.sys.nubia.theme_config");
        ThemeLog.info("DefaultThemePathUtil", "parsePathList "
                + " pathListStr " + pathListStr);
        if (TextUtils.isEmpty(pathListStr)) {
            return null;
        }
        // Each ':'-separated entry is trimmed and passed to DefaultThemePath.parsePathData; blank
        // entries and those it rejects are skipped.
        String[] paths = pathListStr.split(":");
        if (paths == null || paths.length <= 0) {
            return null;
        }
        List<DefaultThemePath> pathLinkedList = new ArrayList<>();
        for (int i = 0; i < paths.length; i++) {
            String tempPath = paths[i].trim();
            ThemeLog.debug("DefaultThemePathUtil",
                    "parsePathList " + " tempPath[" + i + "] : " + tempPath);
            if (!TextUtils.isEmpty(tempPath)) {
                DefaultThemePath defaultPath = DefaultThemePath
                        .parsePathData(tempPath);
                if (defaultPath != null) {
                    pathLinkedList.add(defaultPath);
                }
            }
        }
        if (pathLinkedList == null || pathLinkedList.size() <= 0) {
            return null;
        }
        // The order comes from DefaultThemePath's compareTo, which decides which default path
        // comes first.
        Collections.sort(pathLinkedList);
        List<String> fullPathList = new ArrayList<>();
        for (int i = 0; i < pathLinkedList.size(); i++) {
            // Only the parsed sub-path is kept, so a sub-path "x" becomes
            // /system/media/theme/thememanager/x.
            String fullPath = "/system/media/theme/thememanager" + File.separator
                    + pathLinkedList.get(i).getSubPath();
            ThemeLog.info("DefaultThemePathUtil",
                    "parsePathList " + " default theme path---" + i + "---"
                            + fullPath);
            fullPathList.add(fullPath);
        }
        return fullPathList;
    }

    /**
     * Paths from the property win whenever at least one entry parses. The size-based fallback
     * applies only to products containing NX531J, and the result is never null: an empty list
     * stands for no default.
     */
    public static List<String> getDefaultPathList(Context context) {
        List<String> parsePathList = parseThemePathList();
        if (parsePathList != null && parsePathList.size() > 0) {
            return parsePathList;
        }

        String defaultPath = null;
        String deviceString = getSystemProperty("ro.product.device");
        ThemeLog.debug("DefaultThemePathUtil",
                "getDefaultPathList " + " deviceString: " + deviceString);
        if (!TextUtils.isEmpty(deviceString)
                && deviceString.contains("NX531J")) {
            // These locals shadow the static caches, so stripping spaces below leaves the cached
            // strings unchanged; if either size is unknown, the result is an empty list.
            String ramInfo = getRamInfo(context);
            String romInfo = getRomInfo();
            if (TextUtils.isEmpty(ramInfo) || TextUtils.isEmpty(romInfo)) {
                return new ArrayList<>();
            }
            ramInfo = ramInfo.replace(" ", "");
            romInfo = romInfo.replace(" ", "");
            // After spaces are stripped, "64.0 GB" becomes "64.0GB" and matches "64.0G"; any size
            // pair outside the three listed leaves defaultPath null and the list empty.
            if (ramInfo.contains("4.0G") && romInfo.contains("64.0G")) {
                defaultPath = "/system/media/theme/thememanager/default";
            } else if (ramInfo.contains("6.0G") && romInfo.contains("64.0G")) {
                defaultPath = "/system/media/theme/thememanager/default_light_luxury";
            } else if (ramInfo.contains("6.0G") && romInfo.contains("128.0G")) {
                defaultPath = "/system/media/theme/thememanager/default_exclusive";
            }
        }

        List<String> defaultPathList = new ArrayList<>();
        if (!TextUtils.isEmpty(defaultPath)) {
            defaultPathList.add(defaultPath);
        }
        return defaultPathList;
    }

    /**
     * Type 1 falls back to the default theme paths when storage reports none; every other type
     * returns the storage result as is.
     */
    public static List<String> getPathListForType(Context context, int type) {
        List<String> nameList;
        if (1 == type) {
            nameList = StorageUtil.getInstance(context).queryThemeList(type);
            if (nameList == null || nameList.size() <= 0) {
                nameList = DefaultThemePathUtil.getDefaultPathList(context);
            }
        } else {
            nameList = StorageUtil.getInstance(context).queryThemeList(type);
        }
        return nameList;
    }

    /**
     * Total size in GiB is blockSize * blockCount / 1024^3; below 1 GiB it returns whole megabytes
     * without caching. If storage is not mounted, it returns the cached value, which is null on a
     * first call.
     */
    private static String getRomInfo() {
        if (romInfo != null) {
            return romInfo;
        }
        int i;
        if (Environment.MEDIA_MOUNTED.equals(getExternalStorageState())) {
            StatFs stat = new StatFs(getExternalStorageDir().getPath());
            long blockSize = stat.getBlockSizeLong();
            long blockCount = stat.getBlockCountLong();
            double total = blockSize * blockCount / Math.pow(1024.0, 3.0);
            if (total < 1) {
                ThemeLog.warnAlways("DefaultThemePathUtil", "getRomInfo total < 1");
                return (int) (1024 * total) + " MB";
            }
            i = 0;
            // 向上取整到 2 的幂
            while (true) {
                if (total <= 0) {
                    break;
                } else if (total >= Math.pow(2.0, i + 1)
                        || total < Math.pow(2.0, i)) {
                    i++;
                } else {
                    i++;
                    break;
                }
            }
            romInfo = (int) Math.pow(2.0, i) + ".0 GB";
        }
        ThemeLog.debug("DefaultThemePathUtil", "getRomInfo " + " mRomInfo: " + romInfo);
        return romInfo;
    }

    /**
     * Reads total memory through the hidden MemInfoReader via reflection. Bytes are divided by 1
     * GiB with integer division and 1 is added, so 5.6 GiB becomes 6 GiB before formatting. Any
     * exception returns Environment.MEDIA_UNMOUNTED and caches nothing.
     */
    private static String getRamInfo(Context context) {
        if (ramInfo != null) {
            return ramInfo;
        }
        try {
            Class<?> clazz = Class.forName("com.android.internal.util.MemInfoReader");
            Object obj = clazz.newInstance();
            if (obj != null) {
                Method readMemoryMethod = Class.forName(
                        "com.android.internal.util.MemInfoReader").getMethod(
                        "readMemInfo");
                if (readMemoryMethod != null) {
                    readMemoryMethod.invoke(obj);
                    Method totalSizeMethod = Class.forName(
                            "com.android.internal.util.MemInfoReader")
                            .getMethod("getTotalSize");
                    if (totalSizeMethod != null) {
                        long totalSize = Long.parseLong(String
                                .valueOf(totalSizeMethod.invoke(obj)))
                                / (1024 * 1024 * 1024) + 1;
                        totalSize = (int) Math.ceil(totalSize);
                        totalSize *= 1024 * 1024 * 1024;
                        // formatShortFileSize turns the byte count into a localized short string,
                        // which BidiFormatter then wraps for mixed-direction text.
                        ramInfo = Formatter.formatShortFileSize(context, totalSize);
                        ramInfo = BidiFormatter.getInstance().unicodeWrap(ramInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Environment.MEDIA_UNMOUNTED;
        }
        return ramInfo;
    }

    /**
     * Non-removable primary storage is used directly. When it is removable, StorageUtil's
     * secondary storage is used instead.
     */
    private static String getExternalStorageState() {
        if (!Environment.isExternalStorageRemovable()) {
            return Environment.getExternalStorageState();
        }

        return cn.dradaria.thememanager.util.StorageUtil.getSecondaryStorageState();
    }

    /**
     * Chooses the directory the same way getExternalStorageState chooses the state, so StatFs
     * measures the storage whose state was checked.
     */
    private static File getExternalStorageDir() {
        if (!Environment.isExternalStorageRemovable()) {
            return Environment.getExternalStorageDirectory();
        }

        return cn.dradaria.thememanager.util.StorageUtil.getSecondaryStorageDir();
    }
}
