/*
 * Lists the wallpaper files in FileManagerHelper.getWallpapersPath() as LocalWallpaper records.
 * Each record carries the file's MD5, absolute path, last-modified time and wallpaper type 2.
 * Files are picked by WallpaperFileFilter, and a file whose hash cannot be computed is skipped. An
 * empty path or a missing directory returns null, while a directory with no matches returns the
 * list field.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalWallpaperParser {
    private static final String TAG = "LocalWallpaperParse";

    /**
     * Kept as a field and returned directly, so callers receive this same list instance.
     */
    private List<LocalWallpaper> wallpapers = new ArrayList<LocalWallpaper>();

    public List<LocalWallpaper> getLocalWallPapers() {
        String wallpaperPath = FileManagerHelper.getWallpapersPath();
        ThemeLog.info(TAG, "getLocalWallPapers  wallpaperPath: " + wallpaperPath);
        if (TextUtils.isEmpty(wallpaperPath)) {
            ThemeLog.infoAlways(TAG, "getLocalWallPapers  wallpaperPath is empty");
            return null;
        }
        File wallpaperFile = new File(wallpaperPath);
        if (!wallpaperFile.exists()) {
            ThemeLog.infoAlways(TAG, "getLocalWallPapers  wallpaperFile is not exist");
            return null;
        }
        File[] subFiles = wallpaperFile.listFiles(new WallpaperFileFilter());
        // A null or empty listing adds nothing, and the list is still returned.
        if (subFiles != null && subFiles.length > 0) {
            ThemeLog.info(TAG, "getLocalWallPapers  subFiles length: " + subFiles.length);
            for (File subFile : subFiles) {
                if (subFile != null && subFile.exists() && subFile.isFile()) {
                    String filePath = subFile.getAbsolutePath();
                    String wallPaperMd5 = Md5Util.getFileMd5(filePath);
                    // Md5Util returns null when the file has gone or reading failed, so such a
                    // file is dropped rather than stored without a hash.
                    if (TextUtils.isEmpty(wallPaperMd5)) {
                        ThemeLog.infoAlways(TAG, "getLocalWallPapers  Error, md5 is empty");
                        continue;
                    }
                    LocalWallpaper currentWallpaper = new LocalWallpaper();
                    currentWallpaper.setFileMd5(wallPaperMd5);
                    currentWallpaper.setFilePath(filePath);
                    // lastModified is milliseconds since the epoch, or 0 when the time cannot be
                    // read.
                    currentWallpaper.setImportTime(subFile.lastModified());
                    currentWallpaper.setWallpaperType(2);
                    wallpapers.add(currentWallpaper);
                }
            }
        }
        return wallpapers;
    }
}
