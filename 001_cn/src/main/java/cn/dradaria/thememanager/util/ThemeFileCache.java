/*
 * Maps a URL to a file under the splash cache directory, named by an MD5-based generator so that
 * the same URL always gives the same file name.
 */
package cn.dradaria.thememanager.util;

import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeDirs;
import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;

public class ThemeFileCache {

    /**
     * Computed once when the class is initialised, so the application object must exist before
     * this class is first used.
     */
    public static final String CACHE_DIR = initCacheDir();

    /**
     * 缓存目录的绝对路径
     */
    private static String initCacheDir() {
        return FileManagerHelper
                .getThemeSubDir(ThemeApplication.getApplication(), ThemeDirs.StorageDirs.splashPath)
                .getAbsolutePath();
    }

    public static String getCacheFilePath(String url) {
        // An empty or null url gives a null name, which string concatenation turns into a path
        // ending in null.
        return CACHE_DIR + File.separator + getFileNameForUrl(url);
    }

    public static String getFileNameForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return new Md5FileNameGenerator().generate(url);
    }

}
