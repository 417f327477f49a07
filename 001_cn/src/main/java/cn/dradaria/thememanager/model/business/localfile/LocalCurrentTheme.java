/*
 * Reports the unique flag of the theme currently in use, read from description.xml in
 * FileManagerHelper.currentThemeDir. getLocalUsingTheme calls parseCurrentTheme. That method first
 * walks the directory tree purely for debug logging, then builds and validates a ThemeDescription.
 * A missing file, an invalid description or an empty flag each yield null, and no state is kept
 * between calls.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;

public class LocalCurrentTheme {

    private static final String TAG = "LocalCurrentUsingTheme";

    /**
     * Recurses depth-first into every subdirectory. A file whose name starts with
     * default_wallpaper or default_lock_wallpaper is hashed, but the digest is only written to the
     * debug log.
     */
    private void scanFolder(String pathStr) {
        File path = new File(pathStr);
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            // listFiles gives null when the directory cannot be read or an I/O error occurs, so
            // the loop is skipped in that case.
            if (files != null) {
                for (File subFile : files) {
                    if (subFile != null) {
                        if (subFile.isFile()) {
                            ThemeLog.debug(TAG, "loopFolder file: " + subFile.getAbsolutePath());
                            if (subFile.getName().startsWith("default_wallpaper") || subFile.getName().startsWith("default_lock_wallpaper")) {
                                String fileMd5 = Md5Util.getFileMd5(subFile.getAbsolutePath());
                                ThemeLog.debug(TAG, "loopFolder fileMd5: " + fileMd5);
                            }
                        } else {
                            ThemeLog.debug(TAG, "loopFolder folder: " + subFile.getAbsolutePath());
                            scanFolder(subFile.getAbsolutePath());
                        }
                    } else {
                        ThemeLog.debug(TAG, "loopFolder file is null");
                    }
                }
            } else {
                ThemeLog.debug(TAG, "loopFolder files array is null");
            }
        } else {
            ThemeLog.debug(TAG, "loopFolder " + pathStr + " is file");
        }
    }

    private ThemeDescription parseDescription(String currentThemePath) {
        String descriptionXmlPath = currentThemePath + File.separator + "description.xml";
        ThemeDescription descriptionXML = null;
        // Checking existence first means a missing file returns null before any ThemeDescription
        // is constructed or parsed.
        if (!new File(descriptionXmlPath).exists()) {
            ThemeLog.infoAlways(TAG, "parseXml file is not exist.");
            return null;
        }
        descriptionXML = new ThemeDescription(descriptionXmlPath);
        // A description that fails checkDescValid is treated exactly like a missing one.
        if (!descriptionXML.checkDescValid()) {
            ThemeLog.infoAlways(TAG, "parseXml descriptionXML is invalid.");
            return null;
        }
        return descriptionXML;
    }

    private String parseCurrentTheme() {
        String currentThemePath = FileManagerHelper.currentThemeDir;
        scanFolder(currentThemePath);
        ThemeDescription descriptionXML = parseDescription(currentThemePath);
        if (descriptionXML == null) {
            ThemeLog.infoAlways(TAG, "parseCurrentTheme descriptionXML is null.");
            return null;
        }
        String currentTheme = descriptionXML.getThemeUniqueFlag();
        ThemeLog.debug(TAG, "parseCurrentTheme  currentTheme: " + currentTheme);
        return currentTheme;
    }

    public String getLocalUsingTheme() {
        String usingTheme = parseCurrentTheme();
        ThemeLog.debug(TAG, "getLocalUsingTheme  usingTheme: " + usingTheme);
        // TextUtils.isEmpty covers both null from a failed parse and an empty flag string, so
        // callers see either null or a non-empty flag.
        if (!TextUtils.isEmpty(usingTheme)) {
            return usingTheme;
        }
        ThemeLog.infoAlways(TAG, "getLocalUsingTheme error! usingTheme flag is empty");
        return null;
    }

}
