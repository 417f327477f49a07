/*
 * Deletes a file or folder through FileManagerHelper.deleteFileOrFolder and reports the outcome as
 * an int code.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;

/**
 * @ClassName: DialResourceDeleter
 */
public class DialResourceDeleter {
    // 1 = deleted, 2 = delete failed, 4 = empty path
    public int deleteResource(String path) {
        // A null or empty path returns 4 without touching the file system.
        if (!TextUtils.isEmpty(path)) {
            File resourceDir = new File(path);
            ThemeLog.debug("DialDelete", "deleteResource resourceFolderPath: " + path);
            boolean result = FileManagerHelper.deleteFileOrFolder(resourceDir);
            if (result) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 4;
        }
    }
}
