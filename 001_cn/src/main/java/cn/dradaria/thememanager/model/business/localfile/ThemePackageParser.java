/*
 * Builds the list of locally available themes by scanning four sources in order: the default theme
 * paths, a fixed predefined system folder, and two app folders from FileManagerHelper, the hidden
 * theme-info folder and the theme-data folder. Each candidate must be a directory that
 * ZipFileHelper accepts and must contain a description.xml that ThemeDescription reports valid.
 * Accepted folders become LocalTheme records tagged 1 for default, 2 for predefined, 3 for both
 * app folders and 4 for the current mixed theme. The app-folder scans delete folders whose
 * description is invalid, and parseThemeDatas also deletes folders without charge info. Results
 * collect in one list that parseAllThemes returns.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeExtraInfoBean;
import cn.dradaria.thememanager.util.DefaultThemePathUtil;
import cn.dradaria.thememanager.util.FileHelper;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemePackageParser {
    /**
     * Shared accumulator: parseAllThemes adds the default and predefined results to it, and
     * parseThemeInfos and parseThemeDatas append to it directly. Nothing clears it, so one
     * instance's results grow with each parseAllThemes call.
     */
    private List<LocalTheme> themes;

    public ThemePackageParser() {
        themes = new ArrayList<>();
    }

    /**
     * Returns null unless every check passes: a non-empty path, an existing directory,
     * ZipFileHelper approval and a valid description.xml. A success always gets local id default,
     * type 1, size 0 and the current import time; the caller sets the priority.
     */
    private LocalTheme parseDefaultTheme(String themePath) {
        if (TextUtils.isEmpty(themePath)) {
            ThemeLog.infoAlways("ThemePackageParse", "parseDefaultTheme defaultThemePath is empty");
            return null;
        }
        ThemeLog.verbose("ThemePackageParse", "parseDefaultTheme defaultThemePath " + themePath);

        File defaultFile = new File(themePath);
        if (defaultFile != null && defaultFile.exists() && defaultFile.isDirectory()
                && ZipFileHelper.isValidThemeDirectory(defaultFile)) {
            String name = "default";
            ThemeDescription descriptionXML = parseDescriptionXml(themePath);
            if (descriptionXML == null) {
                ThemeLog.infoAlways("ThemePackageParse",
                        "parseDefaultTheme error! descriptionXML is null.");
                return null;
            }

            long importTime = FileManagerHelper.getCurrentTime();
            LocalTheme localTheme = new LocalTheme();
            localTheme.setDescriptionXML(descriptionXML);
            localTheme.setThemeType(1);
            localTheme.setLocalId(name);
            localTheme.setThemeInfosPath(themePath);
            localTheme.setThemeSize(0);
            localTheme.setmImportTime(importTime);
            return localTheme;
        }
        ThemeLog.infoAlways("ThemePackageParse",
                "parseDefaultTheme error! defaultFile is not exist or invalid.");

        return null;
    }

    private ThemeDescription parseDescriptionXml(String themeFolderPath) {
        String descriptionPath = themeFolderPath + File.separator + "description.xml";
        if (TextUtils.isEmpty(descriptionPath) || !new File(descriptionPath).exists()) {
            ThemeLog.infoAlways("ThemePackageParse",
                    "parseXml Error! description.xml file is not exist.");
            return null;
        }

        // Parsing happens in the ThemeDescription constructor and checkDescValid decides
        // acceptance; a null return tells every caller to reject the folder.
        ThemeDescription descriptionXML = new ThemeDescription(descriptionPath);
        if (descriptionXML.checkDescValid()) {
            return descriptionXML;
        } else {
            ThemeLog.infoAlways("ThemePackageParse", "parseXml descriptionXML is invalid.");
            return null;
        }
    }

    // Only an existing path that is not a directory counts as empty.
    private boolean isThemeFolderEmpty(String path) {
        // An empty path counts as not empty, so callers go on and let their own checks reject it.
        if (TextUtils.isEmpty(path)) {
            ThemeLog.infoAlways("ThemePackageParse", "isThemeFolderEmpty path is empty");
            return false;
        }

        boolean isEmpty = false;
        File themeFolder = new File(path);
        // A path that does not exist also returns false, which lets parseThemeInfos and
        // parseThemeDatas go ahead and create the folder.
        if (themeFolder.exists()) {
            if (themeFolder.isDirectory()) {
                // A directory returns false either way: a non-null listing returns at once, and a
                // null listing leaves isEmpty false.
                File[] themes = themeFolder.listFiles();
                if (themes != null) {
                    return false;
                }
            } else {
                ThemeLog.infoAlways("ThemePackageParse", "isThemeFolderEmpty Not directory.");
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    private void parseThemeInfos() {
        String themeInfosPath = FileManagerHelper.getHiddenThemeInfosPath();
        ThemeLog.debug("ThemePackageParse", "parseThemeinfos themeInfos: " + themeInfosPath);
        if (TextUtils.isEmpty(themeInfosPath)) {
            ThemeLog.warnAlways("ThemePackageParse",
                    "parseThemeinfos  Error themeInfos is empty");
            return;
        }

        // The folder is created before listing, so on a first run it exists but is empty and the
        // method returns early instead of failing the directory check.
        FileManagerHelper.createFolder(themeInfosPath);
        File themeFolder = new File(themeInfosPath);
        if (!themeFolder.exists() || !themeFolder.isDirectory()) {
            ThemeLog.infoAlways("ThemePackageParse",
                    "parseThemeinfos themeFolder is not directory.");
            return;
        }
        File[] themes = themeFolder.listFiles();
        // An empty folder returns before the loop, adding nothing.
        if (themes == null || themes.length <= 0) {
            return;
        }

        // Each entry must be an existing directory that ZipFileHelper accepts; anything else is
        // skipped but left on disk.
        for (File theme : themes) {
            if (theme == null || !theme.exists() || !theme.isDirectory()
                    || !ZipFileHelper.isValidThemeDirectory(theme)) {
                ThemeLog.infoAlways("ThemePackageParse", "parseThemeinfos theme illegal!");
                continue;
            }

            String name = theme.getName();
            String themeFolderPath = theme.getAbsolutePath();
            ThemeLog.info("ThemePackageParse",
                    "parseThemeinfos name: " + name + ", folderPath: " + themeFolderPath);
            ThemeDescription descriptionXML = parseDescriptionXml(themeFolderPath);
            if (descriptionXML == null) {
                ThemeLog.infoAlways("ThemePackageParse",
                        "parseDefaultTheme descriptionXML is null.");
                // A folder that passed the directory check but has a missing or invalid
                // description.xml is deleted, not just skipped.
                FileManagerHelper.deleteFileOrFolder(new File(themeFolderPath));
                continue;
            }

            long importTime = FileManagerHelper.getCurrentTime();
            LocalTheme localTheme = new LocalTheme();
            localTheme.setThemeType(3);
            localTheme.setLocalId(name);
            localTheme.setThemeInfosPath(themeFolderPath);
            localTheme.setmImportTime(importTime);
            localTheme.setDescriptionXML(descriptionXML);

            // id_info.extra is optional: without it the theme is still added, only without theme
            // id, item id, size and MD5.
            ThemeExtraInfoBean themeExtraInfoBean = null;
            String idInfoPath = themeFolderPath + File.separator + "id_info.extra";
            if (!TextUtils.isEmpty(idInfoPath) && new File(idInfoPath).exists()) {
                themeExtraInfoBean = ThemeExtraJsonUtil.parseExtraJson(idInfoPath);
            } else {
                ThemeLog.infoAlways("ThemePackageParse", "parseThemeinfos file is not exist");
            }

            if (themeExtraInfoBean != null) {
                localTheme.setThemeId(themeExtraInfoBean.getThemeId());
                localTheme.setThemeItemId(themeExtraInfoBean.getThemeItemId());
                localTheme.setThemeSize(themeExtraInfoBean.getThemeSize());
                localTheme.setFileMD5(themeExtraInfoBean.getFileMd5());
                ThemeLog.info("ThemePackageParse",
                        "parseThemeinfos ThemeId: " + themeExtraInfoBean.getThemeId()
                                + ", ThemeItemId: " + themeExtraInfoBean.getThemeItemId() + ", ThemeSize: "
                                + themeExtraInfoBean.getThemeSize() + ", ThemeMd5: "
                                + themeExtraInfoBean.getFileMd5());
            } else {
                ThemeLog.infoAlways("ThemePackageParse",
                        "parseThemeinfos extraInfo is null");
            }

            // Appended to the shared list, after any default and predefined themes already there.
            this.themes.add(localTheme);
        }
    }

    private void parseThemeDatas() {
        String themeDatasPath = FileManagerHelper.getThemeDatasPath();
        ThemeLog.debug("ThemePackageParse", "parseThemedatas themeDatas: " + themeDatasPath);
        if (TextUtils.isEmpty(themeDatasPath)) {
            ThemeLog.infoAlways("ThemePackageParse",
                    "parseThemedatas error! themeDatas is empty");
            return;
        }

        FileManagerHelper.createFolder(themeDatasPath);
        File themeFolder = new File(themeDatasPath);
        if (!themeFolder.exists() || !themeFolder.isDirectory()) {
            ThemeLog.infoAlways("ThemePackageParse",
                    "parseThemesFromThemedatas themeFolder is not directory.");
            return;
        }
        File[] themes = themeFolder.listFiles();
        if (themes == null || themes.length <= 0) {
            return;
        }

        for (File theme : themes) {
            if (theme == null || !theme.exists() || !theme.isDirectory()
                    || !ZipFileHelper.isValidThemeDirectory(theme)) {
                ThemeLog.infoAlways("ThemePackageParse", "parseThemedatas theme illegal!");
                continue;
            }

            String name = theme.getName();
            String themeFolderPath = theme.getAbsolutePath();
            ThemeLog.info("ThemePackageParse",
                    "parseThemedatas   name: " + name + ", folderPath: " + themeFolderPath);
            ThemeDescription descriptionXML = parseDescriptionXml(themeFolderPath);
            if (descriptionXML == null) {
                ThemeLog.infoAlways("ThemePackageParse", "parseThemedatas descriptionXML is null");
                FileManagerHelper.deleteFileOrFolder(new File(themeFolderPath));
                continue;
            }

            LocalTheme localTheme = new LocalTheme();
            long importTime = FileManagerHelper.getCurrentTime();
            localTheme.setThemeType(3);
            localTheme.setLocalId(name);
            localTheme.setThemeInfosPath(themeFolderPath);
            localTheme.setmImportTime(importTime);
            localTheme.setDescriptionXML(descriptionXML);
            // Unlike parseThemeInfos, this scan takes the price from the description and, below,
            // the pay type from the extra info.
            localTheme.setPrice(descriptionXML.getPrice());
            String infoPath = themeFolderPath + File.separator + "neo.theme";

            // Here the extra info comes from neo.theme through FileHelper and is mandatory.
            ThemeExtraInfoBean themeExtraInfoBean = FileHelper.readChargeThemeInfos(infoPath);

            if (themeExtraInfoBean != null) {
                localTheme.setThemeId(themeExtraInfoBean.getThemeId());
                localTheme.setThemeItemId(themeExtraInfoBean.getThemeItemId());
                localTheme.setThemeSize(themeExtraInfoBean.getThemeSize());
                localTheme.setFileMD5(themeExtraInfoBean.getFileMd5());
                localTheme.setPayType(themeExtraInfoBean.getPayTheme());
                ThemeLog.info("ThemePackageParse",
                        "parseThemedatas ThemeId: " + themeExtraInfoBean.getThemeId() + ", ThemeItemId: "
                                + themeExtraInfoBean.getThemeItemId() + ", ThemeMd5: "
                                + themeExtraInfoBean.getFileMd5());

                this.themes.add(localTheme);

            } else {
                // Without readable charge info, the whole theme folder is deleted and the theme is
                // not added.
                FileManagerHelper.deleteFileOrFolder(new File(themeFolderPath));
            }
        }
    }

    /**
     * Result order follows the scan order: default themes, predefined themes, the hidden
     * theme-info folder, then the theme-data folder. The returned list is the parser's own field.
     */
    public List<LocalTheme> parseAllThemes() {
        List<LocalTheme> defaultThemes = parseDefaultThemes();
        if (defaultThemes != null && defaultThemes.size() > 0) {
            themes.addAll(defaultThemes);
        }
        List<LocalTheme> predefinedThemes = parsePredefinedThemes();
        if (predefinedThemes != null && predefinedThemes.size() > 0) {
            themes.addAll(predefinedThemes);
        }
        String themeInfosPath = FileManagerHelper.getHiddenThemeInfosPath();
        String themeDatasPath = FileManagerHelper.getThemeDatasPath();
        // The app folders are scanned unless the path exists as a plain file; a missing or empty
        // path still scans, and each scan does its own empty-path check.
        if (!isThemeFolderEmpty(themeInfosPath)) {
            parseThemeInfos();
        }
        if (!isThemeFolderEmpty(themeDatasPath)) {
            parseThemeDatas();
        }

        return themes;
    }

    public List<LocalTheme> parseDefaultThemes() {
        List<LocalTheme> defaultThemes = new ArrayList<>();
        // Each path's list index becomes its priority, counted before invalid paths are dropped:
        // for paths [bad, good], the good theme gets priority 1.
        List<String> pathList = DefaultThemePathUtil
                .getPathListForType(ThemeApplication.getApplication(), 1);
        if (pathList != null && pathList.size() > 0) {
            for (int i = 0; i < pathList.size(); i++) {
                String defaultThemePath = pathList.get(i);
                LocalTheme localTheme = parseDefaultTheme(defaultThemePath);
                if (localTheme != null) {
                    localTheme.setPriority(i);
                    defaultThemes.add(localTheme);
                }
            }
            if (defaultThemes.size() > 0) {
                return defaultThemes;
            }
        }

        // This fallback runs only when the path list is null, empty or yields no valid theme; the
        // single theme found gets priority 0.
        LocalTheme localTheme = parseDefaultTheme(FileManagerHelper.defaultThemeDir);

        if (localTheme != null) {
            localTheme.setPriority(0);
            defaultThemes.add(localTheme);
            return defaultThemes;
        }

        // Returns null, not an empty list, when no default theme is found; parseAllThemes handles
        // both cases.
        return null;
    }

    public List<LocalTheme> parsePredefinedThemes() {
        // Fixed system folder; entries rejected here are skipped, never deleted.
        String predefinedPath = "/system/media/theme/thememanager/predefined";
        if (TextUtils.isEmpty(predefinedPath)) {
            ThemeLog.infoAlways("ThemePackageParse", "parsePredefinedTheme predefinedPath is null!");
            return null;
        }

        File predefinedFolder = new File(predefinedPath);
        if (!predefinedFolder.exists()) {
            ThemeLog.infoAlways("ThemePackageParse", "parsePredefinedTheme Folder is not exist");
            return null;
        }
        File[] themes = predefinedFolder.listFiles();
        if (themes == null || themes.length <= 0) {
            // Returns null for a missing, unreadable or empty folder, but an empty list when
            // entries exist and all are rejected.
            return null;
        }
        List<LocalTheme> predefinedThemes = new ArrayList<>();
        for (File theme : themes) {
            // Plain files are skipped silently; invalid directories are logged and skipped below.
            if (theme == null || !theme.isDirectory()) {
                continue;
            }
            String name = theme.getName();
            String themeFolderPath = theme.getAbsolutePath();
            ThemeLog.info("ThemePackageParse",
                    "parsePredefinedTheme name: " + name + ", folderPath: " + themeFolderPath);
            if (!ZipFileHelper.isValidThemeDirectory(theme)) {
                ThemeLog.infoAlways("ThemePackageParse",
                        "parsePredefinedTheme Folder is not exist.");
                continue;
            }

            ThemeDescription descriptionXML = parseDescriptionXml(themeFolderPath);
            if (descriptionXML == null) {
                ThemeLog.infoAlways("ThemePackageParse",
                        "parsePredefinedTheme descriptionXML is null.");
                continue;
            }

            long importTime = FileManagerHelper.getCurrentTime();
            LocalTheme localTheme = new LocalTheme();
            // Predefined themes, like the default one, get size 0 and no ids, MD5 or price.
            localTheme.setThemeSize(0);
            localTheme.setmImportTime(importTime);
            localTheme.setThemeType(2);
            localTheme.setLocalId(name);
            localTheme.setThemeInfosPath(themeFolderPath);
            localTheme.setDescriptionXML(descriptionXML);
            predefinedThemes.add(localTheme);
        }
        return predefinedThemes;
    }

    /**
     * Builds a single type 4 LocalTheme for the folder at FileManagerHelper.getThemeMixUsingPath,
     * with local id themeMixUsingDir and pay type 0. The result is returned directly and not added
     * to the shared list.
     */
    public LocalTheme parseCurrentMixTheme() {
        ThemeLog.debug("ThemePackageParse", "parseCurrentMixTheme");
        String mixThemeInfosPath = FileManagerHelper.getThemeMixUsingPath();
        LocalTheme localTheme = null;
        // Returns null when the path exists as a plain file; for a missing folder, the description
        // lookup below fails and null is returned too.
        if (!isThemeFolderEmpty(mixThemeInfosPath)) {

            // The mixed-theme path is itself the theme folder, so description.xml must sit
            // directly inside it.
            ThemeDescription descriptionXML = parseDescriptionXml(mixThemeInfosPath);
            if (descriptionXML == null) {
                ThemeLog.infoAlways("ThemePackageParse",
                        "parseCurrentMixTheme descriptionXML is null.");
                return null;
            }

            long importTime = FileManagerHelper.getCurrentTime();

            localTheme = new LocalTheme();
            localTheme.setThemeInfosPath(mixThemeInfosPath);
            localTheme.setThemeType(4);
            localTheme.setLocalId(FileManagerHelper.themeMixUsingDir);
            localTheme.setThemeInfosPath(mixThemeInfosPath);
            localTheme.setmImportTime(importTime);
            localTheme.setPayType(0);
            localTheme.setDescriptionXML(descriptionXML);
        }

        return localTheme;
    }

}
