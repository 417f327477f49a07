/*
 * Turns image paths into LocalWallpaper records that point at the original file and carry its MD5
 * and last-modified time; the shown code copies no file. importWallpapers applies the single-path
 * import to a list and keeps only the successes.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperImporter {


    /**
     * Returns either a LocalWallpaper or an Integer code: 2 for an empty or missing path, and 4
     * when no MD5 could be computed. The type argument is stored as the record's id; the wallpaper
     * type is always 2.
     */
    public Object importWallpaper(String imagePath, int type) {
        ThemeLog.debug("WallpaperImport", "importWallpaper path : " + imagePath);
        Integer result = 1;
        if (TextUtils.isEmpty(imagePath)) {
            ThemeLog.infoAlways("WallpaperImport", "importFont path is null");
            result = 2;
            return result;
        }
        // App folders are created before the image is checked, so this step runs even when the
        // image turns out to be missing.
        FileManagerHelper.createAppFolders();
        File image = new File(imagePath);
        if (!image.exists()) {
            ThemeLog.infoAlways("WallpaperImport", "importWallpaper file is not exist!");
            result = 2;
            return result;
        }
        String md5 = Md5Util.getFileMd5(imagePath);

        if (TextUtils.isEmpty(md5)) {
            ThemeLog.infoAlways("WallpaperImport", "importWallpaper calculateMD5 is null");
            result = 4;
            return result;
        }

        LocalWallpaper localWallpaper = new LocalWallpaper();
        localWallpaper.setFileMd5(md5);
        localWallpaper.setFilePath(imagePath);
        localWallpaper.setImportTime(image.lastModified());
        localWallpaper.setWallpaperType(2);
        localWallpaper.setId(type);
        return localWallpaper;
    }

    public List<LocalWallpaper> importWallpapers(List<String> imageList) {
        List<LocalWallpaper> localWallpaperList = new ArrayList<>();
        // imageList must not be null. Failure codes are dropped, so the result can be shorter than
        // the input and gives no reason for a missing entry.
        for (int i = 0; i < imageList.size(); i++) {
            String imagePath = imageList.get(i);
            Object object = importWallpaper(imagePath, 0);
            if (object != null && object instanceof LocalWallpaper) {
                LocalWallpaper localWallpaper = (LocalWallpaper) object;
                localWallpaperList.add(localWallpaper);
            }
        }

        return localWallpaperList;
    }
}
