/*
 * Works out which font is currently in use. getCurrentFont chooses the source by
 * ThemeApplication.isAgreedProtocol. When it is true, the font's unique flag is read from
 * description_font.xml in FileManagerHelper.currentFontsDir. Otherwise the stored preference is
 * used, falling back to the summary in the usingfont file, and null means the chosen source gave
 * no answer.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.FontDescriptionXml;
import cn.dradaria.thememanager.model.data.ItemInfo;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ThemePreferences;

import java.io.File;

public class LocalCurrentUsingFontParser {
    /**
     * The file name is appended without a separator, so currentFontsDir must already end in one.
     */
    private FontDescriptionXml parseDescription(String currentFontsDir) {
        String descPath = currentFontsDir + "description_font.xml";
        File descFile = new File(descPath);
        if (descFile == null || !descFile.exists()) {
            ThemeLog.infoAlways("LocalCurrentUsingFont", "parseXml  file is not exist.");
            return null;
        }

        FontDescriptionXml descriptionXML = new FontDescriptionXml(descPath);
        if (!descriptionXML.checkDescValid()) {
            ThemeLog.infoAlways("LocalCurrentUsingFont", "parseXml  descriptionXML is invalid.");
            return null;
        }
        return descriptionXML;
    }

    private String parseCurrentFont() {
        FontDescriptionXml descriptionXML = parseDescription(FileManagerHelper.currentFontsDir);
        if (descriptionXML == null) {
            ThemeLog.infoAlways("LocalCurrentUsingFont", "parseCurrentFont descriptionXML is null.");
            return null;
        }
        String currentFont = descriptionXML.getFontUniqueFlag();
        ThemeLog.debug("LocalCurrentUsingFont", "parseCurrentFont  currentFont: " + currentFont);
        return currentFont;
    }

    private String parseFromLocal() {
        // A non-empty preference value wins. The usingfont file under the current font path is
        // read only as a fallback, and its summary is returned as the result.
        String result = ThemePreferences.getInstance().getString("local_current_using_font", null);
        ThemeLog.debug("LocalCurrentUsingFont", "parseFromLocal  result1: " + result);
        if (TextUtils.isEmpty(result)) {
            String path = FileManagerHelper.getCurrentFontPath() + File.separator + "usingfont";
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                ThemeLog.debug("LocalCurrentUsingFont", "parseFromLocal path is empty, or file is not exist, " + path);
            } else {
                ItemInfo bean = CurrentUsingFontUtil.parseFile(path);
                if (bean != null) {
                    result = bean.getSummary();
                } else {
                    ThemeLog.infoAlways("LocalCurrentUsingFont", "parseFromLocal bean is null.");
                }
            }
        }
        ThemeLog.infoAlways("LocalCurrentUsingFont", "parseFromLocal result: " + result);
        return result;
    }

    /**
     * Neither branch falls back to the other: with the protocol agreed, a missing or invalid
     * description gives null even if the preference holds a value.
     */
    public String getCurrentFont() {
        if (ThemeApplication.isAgreedProtocol()) {
            return parseCurrentFont();
        } else {
            return parseFromLocal();
        }
    }

}
