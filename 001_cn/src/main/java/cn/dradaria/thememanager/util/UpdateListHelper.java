/*
 * Matches server update records against locally installed themes and fonts and converts matched
 * records into downloadable beans. The list methods return the local theme or font objects for a
 * list of ids. The map methods build new ThemeBean or FontInfo objects from the update records,
 * keyed by file URL, through toThemeBean and toFontBean. Each matcher treats null inputs as empty
 * and scans the local data once per requested item.
 */
package cn.dradaria.thememanager.util;

import android.util.ArrayMap;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.ProductInfo;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.ThemeVersion;
import cn.dradaria.thememanager.model.data.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

public class UpdateListHelper {
    private static final String TAG = "an";

    /**
     * Builds a theme bean flagged as an update download from one update record. File MD5, URL,
     * icon URL and item id go into a new version object, and name, id and pay type go onto the
     * theme. initResInfoBean runs only after all of these are set.
     */
    public static ThemeBean toThemeBean(UpdateInfo updateInfo) {
        ThemeBean theme = new ThemeBean();
        ThemeVersion version = new ThemeVersion();
        version.setFileMD5(updateInfo.getFileMD5());
        version.setFileUrl(updateInfo.getFileUrl());
        version.setIconUrl(updateInfo.getIconUrl());
        version.setID(updateInfo.getItemID());
        theme.setVersion(version);
        theme.setThemeName(updateInfo.getResName());
        theme.setID(updateInfo.getID());
        theme.setPayType(updateInfo.getPayType());
        theme.setIsUpdateDownload(1);
        theme.initResInfoBean();
        return theme;
    }

    /**
     * Returns a new list, empty for null input, that keeps only the DownloadBean entries in their
     * original order.
     */
    public static List<DownloadBean> filterDownloadBeans(List<ResSortableBean> raws) {
        List<DownloadBean> beans = new ArrayList<>();
        if (raws == null) {
            return beans;
        }
        for (ResSortableBean resSortableBean : raws) {
            if (resSortableBean instanceof DownloadBean) {
                beans.add((DownloadBean) resSortableBean);
            }
        }
        return beans;
    }

    /**
     * @param updateThemes 需要更新主题的themeId
     * @param mData 原始主题列表
     */
    public static List<Object> getUpdateThemeList(List<Integer> updateThemes,
            List<ResSortableBean> mData) {
        List<Object> themeList = new ArrayList<Object>();
        final int dataSize = mData == null ? 0 : mData.size();
        final int themesSize = updateThemes == null ? 0 : updateThemes.size();
        // Output follows the order of updateThemes, not of mData. Ids with no matching LocalTheme
        // are dropped, and a repeated id adds the same theme again. For example, ids [7, 9]
        // against local themes 9 and 7 give [theme 7, theme 9].
        for (int j = 0; j < themesSize; j++) {
            int updateThemeId = updateThemes.get(j);
            for (int i = 0; i < dataSize; i++) {
                Object object = mData.get(i);
                if (object instanceof LocalTheme) {
                    LocalTheme theme = (LocalTheme) object;
                    int themeId = theme.getThemeId();
                    if (updateThemeId == themeId) {
                        themeList.add(theme);
                        // Stops at the first match, so if mData holds two themes with the same id,
                        // only the earlier one is used.
                        break;
                    }
                }
            }
        }
        ThemeLog.debug(TAG, "getUpdateBeanList mData size:" + dataSize + ",thmesSize:"
                + themesSize + ",beUpdateList size:" + themeList.size());
        return themeList;
    }

    /**
     * @param updateThemes 需要更新主题信息
     * @param mData 原始主题列表
     */
    public static ArrayMap<String, ThemeBean> getUpdateThemeMap(List<UpdateInfo> updateThemes,
            List<ResSortableBean> mData) {
        ArrayMap<String, ThemeBean> themeList = new ArrayMap<>();
        final int dataSize = mData == null ? 0 : mData.size();
        final int updateDataSize = updateThemes == null ? 0 : updateThemes.size();
        for (int j = 0; j < updateDataSize; j++) {
            UpdateInfo updateTheme = updateThemes.get(j);
            for (int i = 0; i < dataSize; i++) {
                Object object = mData.get(i);
                if (object instanceof LocalTheme) {
                    LocalTheme theme = (LocalTheme) object;
                    int themeId = theme.getThemeId();
                    // The local theme only confirms that the theme is installed; the value put in
                    // the map is built from the update record.
                    if (updateTheme.getID() == themeId) {
                        ThemeBean themeBean = toThemeBean(updateTheme);
                        // Entries are keyed by file URL, so when two update records share a URL,
                        // only the later one remains.
                        themeList.put(updateTheme.getFileUrl(), themeBean);
                        break;
                    }
                }
            }
        }
        ThemeLog.debug(TAG, "getUpdateThemeBeanList data size:" + dataSize + ",updateDataSize:"
                + updateDataSize + ",return size:" + themeList.size());
        return themeList;
    }

    /**
     * Performs the same conversion as toThemeBean for fonts, with a ProductInfo as the version
     * object.
     */
    public static FontInfo toFontBean(UpdateInfo updateInfo) {
        FontInfo font = new FontInfo();
        ProductInfo version = new ProductInfo();
        version.setFileMD5(updateInfo.getFileMD5());
        version.setFileUrl(updateInfo.getFileUrl());
        version.setIconUrl(updateInfo.getIconUrl());
        version.setId(updateInfo.getItemID());
        font.setVersion(version);
        font.setFontName(updateInfo.getResName());
        font.setFontId(updateInfo.getID());
        font.setPayType(updateInfo.getPayType());
        font.setIsUpdateDownload(1);
        font.initResInfoBean();
        return font;
    }

    /**
     * @param updateFonts 需要更新字体信息
     * @param mData 原始字体列表
     */
    public static ArrayMap<String, FontInfo> getUpdateFontMap(List<UpdateInfo> updateFonts,
            List<ResSortableBean> mData) {
        // Mirrors getUpdateThemeMap for LocalFont entries matched by font id; when a file URL
        // repeats, the later record is kept.
        ArrayMap<String, FontInfo> fontList = new ArrayMap<>();
        final int dataSize = mData == null ? 0 : mData.size();
        final int updateDataSize = updateFonts == null ? 0 : updateFonts.size();
        for (int j = 0; j < updateDataSize; j++) {
            UpdateInfo updateFont = updateFonts.get(j);
            for (int i = 0; i < dataSize; i++) {
                Object object = mData.get(i);
                if (object instanceof LocalFont) {
                    LocalFont theme = (LocalFont) object;
                    int themeId = theme.getFontId();
                    if (updateFont.getID() == themeId) {
                        FontInfo fontInfo = toFontBean(updateFont);
                        fontList.put(updateFont.getFileUrl(), fontInfo);
                        break;
                    }
                }
            }
        }
        ThemeLog.debug(TAG, "getUpdateFontBeanList data size:" + dataSize + ",updateDataSize:"
                + updateDataSize + ",return size:" + fontList.size());
        return fontList;
    }

    /**
     * @param updateFonds 需要更新字体的fondId
     * @param mData 原始主题列表
     */
    public static List<Object> getUpdateFontList(List<Integer> updateFonds,
            List<ResSortableBean> mData) {
        // Mirrors getUpdateThemeList for LocalFont entries: results follow the order of
        // updateFonds, and unmatched ids are dropped.
        List<Object> fontList = new ArrayList<>();
        final int dataSize = mData == null ? 0 : mData.size();
        final int updateDataSize = updateFonds == null ? 0 : updateFonds.size();
        for (int j = 0; j < updateDataSize; j++) {
            int updateFondId = updateFonds.get(j);
            for (int i = 0; i < dataSize; i++) {
                Object object = mData.get(i);
                if (object instanceof LocalFont) {
                    LocalFont theme = (LocalFont) object;
                    int themeId = theme.getFontId();
                    // Logs every font compared before the match test, so one call can write up to
                    // updateFonds.size() times the number of local fonts info lines.
                    ThemeLog.info(TAG,
                            "getUpdateFontBeanList updateFontId:" + updateFondId + ",fontId:"
                                    + themeId);
                    if (updateFondId == themeId) {
                        fontList.add(theme);
                        break;
                    }
                }
            }
        }
        ThemeLog.debug(TAG, "getUpdateFontBeanList mData size:" + dataSize + ",fontSize:"
                + updateDataSize + ",beUpdateList size:" + fontList.size());
        return fontList;
    }

}
