/*
 * Turns each LocalTheme passed to the constructor into a MixThemeBean holding its id, names,
 * paths, priority, import time and a comma-separated string of module numbers. parseThemes calls
 * parseTheme once per theme. Free themes take their numbers from the names of the theme folder's
 * children. Paid themes take them from entries of a decrypted archive: the folder is copied into
 * the apply directory, a header is cut from neo.theme, the rest is AES-decrypted into a zip, and
 * the temporary files are then deleted. Every module string starts with "1,0".
 */
package cn.dradaria.thememanager.model.business.localfile;

import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.MixThemeBean;
import cn.dradaria.thememanager.model.data.ThemeExtraInfoBean;
import cn.dradaria.thememanager.model.business.payment.AesUtils;
import cn.dradaria.thememanager.util.FileHelper;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MixThemeParser {
    private static final String TAG = "MixThemeParse";
    /**
     * Stays null when the no-argument constructor is used, and parseThemes then returns an empty
     * list.
     */
    private List<LocalTheme> themes;

    public MixThemeParser() {

    }

    public MixThemeParser(List<LocalTheme> themes) {
        this.themes = themes;
    }

    /**
     * Reads getDescriptionXML fields directly, so each theme needs a description. Each call
     * appends exactly one bean to mixThemes.
     */
    private void parseTheme(LocalTheme theme, List<MixThemeBean> mixThemes) {
        MixThemeBean mixTheme = new MixThemeBean();

        mixTheme.setThemeId(theme.getThemeId());
        mixTheme.setThemeName(theme.getDescriptionXML().getTitleCn());
        mixTheme.setUniqueFlag(theme.getDescriptionXML().getThemeUniqueFlag());
        mixTheme.setThemeDesc(theme.getDescriptionXML().getDescription());
        mixTheme.setThemeType(theme.getThemeType());
        mixTheme.setThemePath(theme.getThemeInfosPath());
        mixTheme.setPriority(theme.getPriority());
        mixTheme.setImportTime(theme.getImportTime());

        StringBuilder moduleTypes = null;
        // pay type 0 is free, any other value is paid
        if (theme.getPayType() == 0) {
            ThemeLog.debug(TAG, mixTheme.getThemeName() + " is free theme");
            moduleTypes = getFreeThemeModules(theme.getThemeInfosPath());
        } else {
            ThemeLog.debug(TAG, mixTheme.getThemeName() + " is pay theme");
            moduleTypes = getPaidThemeModules(theme);
        }

        // Both helpers return a builder that already starts with "1,0", even on their failure
        // paths.
        mixTheme.setModuleTypes(moduleTypes.toString());

        mixThemes.add(mixTheme);
    }

    /**
     * The three working paths are fixed names inside the apply directory, so every call reuses the
     * same files.
     */
    public StringBuilder getPaidThemeModules(LocalTheme theme) {
        StringBuilder moduleTypes = new StringBuilder();
        moduleTypes.append(1);
        moduleTypes.append(",");
        moduleTypes.append(0);

        String key = theme.getKey();
        String iv = theme.getIv();

        String neoThemeFileName = FileManagerHelper.getThemeApplyPath() + File.separator
                + "neo.theme";
        String themeFilePath = FileManagerHelper.getThemeApplyPath() + File.separator
                + "1.temp";
        String zipThemeFilePath = FileManagerHelper.getThemeApplyPath() + File.separator + "2.temp";

        // The copy places the theme's neo.theme in the apply directory, where the later steps read
        // it. If the copy fails, only "1,0" is returned.
        if (!FileManagerHelper.copyFolder(new File(theme.getThemeInfosPath()),
                new File(FileManagerHelper.getThemeApplyPath()), true)) {
            ThemeLog.warnAlways(TAG, "getPaidThemeSupportModules copyFolder failed");
            return moduleTypes;
        }

        ThemeExtraInfoBean extraInfoBean = FileHelper.readChargeThemeInfos(neoThemeFileName);
        
        if (extraInfoBean != null) {
            extraInfoBean.setHasAuth(theme.getAuthStatus());
        }

        // Writes neo.theme without its header into 1.temp, and the decryption reads from there. If
        // this step fails, "1,0" is returned.
        if (!FileHelper.cutEncryptFileHead(neoThemeFileName, themeFilePath)) {
            ThemeLog.warnAlways(TAG, "getPaidThemeSupportModules cutEncryptFileHead failed");
            return moduleTypes;
        }

        ThemeLog.debug(TAG, "getPaidThemeSupportModules key present = " + (key != null));
        ThemeLog.debug(TAG, "getPaidThemeSupportModules iv present = " + (iv != null));

        // If decryption fails, 1.temp is deleted here before "1,0" is returned, because the
        // finally block below is never reached on this path.
        if (!AesUtils.decryptFile(themeFilePath, zipThemeFilePath, key, iv)) {
            ThemeLog.warnAlways(TAG, "getPaidThemeSupportModules fileDecrypt failed");
            FileManagerHelper.deleteFileOrFolder(new File(themeFilePath));
            return moduleTypes;
        }

        ZipFile zipFile = null;
        String themeName = theme.getDescriptionXML().getTitleCn();
        try {
            zipFile = new ZipFile(zipThemeFilePath);
            ZipEntry iconEntry = zipFile.getEntry("icons");
            ZipEntry dialerIconEntry = zipFile.getEntry("cn.dradaria.launcher");
            ZipEntry revertIconEntry = zipFile.getEntry("framework-nubia-res");
            // Each number is appended at most once, unlike the free path. For example, an archive
            // with both icons and cn.dradaria.launcher entries gives "1,0,2".
            if (iconEntry != null || dialerIconEntry != null || revertIconEntry != null) {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is support icon module");
                moduleTypes.append(",");
                moduleTypes.append(2);
            } else {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is not support icon module");
            }

            ZipEntry contactEntry = zipFile.getEntry("cn.dradaria.contacts");
            ZipEntry dialerEntry = zipFile.getEntry("com.android.phone");
            if (contactEntry != null || dialerEntry != null) {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is support call module");
                moduleTypes.append(",");
                moduleTypes.append(3);
            } else {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is not support call module");
            }

            ZipEntry mmsEntry = zipFile.getEntry("cn.dradaria.mms");
            if (mmsEntry != null) {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is support mms module");
                moduleTypes.append(",");
                moduleTypes.append(4);
            } else {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is not support mms module");
            }

            ZipEntry systemSettingEntry = zipFile.getEntry("com.android.settings");
            if (systemSettingEntry != null) {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is support setting module");
                moduleTypes.append(",");
                moduleTypes.append(5);
            } else {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is not support setting module");
            }

            // File.separator is "/" on Android, which matches zip entry names. A jpg is preferred
            // over a png when both exist. The wallpaper adds no module number; it is only
            // extracted.
            ZipEntry wallpaperEntry = zipFile.getEntry("wallpaper" + File.separator
                    + "default_wallpaper.jpg");
            ZipEntry wallpaperPngEntry = zipFile.getEntry("wallpaper" + File.separator
                    + "default_wallpaper.png");
            if (wallpaperEntry != null) {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is support wallpaper module");
                FileHelper.extractWallpaperFromNeoThemeZip(zipFile, wallpaperEntry, theme);
            } else if (wallpaperPngEntry != null) {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is support wallpaper module");
                FileHelper.extractWallpaperFromNeoThemeZip(zipFile, wallpaperPngEntry, theme);
            } else {
                ThemeLog.debug(TAG, "getPaidThemeSupportModules " + themeName + " is not support wallpaper module");
            }
        } catch (IOException w) {
            ThemeLog.warnAlways(TAG, "getPaidThemeSupportModules IOException w = " + w.toString());
        } finally {
            ThemeLog.debug(TAG, "getPaidThemeSupportModules delete encryptFile and decrypt File");
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    ThemeLog.warnAlways(TAG, "getPaidThemeSupportModules close zipFile error");
                }
            }
            FileManagerHelper.deleteFileOrFolder(new File(themeFilePath));
            FileManagerHelper.deleteFileOrFolder(new File(zipThemeFilePath));
            FileManagerHelper.deleteFileOrFolder(new File(neoThemeFileName));
        }
        return moduleTypes;
    }

    /**
     * Looks only at direct children of themePath, by name. Unlike the paid path, a number repeats
     * when several matching folders exist: icons plus cn.dradaria.launcher gives "1,0,2,2". Order
     * follows listFiles, which is unspecified. A missing or unreadable folder gives "1,0".
     */
    public StringBuilder getFreeThemeModules(String themePath) {
        StringBuilder moduleTypes = new StringBuilder();
        moduleTypes.append(1);
        moduleTypes.append(",");
        moduleTypes.append(0);
        File[] fileList = new File(themePath).listFiles();
        if (fileList == null) {
            return moduleTypes;
        }
        // Names are compared case-sensitively, and files and folders match alike.
        for (File f : fileList) {
            String moduleName = f.getName();
            if (moduleName.equals("icons")
                    || moduleName.equals("cn.dradaria.launcher")
                    || moduleName.equals("framework-nubia-res")) {
                moduleTypes.append(",");
                moduleTypes.append(2);
            } else if (moduleName.equals("cn.dradaria.contacts")
                    || moduleName.equals("com.android.phone")) {
                moduleTypes.append(",");
                moduleTypes.append(3);
            } else if (moduleName.equals("cn.dradaria.mms")) {
                moduleTypes.append(",");
                moduleTypes.append(4);
            } else if (moduleName.equals("com.android.settings")) {
                moduleTypes.append(",");
                moduleTypes.append(5);
            }
        }
        return moduleTypes;
    }

    /**
     * Builds a new list on each call, in the order of the themes list.
     */
    public List<MixThemeBean> parseThemes() {
        List<MixThemeBean> mixThemes = new ArrayList<MixThemeBean>();
        if (themes != null) {
            for (LocalTheme theme : themes) {
                parseTheme(theme, mixThemes);
            }
        }
        return mixThemes;
    }
}
