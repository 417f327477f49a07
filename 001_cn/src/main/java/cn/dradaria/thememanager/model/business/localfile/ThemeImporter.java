/*
 * Imports a zipped theme package into app storage and builds a LocalTheme describing it. Both
 * public imports follow the same ordered pipeline: validate the source, check free space, compute
 * the file MD5 as the local id, move or copy the package to a hidden .nb file, extract it into a
 * folder named by that id, then validate description.xml. Any failure returns an Integer code and,
 * in most paths, removes the .nb file and the extraction folder. On success only the extracted
 * folder remains. Free themes also get an id_info.extra sidecar and a lock-screen check; paid
 * themes are extracted under the theme data path instead.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeExtraInfoBean;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Holds no state; each import call works only on its arguments and the folders from
 * FileManagerHelper.
 */
public class ThemeImporter {

    /**
     * Imports a theme package: stores it in the hidden theme folder, extracts it into the theme
     * info folder and parses its description.xml.
     * 
     * @param themeFilePath theme file real path
     * @param extraInfo extra information of the theme
     * @param isLocal true to copy the source file, false to move it
     * @return the imported LocalTheme, or an Integer error code
     */
    public Object importTheme(String themeFilePath, ThemeExtraInfoBean extraInfo, boolean isLocal) {
        Integer errorCode = 1;

        // Integer results: 2 missing path, file or storage info; 3 invalid package or description;
        // 4 MD5 failure; 5 no space or failed copy; 6 extraction failure; 7 folder creation
        // failure. Callers must check instanceof LocalTheme.
        if (TextUtils.isEmpty(themeFilePath)) {
            ThemeLog.infoAlways("ThemeImport", "importTheme path is null");
            return 2;
        }

        // App folders must exist before the hidden paths below are used.
        FileManagerHelper.createAppFolders();

        File themeFile = new File(themeFilePath);
        if (!themeFile.exists()) {
            ThemeLog.infoAlways("ThemeImport", "importTheme  File is not exist!");
            return 2;
        }
        // Rejects non-theme archives before any space check or copy is attempted.
        if (!ZipFileHelper.isValidThemePackage(themeFile)) {
            ThemeLog.infoAlways("ThemeImport", "importTheme  Zip file is invalid!");
            return 3;
        }
        long availableStorageSize = 0l;

        // extraInfo must be non-null; it is read here without a check.
        long themeSize = extraInfo.getThemeSize();
        availableStorageSize = FileManagerHelper.getAvailableStorageSize();
        // -1 means the free space could not be determined and is reported with the same code as a
        // missing file.
        if (availableStorageSize == -1) {
            ThemeLog.error("ThemeImport", "importTheme  File is not exist");
            return 2;
        } else if (availableStorageSize < 2 * themeSize + 10 * 1024 * 1024) {
            ThemeLog.error("ThemeImport", "uncompressThemefiles themeSize: " + themeSize
                    + ", freeSize: " + availableStorageSize);
            return 5;
        }

        // The computed MD5 becomes the local id that names both the .nb file and the extraction
        // folder.
        String localId = Md5Util.getFileMd5(themeFilePath);
        if (TextUtils.isEmpty(localId)) {
            ThemeLog.infoAlways("ThemeImport", "importTheme calculateMD5 error!");
            return 4;
        }
        // A mismatch with the expected MD5 is only logged; the import continues with the computed
        // id.
        if(!localId.equals(extraInfo.getFileMd5())){
            ThemeLog.infoAlways("ThemeImport", "importTheme localId not equal fileMD5");
        }

        // Re-importing the same file content maps to the same .nb name and folder, because both
        // derive from localId.
        String themeBackupPath = FileManagerHelper.getHiddenThemeFilesPath() + File.separator
                + localId + ".nb";
        File backupFile = new File(themeBackupPath);
        String themeInfoPath = FileManagerHelper.getHiddenThemeInfosPath() + File.separator
                + localId;
        // A leftover .nb file for this id causes its old extracted folder to be wiped too, so
        // extraction starts from an empty folder.
        if (backupFile.exists()) {
            backupFile.delete();
            File saveDir = new File(themeInfoPath);
            FileManagerHelper.deleteFileOrFolder(saveDir);
            ThemeLog.infoAlways("ThemeImport", "importTheme deleteFileOrFolder");
        }
        boolean result = false;
        // Downloaded files are renamed when possible, falling back to a copy; local files are
        // always copied so the user's original stays.
        if (!isLocal) {
            ThemeLog.debug("ThemeImport", "importTheme renameFile, import theme after downloaded");
            result = FileManagerHelper.renameFile(themeFile, backupFile);
            if (result) {
                ThemeLog.info("ThemeImport", "importTheme renameFile success");
            } else {
                result = FileManagerHelper.copyFileContent(themeFile, backupFile, true);
            }
        } else {
            result = FileManagerHelper.copyFileContent(themeFile, backupFile, true);
        }

        // A failed copy may leave a partial .nb file, which is removed before returning.
        if (!result) {
            ThemeLog.infoAlways("ThemeImport", "importTheme copyFile result is false");
            FileManagerHelper.deleteFileOrFolder(backupFile);
            return 5;
        }

        // For downloads, the source is deleted once the .nb exists, completing the move whether
        // rename or copy was used.
        if (!isLocal) {
            FileManagerHelper.deleteFileOrFolder(themeFile);
        }

        // The extraction target must exist before decompressZip writes into it.
        boolean createResult = FileManagerHelper.createFolder(themeInfoPath);
        if (!createResult) {
            ThemeLog.infoAlways("ThemeImport", "importTheme createFolder, createResult is false");
            FileManagerHelper.deleteFileOrFolder(backupFile);
            return 7;
        }

        ZipFile zipFile = null;
        boolean isSuccess = false;
        try {
            // Extraction reads from the stored .nb copy, not the source path, which may already be
            // deleted.
            zipFile = new ZipFile(themeBackupPath);
        
            isSuccess = ZipFileHelper.decompressZip(zipFile, null, true, themeInfoPath);
            // The archive is closed before any cleanup, including before the folder and .nb file
            // are deleted on failure.
            FileManagerHelper.closeQuietly(zipFile);
            if (!isSuccess) {
                ThemeLog.infoAlways("ThemeImport", "importTheme decompressZip error");
                File saveDir = new File(themeInfoPath);
                FileManagerHelper.deleteFileOrFolder(saveDir);
                FileManagerHelper.deleteFileOrFolder(backupFile);
                return 6;
            }
        } catch (Exception e) {
            ThemeLog.warnAlways("ThemeImport", "importTheme Exception: " + e.getMessage());
            FileManagerHelper.closeQuietly(zipFile);
            File saveDir = new File(themeInfoPath);
            FileManagerHelper.deleteFileOrFolder(saveDir);
            FileManagerHelper.deleteFileOrFolder(backupFile);
            return 6;
        }

        // parse description.xml
        ThemeLog.debug("ThemeImport", "importTheme parse description.xml");
        // The description must exist in the extracted root and pass checkDescValid, or the whole
        // import is undone with code 3.
        ThemeDescription descriptionXML = parseDescriptionXml(themeInfoPath);
        if (descriptionXML == null) {
            ThemeLog.infoAlways("ThemeImport", "importTheme descriptionXML is null.");
            File saveDir = new File(themeInfoPath);
            FileManagerHelper.deleteFileOrFolder(saveDir);
            FileManagerHelper.deleteFileOrFolder(backupFile);
            return 3;
        }

        // check lockscreen
        if (RETURN_CODE_SUCCEED != checkLockScreen(descriptionXML, themeInfoPath)) {
            // Lock-screen rule failures are reported as code 3; this return does not delete the
            // folder or .nb file.
            return 3;
        }

        // After validation, the .nb file is no longer needed; only the extracted folder stays.
        FileManagerHelper.deleteFileOrFolder(backupFile);

        // Saves the four basic extra fields next to the extracted files, for
        // ThemeExtraJsonUtil.parseExtraJson to read later.
        String extraFilePath = themeInfoPath + File.separator + "id_info.extra";
        ThemeExtraJsonUtil.writeToFile(extraFilePath, extraInfo);
        LocalTheme localTheme = createLocalTheme(descriptionXML, extraInfo, localId, themeInfoPath);
        ThemeLog.debug("ThemeImport", "importTheme end");
        return localTheme;

    }

    /**
     * Same pipeline as importTheme, with differences: extraction goes under the theme data path,
     * there is no lock-screen check, and no id_info.extra is written.
     */
    public Object importPayTheme(String themeFilePath, ThemeExtraInfoBean extraInfo, boolean isLocal) {

        ThemeLog.debug("ThemeImport", "importPayTheme theme path : " + themeFilePath);
        Integer errorCode = 1;

        if (TextUtils.isEmpty(themeFilePath)) {
            ThemeLog.infoAlways("ThemeImport", "importPayTheme path is null");
            return 2;
        }
        FileManagerHelper.createAppFolders();

        File themeFile = new File(themeFilePath);
        if (!themeFile.exists()) {
            ThemeLog.infoAlways("ThemeImport", "importPayTheme File is not exist!");
            return 2;
        }

        if (!ZipFileHelper.isValidThemePackage(themeFile)) {
            ThemeLog.infoAlways("ThemeImport", "importPayTheme zip file is invalid!");
            return 3;
        }
        long availableStorageSize = 0l;
        long themeSize = extraInfo.getThemeSize();

        availableStorageSize = FileManagerHelper.getAvailableStorageSize();
        if (availableStorageSize == -1) {
            ThemeLog.error("ThemeImport", "importPayTheme freeSize == -1");
            return 2;
        } else if (availableStorageSize < 2 * themeSize + 10 * 1024 * 1024) {
            ThemeLog.error("ThemeImport", "importPayTheme freeSize themeSize: " + themeSize
                    + ", freeSize: " + availableStorageSize);
            return 5;
        }

        String localId = Md5Util.getFileMd5(themeFilePath);
        if (TextUtils.isEmpty(localId)) {
            ThemeLog.infoAlways("ThemeImport", "importPayTheme  localId is null");
            return 4;
        }
        
        if(!localId.equals(extraInfo.getFileMd5())){
            ThemeLog.infoAlways("ThemeImport", "importPayTheme localId not equal fileMD5");
        }
        ThemeLog.info("ThemeImport", "importPayTheme calculateMD5"  + " FileMD5 = " +extraInfo.getFileMd5() + ", localId = " + localId);

        String themeBackupPath = FileManagerHelper.getHiddenThemeFilesPath() + File.separator
                + localId + ".nb";
        File backupFile = new File(themeBackupPath);
        // Paid themes live under getThemeDatasPath rather than the hidden info path used by
        // importTheme.
        String payThemeSaveFolder = FileManagerHelper.getThemeDatasPath() + File.separator
                + localId;

        if (backupFile.exists()) {
            backupFile.delete();
            File saveDir = new File(payThemeSaveFolder);
            FileManagerHelper.deleteFileOrFolder(saveDir);
            ThemeLog.infoAlways("ThemeImport", "importPayTheme deleteFileOrFolder error");
        }
        boolean result = false;
        // Local sources are copied; downloads are renamed, with a copy as fallback when rename
        // fails.
        if (isLocal) {
            ThemeLog.debug("ThemeImport", "importPayTheme copy local source theme zip file");
            result = FileManagerHelper.copyFileContent(themeFile, backupFile, true);
        } else {
            ThemeLog.debug("ThemeImport", "importPayTheme renameFile, import theme after downloaded");
            result = FileManagerHelper.renameFile(themeFile, backupFile);
            if(!result) {
                result = FileManagerHelper.copyFileContent(themeFile, backupFile, true);
                ThemeLog.debug("ThemeImport", "importPayThemecopyFile  result: " + result);
            }else {
                ThemeLog.info("ThemeImport", "importPayTheme renameFile success");
            }

        }

        if ( !result) {
            ThemeLog.infoAlways("ThemeImport", "importPayTheme copyFile result: " + result);
            FileManagerHelper.deleteFileOrFolder(backupFile);
            return 5;
        }
        if (!isLocal) {

            ThemeLog.debug("ThemeImport", "importPayTheme delete source theme zip file. result: "
                    + result);
            FileManagerHelper.deleteFileOrFolder(themeFile);
        }

        boolean createResult = FileManagerHelper.createFolder(payThemeSaveFolder);
        if (!createResult) {
            ThemeLog.infoAlways("ThemeImport", "importPayTheme createFolder, createResult: "
                    + createResult);
            FileManagerHelper.deleteFileOrFolder(backupFile);
            return 7;
        }
        ZipFile zipFile = null;
        boolean isSuccess = false;
        try {
            zipFile = new ZipFile(themeBackupPath);
            ThemeLog.info("ThemeImport", "importPayTheme decompressZip to payThemeSaveFolder: " + payThemeSaveFolder);

            isSuccess = ZipFileHelper.decompressZip(zipFile, null, true, payThemeSaveFolder);
            FileManagerHelper.closeQuietly(zipFile);
            if (!isSuccess) {
                ThemeLog.infoAlways("ThemeImport", "importPayTheme decompressZip error");
                File saveDir = new File(payThemeSaveFolder);
                FileManagerHelper.deleteFileOrFolder(saveDir);
                FileManagerHelper.deleteFileOrFolder(backupFile);
                return 6;
            }
        } catch (Exception e) {
            ThemeLog.warnAlways("ThemeImport", "importPayTheme Exception: " + e.getMessage());
            FileManagerHelper.closeQuietly(zipFile);
            File saveDir = new File(payThemeSaveFolder);
            FileManagerHelper.deleteFileOrFolder(saveDir);
            FileManagerHelper.deleteFileOrFolder(backupFile);
            return 6;

        }
        // parse description.xml
        ThemeLog.debug("ThemeImport", "importPayTheme parse description.xml");
        ThemeDescription descriptionXML = parseDescriptionXml(payThemeSaveFolder);
        if (descriptionXML == null) {
            ThemeLog.infoAlways("ThemeImport", "importPayThemedescriptionXML is null.");
            File saveDir = new File(payThemeSaveFolder);
            FileManagerHelper.deleteFileOrFolder(saveDir);
            FileManagerHelper.deleteFileOrFolder(backupFile);
            return 3;
        }

        // Unlike importTheme, the extra info is only carried into the returned LocalTheme, not
        // saved to disk here.
        FileManagerHelper.deleteFileOrFolder(backupFile);
        LocalTheme localTheme = createLocalTheme(descriptionXML, extraInfo, localId, payThemeSaveFolder);
        ThemeLog.debug("ThemeImport", "importPayTheme end");
        return localTheme;

    }
    
    /**
     * Merges the parsed description with extraInfo into a new LocalTheme stamped with the current
     * import time; it writes nothing to disk.
     */
    private LocalTheme createLocalTheme(ThemeDescription descriptionXML,
            ThemeExtraInfoBean extraInfo, String localId, String themeInfoPath) {
        LocalTheme tempTheme = new LocalTheme();
        long importTime = FileManagerHelper.getCurrentTime();
        int themeId = extraInfo.getThemeId();
        int themeItemId = extraInfo.getThemeItemId();
        long themeSize = extraInfo.getThemeSize();
        String fileMd5 = extraInfo.getFileMd5();

        int changePayType = extraInfo.getPayTheme();
        int resType = extraInfo.getResType();
        String price = extraInfo.getPrice();
        // An empty price in extraInfo falls back to the price declared in description.xml.
        if (TextUtils.isEmpty(price)) {
            price = descriptionXML.getPrice();
        }
        String exteInfo = extraInfo.getExtraInfo();
        tempTheme.setLocalId(localId);
        // Every theme built here gets type 3, for both free and paid imports.
        tempTheme.setThemeType(3);
        tempTheme.setThemeInfosPath(themeInfoPath);
        tempTheme.setThemeId(themeId);
        tempTheme.setThemeItemId(themeItemId);
        tempTheme.setFileMD5(fileMd5);
        tempTheme.setThemeSize(themeSize);
        tempTheme.setmImportTime(importTime);
        tempTheme.setDescriptionXML(descriptionXML);
        tempTheme.setPayType(changePayType);
        tempTheme.setPrice(price);
        // The sale price is taken from extraInfo's extra-info string.
        tempTheme.setSalePrice(exteInfo);
        tempTheme.setIsTrialed(extraInfo.isTrialed());
        tempTheme.setHue(extraInfo.getHue());
        // The purchase flag is set from extraInfo's resource type.
        tempTheme.setAlreadyPurchase(resType);
        ThemeLog.debug("ThemeImport",
                "createLocalTheme   themeId: " + themeId + ", themeSize: " + themeSize
                        + ", themeItemId: " + themeItemId + ", folder: " + themeInfoPath
                        + ", fileMd5: " + fileMd5 + ", themeSize: " + themeSize + ", importTime: "
                        + importTime + ", descriptionXML: "
                        + descriptionXML.getThemeDescriptionText() + ", isTrialed: "
                        + extraInfo.isTrialed() + ", alreadyPurchase: " + resType);
        return tempTheme;
    }
    
    /**
     * Returns 1 when the lock-screen declaration is consistent, else 3. A lock-screen package and
     * an accepted kernel must be declared together, and lockscreen/lockscreen must exist in the
     * extracted folder; two specific packages also require set kernel values.
     */
    private int checkLockScreen(ThemeDescription desc, String infoPath) {
        String lockscreenPackagename = desc.getLockscreenPackagename();
        String acceptKernel = desc.getAcceptKernel();
        if (!TextUtils.isEmpty(lockscreenPackagename)) {
            if (!TextUtils.isEmpty(acceptKernel)) {
                // The engine file is expected at lockscreen/lockscreen inside the extracted theme.
                String lockScreen = infoPath + File.separator + "lockscreen/lockscreen";

                if (new File(lockScreen).exists()) {
                    int acceptKerns = 0;
                    try {
                        // An unparsable kernel value stays 0, which fails the two package checks
                        // below but passes for any other package.
                        acceptKerns = Integer.parseInt(acceptKernel);
                    } catch (NumberFormatException e) {
                        ThemeLog.warnAlways("ThemeImport",
                                "checkLockScreen NumberFormatException: e = " + e.getMessage());
                    }
                    // Example: the first named package with kernel "2" passes, but kernel "3"
                    // returns 3; the second package requires kernel 4.
                    if ("com.ibimuyu.lockscreen".equals(lockscreenPackagename)
                            && 2 != acceptKerns) {
                        ThemeLog.infoAlways("ThemeImport", "checkLockScreen INVALID_THEME_FORMAT0");
                        return RETURN_CODE_INVALID_THEME_FORMAT;
                    }
                    if ("com.vlife.nubia.wallpaper".equals(lockscreenPackagename)
                            && 4 != acceptKerns) {
                        ThemeLog.infoAlways("ThemeImport", "checkLockScreen INVALID_THEME_FORMAT1");
                        return RETURN_CODE_INVALID_THEME_FORMAT;
                    }
                } else {
                    ThemeLog.infoAlways("ThemeImport", "checkLockScreen lockScreen file is not exist");
                    return RETURN_CODE_INVALID_THEME_FORMAT;
                }

            } else {
                ThemeLog.infoAlways("ThemeImport", "checkLockScreen acceptKernel is null ");
                return RETURN_CODE_INVALID_THEME_FORMAT;
            }

        } else {
            // A kernel value with no lock-screen package is treated as an invalid format.
            if (!TextUtils.isEmpty(acceptKernel)) {
                ThemeLog.infoAlways("ThemeImport", "checkLockScreen lockscreenPackagename is null");
                return RETURN_CODE_INVALID_THEME_FORMAT;
            }
        }
        return RETURN_CODE_SUCCEED;
    }
    
    /**
     * Returns null when description.xml is missing or fails ThemeDescription.checkDescValid; both
     * import paths treat null as code 3.
     */
    private ThemeDescription parseDescriptionXml(String dstPath) {
        String descriptionXMLFilePath = dstPath + File.separator
                + "description.xml";
        ThemeDescription descriptionXML = null;
        if (!TextUtils.isEmpty(descriptionXMLFilePath)
                && new File(descriptionXMLFilePath).exists()) {
            descriptionXML = new ThemeDescription(descriptionXMLFilePath);
        } else {
            ThemeLog.infoAlways("ThemeImport", "parseXml file is not exist");
            return null;
        }
        // Parsing happens inside the ThemeDescription constructor; this only checks the result.
        boolean isValidXML = descriptionXML.checkDescValid();
        if (!isValidXML) {
            ThemeLog.infoAlways("ThemeImport", "parseXml descriptionXML is invalid");
            return null;
        }
        return descriptionXML;
    }

    /**
     * Matches the success value checked after checkLockScreen.
     */
    private static final int RETURN_CODE_SUCCEED = 1;

    /**
     * Same value as the invalid-package code returned by the import methods.
     */
    private static final int RETURN_CODE_INVALID_THEME_FORMAT = 3;

}
