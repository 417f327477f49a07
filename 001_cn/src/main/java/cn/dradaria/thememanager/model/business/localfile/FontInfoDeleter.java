package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.List;

/**
 * used to delete the font info folders of downloaded fonts
 */
public class FontInfoDeleter {

    /**
     * @return 1 on success, 2 if deleting a font info folder failed, 3 if there is no font;
     *         the result of the last attempted deletion decides between 1 and 2
     */
    public int deleteFonts(List<LocalFont> fontList) {
        if (fontList == null) {
            return 3;
        }
        if (fontList.size() == 0) {
            return 3;
        }
        int code = 1;
        // Only fonts of type 3 are deleted; other types are logged and skipped, so a list without
        // any type 3 font returns 1.
        for (LocalFont font : fontList) {
            int fontType = font.getFontType();
            if (fontType != 3) {
                ThemeLog.infoAlways("FontDelete", "deleteFonts  fontType: " + fontType);

                continue;
            }
            String fontInfosPath = font.getFontInfosPath();
            ThemeLog.infoAlways("FontDelete", "deleteFonts  fontInfosPath: " + fontInfosPath);

            boolean isFontInfoDeleted = true;

            // An empty info path counts as nothing to delete and leaves the code unchanged.
            if (!TextUtils.isEmpty(fontInfosPath)) {
                isFontInfoDeleted = FileManagerHelper.deleteFileOrFolder(new File(fontInfosPath));
                if (!isFontInfoDeleted) {
                    code = 2;
                } else {
                    code = 1;
                }
            }
        }
        return code;
    }
}
