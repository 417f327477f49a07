/*
 * Deletes a file or folder path through FileManagerHelper and reports the outcome as an integer
 * code: 1 on success, 2 when deletion fails, and 4 when the path is null or empty.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;

public class FontDeleter {
    public int deleteResource(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File deleteFile = new File(filePath);
            ThemeLog.debug("FontDelete", "deleteResource resourceFolderPath: " + filePath);
            boolean isSuccess = FileManagerHelper.deleteFileOrFolder(deleteFile);
            if (isSuccess) {
                return 1;
            } else {
                return 2;
            }
        }
        return 4;
    }
}
