/*
 * Deletes the files behind a list of LocalWallpaper entries, acting only on wallpapers of type 2.
 * It returns an integer code: 3 for a null or empty list, otherwise 1 or 2.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.List;

public class WallpaperDeleter {

    public int deleteWallpapers(List<LocalWallpaper> wallpaperList) {
        if (wallpaperList == null || wallpaperList.size() == 0) {
            return 3;
        }

        // The result reflects the last attempted deletion.
        int result = 1;
        for (LocalWallpaper wallpaper : wallpaperList) {
            // Other types are logged and left on disk.
            if (wallpaper.getWallpaperType() != 2) {
                ThemeLog.info("WallpaperDelete","deleteWallpapers  type: " + wallpaper.getWallpaperType());
                continue;
            }
            String wallpaperFilePath = wallpaper.getFilePath();
            ThemeLog.info("WallpaperDelete", "deleteWallpapers  filePath: " + wallpaperFilePath);
            // An entry with an empty path is skipped without changing result, so a list in which
            // nothing is deleted returns 1. For example, [fail, ok] gives 1 and [ok, fail] gives
            // 2.
            if (!TextUtils.isEmpty(wallpaperFilePath)) {
                File file = new File(wallpaperFilePath);
                if (FileManagerHelper.deleteFileOrFolder(file)) {
                    result = 1;
                } else {
                    result = 2;
                }
            }
        }
        return result;
    }
}
