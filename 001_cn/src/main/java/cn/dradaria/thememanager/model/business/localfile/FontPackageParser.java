/*
 * Builds the list of fonts on the device from three sources, in this order. First come default
 * fonts at paths from DefaultThemePathUtil (type 1), then predefined fonts under a fixed system
 * folder (type 2), then imported fonts in the hidden font-infos folder (type 3). Each candidate
 * folder must pass ZipFileHelper.isValidFontDirectory and contain a valid description_font.xml.
 * Imported folders also need an id_info.extra with a positive font id; those that pass the
 * structure check but fail a later one are deleted. parseFonts gathers all three sources into the
 * shared fonts list.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;
import android.util.Log;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.FileDownloadInfo;
import cn.dradaria.thememanager.model.data.FontDescriptionXml;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.util.DefaultThemePathUtil;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontPackageParser {

    /**
     * Lives as long as the instance and is never cleared, so each parseFonts call appends to what
     * earlier calls added. parseFontInfos adds to it directly.
     */
    private List<LocalFont> fonts = new ArrayList<LocalFont>();

    /**
     * Returns null when description_font.xml is absent or fails checkDescValid, and every caller
     * in this class then drops the folder.
     */
    private FontDescriptionXml parseDescription(String folderPath) {
        String xmlPath = folderPath + File.separator + "description_font.xml";
        if (TextUtils.isEmpty(xmlPath) || !new File(xmlPath).exists()) {
            ThemeLog.infoAlways("FontPackageParse", "parseXml error! description_font.xml file is not exist.");
            return null;
        }
        FontDescriptionXml descriptionXML = new FontDescriptionXml(xmlPath);
        if (!descriptionXML.checkDescValid()) {
            ThemeLog.infoAlways("FontPackageParse", "parseXml  descriptionXML is invalid. xmlPath: " + xmlPath);
            return null;
        }

        return descriptionXML;
    }

    /**
     * Scans each subfolder of the hidden font-infos folder; the folder name was set as localId at
     * import. Subfolders that fail the structure check are only logged and skipped. Those that
     * pass it but lack a valid description, lack id_info.extra or hold a font id of zero or less
     * fall through to the deletion at the end of the loop. Good ones are added and skip that
     * deletion via continue.
     */
    private void parseFontInfos() {
        String fontInfosFolder = FileManagerHelper.getHiddenFontInfosPath();

        ThemeLog.debug("FontPackageParse", "parseFontinfos   fontInfos: " + fontInfosFolder);
        if (TextUtils.isEmpty(fontInfosFolder)) {
            ThemeLog.warnAlways("FontPackageParse", "parseFontinfos font_infos is empty");
            return;
        }
        // Creating the folder first means the directory check below fails only when creation did
        // not succeed.
        FileManagerHelper.createFolder(fontInfosFolder);

        File fontFolder = new File(fontInfosFolder);
        if (!fontFolder.exists() || !fontFolder.isDirectory()) {
            ThemeLog.infoAlways("FontPackageParse", "parseFontinfos fontFolder is not directory");
            return;
        }
        File[] fontInfos = fontFolder.listFiles();
        if (fontInfos == null || fontInfos.length <= 0) {
            return;
        }
        for (File file : fontInfos) {
            File filePath;
            if (file != null && file.exists() && file.isDirectory()
                    && ZipFileHelper.isValidFontDirectory(file)) {
                String name = file.getName();
                String path = file.getAbsolutePath();
                ThemeLog.info("FontPackageParse", "parseFontinfos   name: " + name + ", folderPath: " + path);
                FontDescriptionXml descriptionXML = parseDescription(path);
                if (descriptionXML == null) {
                    ThemeLog.infoAlways("FontPackageParse", "parseFontinfos  descriptionXML is null. folderPath:"
                            + path);
                    filePath = new File(path);
                } else {
                    String json = path + File.separator + "id_info.extra";
                    if (TextUtils.isEmpty(json) || !new File(json).exists()) {
                        ThemeLog.infoAlways("FontPackageParse", "parseFontinfos   file is not exist, extraPath: " + json);
                        filePath = new File(path);
                    } else {
                        // Only the four stored fields come back from the extra file. Pay type is
                        // therefore fixed at 100 below rather than restored, and the import time
                        // recorded is the scan time.
                        FileDownloadInfo extraInfo = FontExtraJsonUtil.parseJsonFile(json);
                        String fontResMd5 = Md5Util.getFileMd5(path + File.separator
                                + "NotoSansHans-Regular.otf");
                        long importTime = FileManagerHelper.getCurrentTime();

                        LocalFont font = new LocalFont();
                        font.setFontType(3);
                        font.setLocalId(name);
                        font.setFontInfosPath(path);
                        font.setmImportTime(importTime);
                        font.setDescriptionXML(descriptionXML);

                        font.setFontResMD5(fontResMd5);
                        if (extraInfo != null) {
                            // A font id of zero or below rejects the folder; a file written with
                            // font_id 0, for example, gets its folder deleted.
                            if (extraInfo.getStatusCode() <= 0) {
                                ThemeLog.infoAlways("FontPackageParse",
                                        "parseFontinfos  fontId is invalid, fontId: " + extraInfo.getStatusCode());
                                filePath = new File(path);
                            } else {
                                font.setFontId(extraInfo.getStatusCode());
                                font.setFontItemId(extraInfo.getProgressPercent());
                                font.setFontSize(extraInfo.getTotalBytes());
                                font.setFileMD5(extraInfo.getLocalPath());
                                font.setPayType(100);
                                ThemeLog.info("FontPackageParse", "parseFontinfos   FontId: "
                                        + extraInfo.getStatusCode() + ", FontItemId: "
                                        + extraInfo.getProgressPercent() + ", FontSize: " + extraInfo.getTotalBytes()
                                        + ", FontMd5: " + extraInfo.getLocalPath());
                                this.fonts.add(font);
                                continue;
                            }
                        } else {
                            ThemeLog.infoAlways("FontPackageParse", "parseFontinfos   extraInfo is null");
                            filePath = new File(path);
                        }
                    }

                }
            } else {
                ThemeLog.infoAlways("FontPackageParse", "parseFontinfos   font illegal! path: " + file.getAbsolutePath());
                continue;
            }
            // Reached only through the rejection branches, each of which set filePath to the whole
            // font folder.
            FileManagerHelper.deleteFileOrFolder(filePath);
        }
    }

    /**
     * Results come in the order default, then predefined, then imported fonts. The hidden folder
     * is scanned only when isEmptyFolder reports it as not empty.
     */
    public List<LocalFont> parseFonts() {
        List<LocalFont> defaultFonts = parseDefaultFonts();
        if (defaultFonts != null && defaultFonts.size() > 0) {
            fonts.addAll(defaultFonts);
        }

        List<LocalFont> predefinedFonts = parsePredefinedFonts();
        if (predefinedFonts != null && predefinedFonts.size() > 0) {
            fonts.addAll(predefinedFonts);
        }
        if (!FileManagerHelper.isEmptyFolder(FileManagerHelper.getHiddenFontInfosPath())) {
            parseFontInfos();
        }
        return fonts;
    }

    /**
     * Returns null rather than an empty list when no path is configured or no path yields a font.
     * Each font's priority is its index in the path list, so skipped paths leave gaps: if path 0
     * is invalid and path 1 valid, the only font gets priority 1.
     */
    public List<LocalFont> parseDefaultFonts() {
        List<LocalFont> defaultFonts = new ArrayList<LocalFont>();
        List<String> defaultFontPaths = DefaultThemePathUtil.getPathListForType(ThemeApplication.getApplication(),
                2);
        if (defaultFontPaths != null && defaultFontPaths.size() > 0) {
            for (int i = 0; i < defaultFontPaths.size(); i++) {
                String defaultFontPath = defaultFontPaths.get(i);
                Log.v("FontPackageParse", "defaultFontPaths  path : " + defaultFontPath);
                LocalFont defaultFont = parseDefaultFont(defaultFontPath);
                if (defaultFont != null) {
                    defaultFont.setPriority(i);
                    defaultFonts.add(defaultFont);
                }
            }
            if (defaultFonts == null || defaultFonts.size() <= 0) {
                return null;
            } else {
                return defaultFonts;
            }
        } else {
            return null;
        }
    }

    /**
     * Builds a type 1 font for one default folder. Every default font gets the same localId
     * "default", and its size is set to 0.
     */
    private LocalFont parseDefaultFont(String defaultFontPath) {
        if (TextUtils.isEmpty(defaultFontPath)) {
            ThemeLog.infoAlways("FontPackageParse", "parseDefaultFont defaultFontPath is empty");
            return null;
        }
        ThemeLog.verbose("FontPackageParse", "parseDefaultFont defaultFontPath " + defaultFontPath);

        File defaultFile = new File(defaultFontPath);

        if (defaultFile == null || !defaultFile.exists() || !defaultFile.isDirectory()
                || !ZipFileHelper.isValidFontDirectory(defaultFile)) {
            ThemeLog.infoAlways("FontPackageParse",
                    "parseDefaultFont error! defaultFile is not exist or invalid.");
            return null;
        }
        FontDescriptionXml descriptionXML = parseDescription(defaultFontPath);
        if (descriptionXML == null) {
            ThemeLog.infoAlways("FontPackageParse", "parseDefaultFont error! descriptionXML is null.");
            return null;
        }
        long importTime = FileManagerHelper.getCurrentTime();

        LocalFont font = new LocalFont();
        font.setDescriptionXML(descriptionXML);

        font.setFontType(1);
        font.setLocalId("default");
        font.setFontInfosPath(defaultFontPath);

        font.setFontSize(0);
        font.setmImportTime(importTime);

        return font;
    }

    /**
     * Reads each subfolder of the fixed system path as a type 2 font whose localId is the folder
     * name. Returns null when the folder is missing or has no entries, but an empty list when it
     * has entries of which none qualify. Invalid entries are only logged here and never deleted.
     */
    public List<LocalFont> parsePredefinedFonts() {
        String predefinedPath = "/system/media/theme/thememanager/font_predefined";
        if (TextUtils.isEmpty(predefinedPath)) {
            ThemeLog.infoAlways("FontPackageParse", "parsePredefinedTheme predefinedPath is null!");
            return null;
        }
        File file = new File(predefinedPath);
        if (!file.exists()) {
            ThemeLog.infoAlways("FontPackageParse", "parsePredefinedFont, Folder is not exist.");
            return null;
        }
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }
        List<LocalFont> predefinedFonts = new ArrayList<LocalFont>();
        for (File file2 : files) {
            if (file2 != null && file2.isDirectory()) {
                String name = file2.getName();
                String path = file2.getAbsolutePath();
                ThemeLog.info("FontPackageParse", "parsePredefinedFont   name: " + name + ", folderPath: " + path);
                if (!ZipFileHelper.isValidFontDirectory(file2)) {
                    ThemeLog.infoAlways("FontPackageParse", "parsePredefinedFont Folder is not exist");
                } else {

                    FontDescriptionXml descriptionXML = parseDescription(path);
                    if (descriptionXML == null) {
                        ThemeLog.infoAlways("FontPackageParse", "parsePredefinedFont  descriptionXML is null.");
                    } else {
                        long importTime = FileManagerHelper.getCurrentTime();

                        LocalFont font = new LocalFont();
                        font.setFontSize(0);
                        font.setmImportTime(importTime);
                        font.setFontType(2);
                        font.setLocalId(name);
                        font.setFontInfosPath(path);
                        font.setDescriptionXML(descriptionXML);
                        predefinedFonts.add(font);
                        continue;
                    }
                }
            }
        }
        return predefinedFonts;
    }
}
