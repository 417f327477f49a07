/*
 * Resolves the external storage root once, when the class loads, and builds every theme, font,
 * ringtone, AOD, dial and temp folder path from it. The static block also picks the system theme
 * folder by Android version and makes sure its "current" and "fonts" folders exist as directories.
 * Callers run initFolders or createAppFolders to create the app folders, then use the path getters
 * together with the copy, delete and rename helpers. Most getters return null when no external
 * storage was mounted at class load, and createFolder rejects such empty paths.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ResSortableBean;
import cn.dradaria.thememanager.util.HwVersionUtil;
import cn.dradaria.thememanager.util.StorageUtil;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class for dealing with files.
 */
public class FileManagerHelper {
    /**
     * Relative suffixes; getters prepend mainPath, so with mainPath "/sdcard" getRootPath gives
     * "/sdcard/WearStore" and getHiddenRootPath gives "/sdcard/.WearStore".
     */
    private static String rootDir = "/WearStore";
    private static String hiddenRootDir = "/.WearStore";
    public static final String hiddenRingtonesDir = hiddenRootDir + File.separator + "ringtones";
    public static final String hiddenThemeFilesDir = hiddenRootDir + File.separator + "theme_files";
    public static final String hiddenThemeInfosDir = hiddenRootDir + File.separator + "theme_infos";
    public static final String themeFilesDir = rootDir + File.separator + "theme_files";
    public static final String wallpapersDir = rootDir + File.separator + "wallpapers";
    public static final String ringtonesDir = rootDir + File.separator + "ringtones";
    /**
     * Not final because the static block may switch it to the default_golden folder.
     */
    public static String defaultThemeDir = "/system/media/theme/thememanager/default";
    public static final String fontFilesDir = rootDir + File.separator + "font_files";

    public static final String hiddenFontFilesDir = hiddenRootDir + File.separator + "font_files";
    public static final String hiddenFontInfosDir = hiddenRootDir + File.separator + "font_infos";
    public static final String currentFontDir = hiddenRootDir + File.separator + "current_font";

    /**
     * Assigned in the static block, where the folder depends on the SDK level.
     */
    public static final String currentThemeDir;
    public static final String currentFontsDir;

    public static final String decompressTempDir = hiddenThemeFilesDir + File.separator
            + "decompress.temp";

    public static final String themeMixDir = hiddenRootDir + File.separator + "theme_mix";
    public static final String themeMixUsingDir = hiddenRootDir + File.separator + "theme_mix"
            + File.separator + "using";
    public static final String themeMixBackupDir = hiddenRootDir + File.separator + "theme_mix"
            + File.separator + "backup";
    // theme_apply and theme_datas folders
    public static final String themeDatasDir = hiddenRootDir + File.separator + "theme_datas";
    public static final String themeApplyDir = themeDatasDir + File.separator + "theme_apply";

    /**
     * the theme preview file.
     */
    public final static String previewThumbnailPng = "preview" + File.separator
            + "preview_thumbnail.png";
    public final static String previewThumbnailJpg = "preview" + File.separator
            + "preview_thumbnail.jpg";

    public final static String fontPreviewThumbnailPng = "preview" + File.separator
            + "font_preview_thumbnail.png";
    public final static String fontPreviewThumbnailJpg = "preview" + File.separator
            + "font_preview_thumbnail.jpg";

    public final static String fontPreviewBigPng = "preview" + File.separator
            + "font_preview_thumbnail_big.png";
    public final static String fontPreviewBigJpg = "preview" + File.separator
            + "font_preview_thumbnail_big.jpg";

    public final static String fontPreviewBigSpecialPng = "preview" + File.separator
            + "font_preview_thumbnail_big_special.png";
    public final static String fontPreviewBigSpecialJpg = "preview" + File.separator
            + "font_preview_thumbnail_big_special.jpg";

    public final static String aodPreviewPng = "preview" + File.separator
            + "aod_preview_thumbnail.png";
    public final static String aodPreviewJpg = "preview" + File.separator
            + "aod_preview_thumbnail.jpg";

    public final static String dialplatePreviewPng = "preview" + File.separator
            + "dialplate_thumbnail.png";
    public final static String dialplatePreviewJpg = "preview" + File.separator
            + "dialplate_thumbnail.jpg";

    /**
     * the main path, maybe null.
     */
    public final static String mainPath;
    /**
     * Filled with "description.xml" and "preview" at the end of the static block.
     */
    public final static Set<String> reservedNames = new HashSet<String>();
    static {

        if (HwVersionUtil.isHcVersion()) {
            defaultThemeDir = "/system/media/theme/thememanager/default_golden";
        }
        String systemFolder = Environment.getDataDirectory().getAbsolutePath()
                + "/system/theme/";
        // Above Android M (API 23) the folder is <data>/theme/ rather than <data>/system/theme/.
        // With a data directory of "/data", currentThemeDir becomes "/data/theme/current".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            systemFolder = Environment.getDataDirectory().getAbsolutePath()
                    + "/theme/";
            ThemeLog.infoAlways("FileManagerHelper",
                    "init systemFolderSDK_INT > Android M");
        }
        currentThemeDir = systemFolder + "current";
        currentFontsDir = currentThemeDir + "/fonts/";
        File currentDir = new File(currentThemeDir);
        // A plain file at the folder path is deleted and replaced by a directory. If the delete
        // fails, only a log entry is written and no folder is made.
        if (currentDir.exists()) {
            if (currentDir.isFile()) {
                boolean deleteOk = currentDir.delete();
                if (!deleteOk) {
                    ThemeLog.warnAlways("FileManagerHelper",
                            "init Error! delete same name file fail");
                } else {
                    currentDir.mkdir();
                }
            }
        } else {
            currentDir.mkdir();
        }
        // currentFontsDir lies inside currentThemeDir, so it can only be created after the block
        // above has created that folder.
        File font_currentDir = new File(currentFontsDir);
        if (font_currentDir.exists()) {
            if (font_currentDir.isFile()) {
                boolean deleteOk = font_currentDir.delete();
                if (!deleteOk) {
                    ThemeLog.infoAlways("FileManagerHelper",
                            "init Error! delete same name file fail.");
                } else {
                    font_currentDir.mkdir();
                }
            }
        } else {
            font_currentDir.mkdir();
        }
        // Resolved only here, so storage mounted or removed later is not seen until the process
        // restarts.
        mainPath = resolveMainPath();
        reservedNames.add("description.xml");
        reservedNames.add("preview");
    }

    private static void createPreviewFolders() {
        createFolder(getRootPath());
        createFolder(getThemeFilesPath());
        createFolder(getWallpapersPath());
    }

    private static String resolveMainPath() {
        File path = getExternalStorageRoot();
        if (path != null) {
            String mainPath = path.getAbsolutePath();
            ThemeLog.debug("FileManagerHelper", "MainPath = " + mainPath);
            return mainPath;
        } else {
            return null;
        }
    }

    /**
     * When primary external storage is removable, the secondary storage reported by StorageUtil is
     * used; otherwise the primary one is used. Either one counts only if its state is
     * MEDIA_MOUNTED, else null.
     */
    private static File getExternalStorageRoot() {
        if (Environment.isExternalStorageRemovable()) {
            if (Environment.MEDIA_MOUNTED.equals(StorageUtil
                    .getSecondaryStorageState())) {
                return StorageUtil.getSecondaryStorageDir();
            }
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                return Environment.getExternalStorageDirectory();
            }
        }
        return null;
    }

    /**
     * Without a main path the folder lies in the app cache folder. Falls back to the app cache
     * folder itself when the folder neither exists nor can be created.
     */
    public static File getThemeSubDir(Context context, String subDir) {
        // With mainPath null, the parent is the cache dir, e.g. <cache>/<subDir>. The cache dir
        // itself is returned only when the folder neither exists nor can be made.
        File outDir = new File(mainPath != null ? mainPath : context.getCacheDir().getPath(), subDir);
        return outDir.exists()
                || outDir.mkdirs() ? outDir : context.getCacheDir();
    }

    /**
     * Maps 1 dynamic, 2 static, 3 words, 4 simulated clock and 5 digital clock. Any other value
     * falls back to the dynamic image folder.
     */
    public static String getAodFolderByType(int restype) {
        if (restype == 1) { // type dynamic
            return getAodDynamicImagePath();
        } else if (restype == 2) { // type static
            return getAodStaticImagePath();
        } else if (restype == 4) { // type simulated clock
            return getAodSimulatedClockPath();
        } else if (restype == 5) { // type digital clock
            return getAodDigitalClockPath();
        } else if (restype == 3) { // type words
            return getAodWordsPath();
        }
        return getAodDynamicImagePath();
    }

    /**
     * get wallpaper image name . if url != null resId + "_" + System.currentTimeMillis() +
     * url.substring(url.lastIndexOf(".")); if url is empty return null.
     */
    public static String getWallpaperSaveName(String resId, String url) {
        if (TextUtils.isEmpty(url)) {
            ThemeLog.infoAlways("FileManagerHelper", "getWallpaperSaveName url is null");
            return null;
        }
        // The extension is taken from the last dot: resId "7" and url "a/b.jpg" give
        // "7_<millis>.jpg".
        String type = url.substring(url.lastIndexOf("."));
        String saveName = resId + "_" + System.currentTimeMillis() + type;
        return saveName;
    }

    /**
     * App folders are created before the visible preview folders, and that step also clears the
     * temp folder each time it runs.
     */
    public static void initFolders() {
        // create app folders for localfile management
        createAppFolders();
        // create preview folders for collection usage
        createPreviewFolders();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the contents are removed; the folder itself stays. Failures on single children are not
     * reported.
     */
    public static void deleteChildren(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File[] childrens = file.listFiles();
        if (childrens == null || childrens.length <= 0) {
            return;
        }
        for (File children : childrens) {
            deleteFileOrFolder(children);
        }
    }

    /**
     * @return true support update or download . false not support update or
     *         download
     */
    public static boolean hasStorageFor(final ResSortableBean bean) {
        // A null bean returns false. Beans that are neither LocalTheme nor LocalFont keep type 0
        // and skip the check, so they return true.
        if (bean == null) {
            return false;
        }
        int resType = 0;
        long resSize = 0;
        if (bean instanceof LocalTheme) {
            LocalTheme theme = (LocalTheme) bean;
            resType = theme.getThemeType();
            resSize = theme.getThemeSize();
        } else if (bean instanceof LocalFont) {
            LocalFont font = (LocalFont) bean;
            resType = font.getFontType();
            resSize = font.getFontSize();
        }
        // Only type 2 resources are checked; every other type passes without looking at free
        // space.
        if (2 == resType) {
            long freeSize = getAvailableStorageSize();
            // 100 MB
            long low_storage_threshold = 100 * 1024 * 1024;
            if (freeSize == -1) {
                ThemeLog.error("FileManagerHelper", "checkStorage freeSize is -1");
                return false;
            } else if (freeSize < low_storage_threshold
                    && freeSize < resSize * 2 + 10 * 1024 * 1024) {
                ThemeLog.error("FileManagerHelper", "checkStorage size: " + freeSize
                        + ", themeSize:" + resSize);
                return false;
            }
        }
        return true;
    }

    public static boolean renameFile(File from, File to) {
        // Returns the renameTo result unchanged; the debug log also records whether the target
        // exists afterward.
        final boolean renameSucc = from.renameTo(to);
        ThemeLog.debug("FileManagerHelper", "renameFile  ret: " + renameSucc + ",  newFile: " + to);
        ThemeLog.debug("FileManagerHelper",
                "renameFile  newFile: " + to.getAbsolutePath() + ", " + to.exists());
        return renameSucc;
    }

    /**
     * Copies recursively and stops at the first child that fails. The result is false if the
     * source is missing or a file, if the target folder cannot be made, or if any child copy
     * fails.
     */
    public static boolean copyFolder(final File fromFolder, final File toFolder,
            boolean isFixFile) {
        if (fromFolder != null && fromFolder.exists() && !fromFolder.isFile()) {
            ThemeLog.debug("FileManagerHelper",
                    "copyFolder sourceFolder:" + fromFolder.getAbsolutePath()
                            + ", destFolder:" + toFolder.getAbsolutePath());
            boolean makeOk = false;
            if (toFolder.exists()) {
                // A plain file sitting at the target path is deleted so a folder can take its
                // place. An existing target folder is merged into, not emptied.
                if (toFolder.isFile()) {
                    boolean deleteOk = deleteFileOrFolder(toFolder);
                    if (!deleteOk) {
                        ThemeLog.infoAlways("FileManagerHelper", "copyFolder delete file error");
                        return false;
                    }
                    makeOk = toFolder.mkdirs();
                } else {
                    makeOk = true;
                }
            } else {
                makeOk = toFolder.mkdirs();
            }
            if (makeOk) {
                File[] files = fromFolder.listFiles();
                if (files != null && files.length > 0) {
                    for (File item : files) {
                        final File childTo = new File(toFolder.getAbsolutePath() + File.separator
                                + item.getName());
                        if (item.isFile()) {
                            // makeOk is reused for each child's result, so after the break it
                            // holds the failure returned to the caller.
                            makeOk = copyFileContent(item, childTo, isFixFile);
                        } else {
                            makeOk = copyFolder(item, childTo, isFixFile);
                        }
                        if (!makeOk) {
                            ThemeLog.infoAlways("FileManagerHelper", "copyFolder error!");
                            break;
                        }
                    }
                }
            } else {
                ThemeLog.infoAlways("FileManagerHelper", "copyFolder error! mkdirs fail");
            }
            return makeOk;
        } else {
            ThemeLog.infoAlways("FileManagerHelper", "copyFolder error folder is null or file");
            return false;
        }
    }

    /**
     * Returns true when a directory exists at the path afterward. A same-named file is deleted
     * first, and null or empty paths are rejected.
     */
    public static boolean createFolder(String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            ThemeLog.infoAlways("FileManagerHelper", "createFolder path is null");
            return false;
        }
        boolean makeOk = false;
        final File folder = new File(folderPath);
        if (folder.exists()) {
            if (folder.isFile()) {
                final boolean deleteOk = folder.delete();
                if (!deleteOk) {
                    ThemeLog.infoAlways("FileManagerHelper",
                            "createFolder Error, delete same name file fail.");
                } else {
                    makeOk = folder.mkdirs();
                }
            } else {
                makeOk = true;
            }
        } else {
            makeOk = folder.mkdirs();
        }
        if (!makeOk) {
            ThemeLog.infoAlways("FileManagerHelper", "createFolder Error! mkdir fail");
        }
        return makeOk;
    }

    public static boolean copyFile(String fromPath, String toPath, boolean fixFile) {
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
            return false;
        }
        return copyFileContent(new File(fromPath), new File(toPath), fixFile);
    }

    /**
     * Creates the folders the app uses and clears the temp folder.
     */
    public static void createAppFolders() {
        // These calls depend on mainPath; when it is null the null-guarded getters give null, and
        // createFolder logs and returns false for those.
        createFolder(getHiddenRootPath());
        createFolder(getHiddenThemeFilesPath());
        createFolder(getHiddenThemeInfosPath());
        createFolder(getHiddenRingtonesPath());

        createFolder(getThemeDatasPath());

        createFolder(getHiddenFontFilesPath());
        createFolder(getHiddenFontInfosPath());
        createFolder(getCurrentFontPath());

        createFolder(getThemeMixUsingPath());
        createFolder(getThemeMixBackupPath());

        createFolder(getAodDynamicImagePath());
        createFolder(getAodStaticImagePath());
        createFolder(getAodSimulatedClockPath());
        createFolder(getAodDigitalClockPath());
        createFolder(getAodWordsPath());

        // clear temp
        String tempPath = getTempPath();
        if (!TextUtils.isEmpty(tempPath)) {
            deleteFileOrFolder(new File(tempPath));
        }
    }

    /**
     * Deletes a file, or a folder with everything in it; returns true if nothing
     * exists at that place.
     */
    public static boolean deleteFileOrFolder(File fileOrFolder) {
        // Recurses depth first, so a folder is emptied before its own delete. A null or missing
        // path returns true.
        if (fileOrFolder != null && fileOrFolder.exists()) {
            if (fileOrFolder.isFile()) {
                ThemeLog.debug("FileManagerHelper",
                        "delete file: " + fileOrFolder.getAbsolutePath());
                return fileOrFolder.delete();
            } else {
                File[] children = fileOrFolder.listFiles();
                if (children != null && children.length > 0) {
                    for (File child : children) {
                        // Child results are ignored, but a child left behind makes the folder's
                        // own delete fail, so that failure still reaches the result.
                        deleteFileOrFolder(child);
                    }
                }
                ThemeLog.debug("FileManagerHelper",
                        "delete folder: " + fileOrFolder.getAbsolutePath());
                return fileOrFolder.delete();
            }
        } else {
            ThemeLog.debug("FileManagerHelper",
                    "fileOrFolder == null || !fileOrFolder.exists()");
            return true;
        }
    }

    /**
     * Copies one file's bytes. It fails on null arguments or directories, and also when the target
     * exists and isFixFile is false.
     */
    public static boolean copyFileContent(File from, File to, boolean isFixFile) {
        boolean copyResult = false;
        if (from == null || to == null || from.isDirectory() || to.isDirectory()) {
            ThemeLog.infoAlways("FileManagerHelper",
                    " error from or to is null or is directory");
            return copyResult;
        }
        boolean preCopy = true;
        // With isFixFile the existing target is deleted first; if that delete fails, nothing is
        // copied and false is returned.
        if (to.exists()) {
            if (isFixFile) {
                preCopy = to.delete();
            } else {
                preCopy = false;
            }
        }
        if (preCopy) {
            InputStream fis = null;
            OutputStream fos = null;
            try {
                byte[] buffer = new byte[1024];
                int length = 0;
                fis = new FileInputStream(from);
                fos = new FileOutputStream(to);
                // read returns -1 at end of stream, ending the loop. Each pass writes only the
                // bytes read, at most 1024.
                while ((length = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
                copyResult = true;
                ThemeLog.debug("FileManagerHandler", "copy " + from.getAbsolutePath() + " to "
                        + to.getAbsolutePath() + " success");
            } catch (IOException e) {
                copyResult = false;
            } finally {
                // Both streams are closed whether the copy succeeded or threw; an IOException only
                // turns the result to false.
                closeQuietly(fis);
                closeQuietly(fos);
            }
        }
        return copyResult;
    }

    /**
     * @return false for an empty path, a missing path or a non-empty directory;
     *         true for an empty directory or an existing path that is not a directory
     */
    public static boolean isEmptyFolder(String folder) {
        boolean isEmpty = false;
        if (TextUtils.isEmpty(folder)) {
            ThemeLog.infoAlways("FileManagerHelper", "isEmptyFolder path is empty");
            return false;
        }
        File folderFile = new File(folder);
        if (folderFile.exists()) {
            if (folderFile.isDirectory()) {
                File[] childrens = folderFile.listFiles();
                // A null listing (an I/O error) counts as not empty.
                if (childrens == null || childrens.length > 0) {
                    return false;
                }
                isEmpty = true;
            } else {
                ThemeLog.infoAlways("FileManagerHelper", "isEmptyFolder not directory");
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    /**
     * @return Returns bytes count available to the app.
     */
    public static long getAvailableStorageSize() {
        // Returns -1 when there is no mainPath, which hasStorageFor treats as a failure. Otherwise
        // block size times available blocks, e.g. 4096 × 1000 = 4,096,000 bytes.
        if (mainPath == null) {
            return -1;
        }
        StatFs statf = new StatFs(mainPath);
        return statf.getBlockSizeLong() * statf.getAvailableBlocksLong();
    }

    /**
     * Null-guarded getters: each returns null when mainPath is null, else mainPath plus the
     * matching constant.
     */
    public static String getHiddenRootPath() {
        return mainPath == null ? null : mainPath + hiddenRootDir;
    }

    public static String getHiddenRingtonesPath() {
        return mainPath == null ? null : mainPath + hiddenRingtonesDir;
    }

    public static String getHiddenThemeFilesPath() {
        return mainPath == null ? null : mainPath + hiddenThemeFilesDir;
    }

    public static String getHiddenThemeInfosPath() {
        return mainPath == null ? null : mainPath + hiddenThemeInfosDir;
    }

    public static String getThemeMixUsingPath() {
        return mainPath == null ? null : mainPath + themeMixUsingDir;
    }

    public static String getThemeMixBackupPath() {
        return mainPath == null ? null : mainPath + themeMixBackupDir;
    }

    /**
     * The five AOD folders share the .WearStore/aod_files parent and match the types chosen in
     * getAodFolderByType.
     */
    public static String getAodDynamicImagePath() {
        return mainPath + hiddenRootDir + File.separator + "aod_files"
                + File.separator + "dynamic_image";
    }

    public static String getAodStaticImagePath() {
        return mainPath + hiddenRootDir + File.separator + "aod_files"
                + File.separator + "static_image";
    }

    public static String getAodSimulatedClockPath() {
        return mainPath + hiddenRootDir + File.separator + "aod_files"
                + File.separator + "simulated_clock";
    }

    public static String getAodDigitalClockPath() {
        return mainPath + hiddenRootDir + File.separator + "aod_files"
                + File.separator + "digital_clock";
    }

    public static String getAodWordsPath() {
        return mainPath + hiddenRootDir + File.separator + "aod_files"
                + File.separator + "words";
    }

    // font
    public static String getHiddenFontFilesPath() {
        return mainPath == null ? null : mainPath + hiddenFontFilesDir;
    }

    public static String getHiddenFontInfosPath() {
        return mainPath == null ? null : mainPath + hiddenFontInfosDir;
    }

    public static String getCurrentFontPath() {
        return mainPath == null ? null : mainPath + currentFontDir;
    }

    // get theme_datas folder
    public static String getThemeDatasPath() {
        return mainPath == null ? null : mainPath + themeDatasDir;
    }

    public static String getTempPath() {
        // The temp folder is deleted on each createAppFolders call.
        return mainPath == null ? null : mainPath + hiddenRootDir + File.separator + "temp";
    }

    public static String getDecompressTempPath() {
        return mainPath == null ? null : mainPath + decompressTempDir;
    }

    /**
     * get the root path of theme folder, it is fixed, preview folder should
     * under this path.
     */
    public static String getRootPath() {
        return mainPath == null ? null : mainPath + rootDir;
    }

    public static String getThemeFilesPath() {
        return mainPath == null ? null : mainPath + themeFilesDir;
    }

    public static String getThemeApplyPath() {
        return mainPath == null ? null : mainPath + themeApplyDir;
    }


    public static String getWallpapersPath() {
        return mainPath == null ? null : mainPath + wallpapersDir;
    }

    /**
     * Wrapper used by DialPackageParser to stamp import times.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getDialFilesPath() {
        // DialPackageParser scans this folder, treating each entry as one dial.
        return mainPath + hiddenRootDir + File.separator + "dial_files";
    }


}
