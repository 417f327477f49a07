/*
 * Resolves per-category storage directories for downloaded resources and checks free disk space. A
 * lazily created singleton keeps the application context and a fixed category-to-subfolder map.
 * getDirPath builds each path under the shared main storage path, creates it on demand and falls
 * back to the app cache directory. checkFreeSpace measures free space in whole megabytes through
 * StatFs and requires a 100 MB reserve.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.os.StatFs;

import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PathManager {

    private static String APP_DIR_NAME = "NubiaTheme";
    /**
     * Subfolder name per category, filled once in the constructor with an entry for each of the
     * six FileCategory values, so get finds a name for any non-null category.
     */
    private Map<FileCategory, String> dirNames;
    private Context context;

    public enum FileCategory {
        THEMES, RINGTONES, WALLPAPERS, FONTS, AOD, DIAL
    }

    private static PathManager instance;

    private PathManager(Context context) {
        this.context = context;
        dirNames = new HashMap<>();
        dirNames.put(FileCategory.THEMES, "theme_files");
        dirNames.put(FileCategory.RINGTONES, "ringtones");
        dirNames.put(FileCategory.WALLPAPERS, "wallpapers");
        dirNames.put(FileCategory.FONTS, "font_files");
        dirNames.put(FileCategory.AOD, "aod_files");
        dirNames.put(FileCategory.DIAL, "dial_files");
    }

    private long getFreeSize(String path) {
        long freeSize = 0;
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Shifting right by 20 divides by 1,048,576 and gives whole megabytes; for example,
            // 300,000 blocks of 4096 bytes is 1,228,800,000 bytes, which becomes 1171.
            freeSize = (availableBlocks * blockSize) >> 20;
        } catch (Exception e) {
            // If StatFs fails, the result stays 0, so hasEnoughSpace then reports false for any
            // non-negative size.
            ThemeLog.warnAlways("PathManager", "getFreeSize: Exception e = " + e.getMessage());
        }
        return freeSize;
    }

    private boolean hasEnoughSpace(String path, long size) {
        long freeSize = getFreeSize(path);
        // Keeps a 100 MB reserve: with 500 MB free, a size of 399 passes because 400 > 399, but a
        // size of 400 fails.
        return freeSize - 100 > size;
    }

    public static PathManager getInstance(Context paramContext) {
        if (instance != null) {
            return instance;
        }
        synchronized (PathManager.class) {
            if (instance == null) {
                // Stores the application context, so the singleton does not keep whichever
                // Activity or Service first called it.
                instance = new PathManager(paramContext.getApplicationContext());
            }
        }
        return instance;
    }

    public String getDirPath(FileCategory category) {
        String path = FileManagerHelper.mainPath + File.separator + APP_DIR_NAME
                + File.separator + dirNames.get(category) + File.separator;
        File file = new File(path);
        if (!file.exists()) {
            // If the directory under the main path can't be created, the same relative layout is
            // tried under the app's cache directory. Null is returned only when both attempts
            // fail, so callers must handle null. The returned path always ends with a separator.
            if(!file.mkdirs()) {
                path = new StringBuilder()
                        .append(context.getCacheDir().getAbsolutePath())
                        .append(File.separator).append(APP_DIR_NAME)
                        .append(File.separator).append(dirNames.get(category))
                        .append(File.separator).toString();
                file = new File(path);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        return null;
                    }
                }
            }
        }
        ThemeLog.debug("PathManager", "path = "+path);
        return path;
    }

    public boolean checkFreeSpace(String path, long fileSize) {
        return hasEnoughSpace(path, fileSize);
    }
}
