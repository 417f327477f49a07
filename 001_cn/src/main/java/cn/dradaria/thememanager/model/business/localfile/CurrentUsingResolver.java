/*
 * Works out the id of the theme or font in use. The constructor picks the kind, and getUsingId
 * sends the call to the matching lookup. The theme id comes from the id_info.extra file in the
 * current theme directory. The font id comes from the font extra file when ThemeApplication
 * reports the protocol agreed; otherwise it comes from preferences and then the usingfont cache
 * file. Every lookup returns -1 when it finds nothing.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.FileDownloadInfo;
import cn.dradaria.thememanager.model.data.ItemInfo;
import cn.dradaria.thememanager.model.data.ThemeExtraInfoBean;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;

import java.io.File;

/**
 * @ClassName: CurrentUsingResolver
 */
public class CurrentUsingResolver {

    /**
     * Selects the lookup: 1 means theme, 2 means font, and any other value makes getUsingId return
     * -1.
     */
    private int getUsingId = -1;
    public CurrentUsingResolver(int getUsingId) {
        this.getUsingId = getUsingId;
    }
    /**
     * Appends the file name straight onto currentFontsDir with no separator, so the path points
     * inside that directory only if the value already ends with one. The font id is read from the
     * parsed file's status code field.
     */
    private int readFontIdFromExtra(){
        String extraPath = FileManagerHelper.currentFontsDir + "id_info.extra";
        FileDownloadInfo extraInfo = null;
        if (!TextUtils.isEmpty(extraPath) && new File(extraPath).exists()) {
            extraInfo = FontExtraJsonUtil.parseJsonFile(extraPath);
        } else {
            ThemeLog.debug("CurrentUsingTheme", "getUsingFontId   file is not exist, extraPath: " + extraPath);
        }
        if (extraInfo != null) {
            ThemeLog.info("CurrentUsingTheme", "getUsingFontId   fontId: " + extraInfo.getStatusCode());
            return extraInfo.getStatusCode();
        } else {
            ThemeLog.debug("CurrentUsingTheme", "getUsingFontId   extraInfo is null");
        }
        return -1;
    }
    /**
     * A stored preference value other than -1 wins outright. Only when it is -1 is the usingfont
     * file read, through CurrentUsingFontUtil.parseFile.
     */
    private int readFontIdFromLocal(){
        int result = -1;
        result = ThemePreferences.getInstance().getInt("online_current_using_font", -1);
        ThemeLog.debug("CurrentUsingTheme", "parseFromLocal result1: " + result);
        if (-1 == result) {
            String existIdCachePath = FileManagerHelper.getCurrentFontPath() + File.separator + "usingfont";
            if (!TextUtils.isEmpty(existIdCachePath) && new File(existIdCachePath).exists()) {
                ItemInfo uniqueInfo = CurrentUsingFontUtil.parseFile(existIdCachePath);
                // parseFile returns non-null for any non-empty path. An unreadable file therefore
                // gives whatever item id a fresh ItemInfo holds, not this else branch.
                if (uniqueInfo != null) {
                    result = uniqueInfo.getItemId();
                } else {
                    ThemeLog.infoAlways("CurrentUsingTheme", "parseFromLocal bean is null");
                }
            } else {
                ThemeLog.infoAlways("CurrentUsingTheme", "parseFromLocal path is empty, or file is not exist");
            }
        }
        return result;
    }
    // 1 = theme, 2 = font
    public int getUsingId() {
        if(1 == getUsingId){
            return getUsingThemeId();
        }
        if(2 == getUsingId){
           return getUsingFontId();
        }
        return -1;
    }

    /**
     * Parses the theme extra file with ThemeExtraJsonUtil and returns its theme id, or -1 when the
     * file is missing or the parser returns null.
     */
    public int getUsingThemeId() {
        String extraPath = FileManagerHelper.currentThemeDir + File.separator + "id_info.extra";
        ThemeExtraInfoBean themeExtra = null;
        if (!TextUtils.isEmpty(extraPath) &&
                new File(extraPath).exists()) {
            themeExtra = ThemeExtraJsonUtil.parseExtraJson(extraPath);
        } else {
            ThemeLog.debug("CurrentUsingTheme", "getUsingThemeId   file is not exist, extraPath: " + extraPath);
        }
        if (themeExtra != null) {
            ThemeLog.info("CurrentUsingTheme", "getUsingThemeId   ThemeId: " + themeExtra.getThemeId());
            return themeExtra.getThemeId();
        } else {
            ThemeLog.debug("CurrentUsingTheme", "getUsingThemeId   extraInfo is null");
        }
        return -1;
    }

    /**
     * The branch depends only on ThemeApplication.isAgreedProtocol(); the two sources are never
     * combined.
     */
    public int getUsingFontId() {
        int useFontId = -1;
        if (ThemeApplication.isAgreedProtocol()) {
            useFontId = readFontIdFromExtra();
        } else {
            useFontId = readFontIdFromLocal();
        }
        return useFontId;
    }
}
