/*
 * Imports a font package archive into the app's hidden storage and returns either a LocalFont or
 * an Integer result code. importFont checks the file and free space, then names the import by the
 * archive's MD5 and moves or copies the archive to a staging .nb file. It unpacks that file into a
 * per-font info folder and validates description_font.xml through parseDescription. Only then does
 * it write the extra data beside the unpacked files via FontExtraJsonUtil, and createLocalFont
 * builds the result. Failures after staging delete the staged file, and also the info folder when
 * unpacking or validation fails.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.FileDownloadInfo;
import cn.dradaria.thememanager.model.data.FontDescriptionXml;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.zip.ZipFile;

public class FontImporter {

    /**
     * Returns the description only when description_font.xml exists in the unpacked folder and
     * passes checkDescValid. Either failure yields null, which importFont reports as an invalid
     * archive.
     */
    private FontDescriptionXml parseDescription(String fontFolder) {
        String xmlPath = fontFolder + File.separator + "description_font.xml";
        if (TextUtils.isEmpty(xmlPath) || !new File(xmlPath).exists()) {
            ThemeLog.infoAlways("FontImport", "parseXml file is not exist");
            return null;
        }
        FontDescriptionXml descriptionXML = new FontDescriptionXml(xmlPath);
        if (descriptionXML.checkDescValid()) {
            return descriptionXML;
        }
        ThemeLog.infoAlways("FontImport", "parseXml descriptionXML is invalid");
        return null;

    }

    /**
     * Copies fields of the FileDownloadInfo onto the font: the retry count becomes the pay type
     * and the file name the price, falling back to the description's price when empty. The
     * checksum becomes the sale price and the ratio the hue. Type 3 marks fonts imported this way;
     * FontPackageParser uses 1 for default and 2 for predefined fonts.
     */
    private LocalFont createLocalFont(FontDescriptionXml description, FileDownloadInfo extra, String localId,
            String topPath) {
        LocalFont font = new LocalFont();

        long importTime = FileManagerHelper.getCurrentTime();
        int fontId = extra.getStatusCode();
        int fontItemId = extra.getProgressPercent();
        long fontSize = extra.getTotalBytes();
        String fileMd5 = extra.getLocalPath();

        int payType = extra.getRetryCount();
        String price = extra.getFileName();
        if (TextUtils.isEmpty(price)) {
            price = description.getPrice();
        }
        String beforePrice = extra.getChecksum();
        // Hashes one font file inside the unpacked folder, so this value differs from localId,
        // which hashes the whole archive.
        String fontResMd5 = Md5Util.getFileMd5(topPath + File.separator + "NotoSansHans-Regular.otf");

        font.setLocalId(localId);
        font.setFontType(3);
        font.setFontInfosPath(topPath);

        font.setFontId(fontId);
        font.setFontItemId(fontItemId);
        font.setFileMD5(fileMd5);
        font.setFontSize(fontSize);
        font.setmImportTime(importTime);
        font.setDescriptionXML(description);

        font.setPayType(payType);
        font.setPrice(price);
        font.setSalePrice(beforePrice);
        font.setFontResMD5(fontResMd5);
        font.setHue(extra.getRatio());

        ThemeLog.debug(
                "FontImport",
                "createLocalFont fontId: " + fontId + ", fontSize: " + fontSize + ", fontItemId: " + fontItemId
                        + ", folder: " + topPath + ", fileMd5: " + fileMd5 + ", fontSize: " + fontSize
                        + ", importTime: " + importTime + ", descriptionXML: "
                        + description.getFontDescriptionText());
        return font;
    }

    /**
     * extra must not be null, because its total bytes are read before any check on it. fromLocal
     * false moves the source archive and then deletes it; true copies it and leaves the source in
     * place.
     */
    public Object importFont(String localPath, FileDownloadInfo extra, boolean fromLocal) {
        ThemeLog.debug("FontImport", "importFont  font path : " + localPath);

        // Result codes returned instead of a LocalFont when the import fails
        final Integer IMPORT_NOT_FOUND = Integer.valueOf(2);
        final Integer DECOMPRESS_ERROR = Integer.valueOf(6);
        final Integer NO_ENOUGH_SPACE = Integer.valueOf(5);
        final Integer IS_INVALID = Integer.valueOf(4);
        final Integer ZIP_INVALID = Integer.valueOf(3);
        final Integer CREATE_FOLDER_ERROR = Integer.valueOf(7);

        if (TextUtils.isEmpty(localPath)) {
            ThemeLog.infoAlways("FontImport", "importFont path is null");
            return IMPORT_NOT_FOUND;
        }

        FileManagerHelper.createAppFolders();
        File file = new File(localPath);
        if (!file.exists()) {
            ThemeLog.infoAlways("FontImport", "importFont  File is not exist!");
            return IMPORT_NOT_FOUND;
        }
        if (!ZipFileHelper.isValidFontPackage(file)) {
            ThemeLog.infoAlways("FontImport", "importFont Zip file is invalid");
            return ZIP_INVALID;
        }

        // The size checked comes from extra, not from the file on disk.
        long importfileSize = extra.getTotalBytes();
        long freeSize = FileManagerHelper.getAvailableStorageSize();
        if (freeSize == -1) {
            ThemeLog.error("FontImport", "importFont free size = -1");
            return IMPORT_NOT_FOUND;
        }
        // Free space must be at least twice the package size plus 10485760 bytes (10 MiB). For
        // example, a 20971520-byte package needs 2 × 20971520 + 10485760 = 52428800 bytes free.
        if (freeSize < (2 * importfileSize + 10485760L)) {
            ThemeLog.error("FontImport", "importFont fontSize: " + importfileSize + ", freeSize: " + freeSize);
            return NO_ENOUGH_SPACE;
        }

        // The archive's MD5 becomes localId and names both the staged .nb file and the info
        // folder. FontPackageParser later reads the folder name back as the font's localId.
        String localId = Md5Util.getFileMd5(localPath);
        if (TextUtils.isEmpty(localId)) {
            ThemeLog.infoAlways("FontImport", "importFont calculateMD5 error! localIdis null");
            return IS_INVALID;
        }
        ThemeLog.info("FontImport", "importFont  calculateMD5  FileMD5: " + extra.getLocalPath() + ", localId: "
                + localId);

        String hiddenFontPath = FileManagerHelper.getHiddenFontFilesPath() + File.separator + localId
                + ".nb";
        File hiddenFontFile = new File(hiddenFontPath);

        String fontInfosFolder = FileManagerHelper.getHiddenFontInfosPath() + File.separator + localId;
        // A staged file from an earlier import of identical content is removed first, together
        // with its info folder.
        if (hiddenFontFile.exists()) {
            hiddenFontFile.delete();
            File fontInfosFile = new File(fontInfosFolder);
            FileManagerHelper.deleteFileOrFolder(fontInfosFile);
            ThemeLog.infoAlways("FontImport", "importFont deleteFileOrFolder");
        }

        boolean result;
        if (!fromLocal) {
            ThemeLog.debug("FontImport", "importFont renameFile, import font after downloaded");
            // Renaming avoids copying a downloaded archive; only when the rename fails is the
            // content copied.
            result = FileManagerHelper.renameFile(file, hiddenFontFile);
            if (!result) {
                result = FileManagerHelper.copyFileContent(file, hiddenFontFile, true);
                ThemeLog.debug("FontImport", "importFont copyFile  result: " + result);
            } else {
                ThemeLog.info("FontImport", "importFont renameFile success");
            }
        } else {
            ThemeLog.debug("FontImport", "importFont copy local source font zip file");
            result = FileManagerHelper.copyFileContent(file, hiddenFontFile, true);
        }
        // A failure to place the staged file is reported as lack of space, whatever its cause.
        if (!result) {
            ThemeLog.infoAlways("FontImport", "importFont copyFile result: " + result);
            FileManagerHelper.deleteFileOrFolder(hiddenFontFile);
            return NO_ENOUGH_SPACE;
        }
        // Downloaded sources are deleted only after the staged copy is in place.
        if (!fromLocal) {
            ThemeLog.debug("FontImport", "importFont delete source font zip file. result: " + result);
            FileManagerHelper.deleteFileOrFolder(file);
        }
        boolean createResult = FileManagerHelper.createFolder(fontInfosFolder);
        if (!createResult) {
            ThemeLog.infoAlways("FontImport", "importFont createFolder, createResult: " + createResult);
            FileManagerHelper.deleteFileOrFolder(hiddenFontFile);
            return CREATE_FOLDER_ERROR;
        }

        ZipFile zFile = null;

        try {
            zFile = new ZipFile(hiddenFontPath);
            ThemeLog.info("FontImport", "importFont decompressZip to fontInfosFolder: " + fontInfosFolder);
            boolean decompressResult = ZipFileHelper.decompressZip(zFile, null, true, fontInfosFolder);
            // The archive is closed right after unpacking, before any of the cleanup below deletes
            // it.
            FileManagerHelper.closeQuietly(zFile);
            if (!decompressResult) {
                ThemeLog.infoAlways("FontImport", "importFont decompressZip error");
                File fontInfosFile = new File(fontInfosFolder);
                FileManagerHelper.deleteFileOrFolder(fontInfosFile);
                FileManagerHelper.deleteFileOrFolder(hiddenFontFile);
                return DECOMPRESS_ERROR;
            }
        } catch (Exception e) {
            ThemeLog.warnAlways("FontImport", "importFont Exception: " + e.getMessage());
            FileManagerHelper.closeQuietly(zFile);
            File fontInfosFile = new File(fontInfosFolder);
            FileManagerHelper.deleteFileOrFolder(fontInfosFile);
            FileManagerHelper.deleteFileOrFolder(hiddenFontFile);
            return DECOMPRESS_ERROR;
        }

        ThemeLog.debug("FontImport", "importFont parse description_font.xml");
        FontDescriptionXml descriptionXML = parseDescription(fontInfosFolder);
        if (descriptionXML == null) {
            ThemeLog.infoAlways("FontImport", "importFont descriptionXML is null.");
            File fontInfosFile = new File(fontInfosFolder);
            FileManagerHelper.deleteFileOrFolder(fontInfosFile);
            FileManagerHelper.deleteFileOrFolder(hiddenFontFile);
            return ZIP_INVALID;
        }

        // Once the description is valid the staged archive is no longer needed, and only the
        // unpacked folder remains.
        FileManagerHelper.deleteFileOrFolder(hiddenFontFile);

        // The extra data is saved beside the unpacked files so that FontPackageParser can restore
        // the id, item id, size and MD5 on later scans. Pay type, price, sale price and hue are
        // not part of that file.
        String infoPath = fontInfosFolder + File.separator + "id_info.extra";
        FontExtraJsonUtil.writeToFile(infoPath, extra);

        LocalFont font = createLocalFont(descriptionXML, extra, localId, fontInfosFolder);
        ThemeLog.debug("FontImport", "importFont   end");

        return font;
    }
}
