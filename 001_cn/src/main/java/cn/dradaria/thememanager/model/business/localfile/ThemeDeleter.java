/*
 * Deletes the files of local themes of type 3 from disk and reports one status code for the whole
 * batch.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.List;

public class ThemeDeleter {

    /**
     * Returns 3 for a null or empty list, and logs and skips themes of any type other than 3. For
     * the rest, it deletes both the info path and the sibling path with .nb appended. A single
     * failed deletion makes the result 2, but the remaining themes are still tried; otherwise the
     * result is 1.
     */
    public int deleteThemes(List<LocalTheme> themes) {
        if (themes == null || themes.size() == 0) {
            return 3;
        }
        int result = 1;
        for (LocalTheme theme : themes) {
            if (theme.getThemeType() != 3) {
                ThemeLog.infoAlways("ThemeDelete", "deleteThemes themeType: "
                        + theme.getThemeType());
                continue;
            }
            String path = theme.getThemeInfosPath();
            String nbPath = path + ".nb";

            ThemeLog.infoAlways("ThemeDelete", "deleteThemes");
            if (!TextUtils.isEmpty(path)) {
                File deleteFile = new File(path);
                boolean hasDeleted = FileManagerHelper.deleteFileOrFolder(deleteFile);
                if (!hasDeleted) {
                    result = 2;
                }
            }
            if (!TextUtils.isEmpty(nbPath)) {
                File deleteFile = new File(nbPath);
                boolean hasDeleted = FileManagerHelper.deleteFileOrFolder(deleteFile);
                // A failure is kept for the whole call; a missing .nb counts as deleted.
                if (!hasDeleted) {
                    result = 2;
                }
            }
        }
        return result;
    }
}
