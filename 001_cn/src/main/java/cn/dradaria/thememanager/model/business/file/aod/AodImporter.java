/*
 * Imports an AOD resource package from a local archive. It checks the path, the package format and
 * the free storage, then extracts the archive into a per-style folder named by the archive's MD5.
 * It then validates description.xml, records a source MD5 and writes the extra info beside the
 * content. importResource drives the whole sequence and returns either an Integer failure code or
 * a LocalAod that buildAodInfo assembles from the parsed description and the passed-in info bean.
 */
package cn.dradaria.thememanager.model.business.file.aod;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.business.localfile.AodExtraJsonUtil;
import cn.dradaria.thememanager.model.business.localfile.AodPackageParser;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.Md5Util;
import cn.dradaria.thememanager.model.business.localfile.ZipFileHelper;
import cn.dradaria.thememanager.model.data.AodDescription;
import cn.dradaria.thememanager.model.data.AodStyleExtraInfoBean;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.ResBaseInfoBean;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.zip.ZipFile;

public class AodImporter {

    /**
     * Returns an Integer code on failure: 2 empty path, 3 missing file, 4 bad package or bad
     * description, 5 too little space, 6 MD5 failure, 7 folder not created, 8 extraction failure.
     * It returns a LocalAod on success, so callers must check the runtime type of the result.
     */
    public Object importResource(String filePath, ResBaseInfoBean resBaseInfo,
            boolean deleteFileAfterImport) {
        if (TextUtils.isEmpty(filePath)) {
            ThemeLog.error("AodImport", "importResource filePath is null");
            return 2;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            ThemeLog.error("AodImport", "importResource file is not exist, path: " + filePath);
            return 3;
        }
        if (!ZipFileHelper.isValidAodPackage(file)) {
            ThemeLog.error("AodImport", "importResource ZipFile format invalid");
            return 4;
        }
        // 解压路径没有空间直接返回失败
        long fileSize = resBaseInfo.getFileSize();
        // Free space must be at least twice the declared file size plus 10 MiB. For a 20 MiB
        // package that is 40 + 10 = 50 MiB, or 52,428,800 bytes. A zero or negative reading fails
        // before that comparison.
        long freeSize = FileManagerHelper.getAvailableStorageSize();
        if (freeSize <= 0) {
            ThemeLog.error("AodImport", "importResource no free size");
            return 5;
        } else if (freeSize < fileSize * 2 + 10 * 1024 * 1024) {
            ThemeLog.error("AodImport", "importResource " + "fileSize: " + fileSize + " freeSize: " + freeSize
                    + " space is not enough");
            return 5;
        }
        FileManagerHelper.createAppFolders();
        // The archive's MD5 names the extraction folder, so importing the same archive twice
        // targets the same folder under its AOD style.
        String ZipFileMd5 = Md5Util.getFileMd5(filePath);
        if (TextUtils.isEmpty(ZipFileMd5)) {
            ThemeLog.error("AodImport", "importResource calculate MD5 error");
            return 6;
        }

        // resBaseInfo must be an AodStyleExtraInfoBean; any other type throws ClassCastException.
        AodStyleExtraInfoBean extraInfo = (AodStyleExtraInfoBean) resBaseInfo;

        String opFolderPath = FileManagerHelper.getAodFolderByType(extraInfo.getAodStyle())
                + File.separator + ZipFileMd5;
        // create folder
        if (!FileManagerHelper.createFolder(opFolderPath)) {
            ThemeLog.error("AodImport", "importResource createFolder error");
            return 7;
        }
        // Declared outside the try so the finally block can reach it; it stays null if the ZipFile
        // constructor throws.
        ZipFile zipFile = null;
        try {
            // decompress zip file
            zipFile = new ZipFile(filePath);
            ThemeLog.debug("AodImport", "importResource decompressZip to folder: " + opFolderPath);
            // A failed extraction removes the partly filled folder before returning 8, the same
            // cleanup the catch block does for exceptions thrown while opening or extracting.
            if (!ZipFileHelper.decompressZip(zipFile, null, true, opFolderPath)) {
                ThemeLog.error("AodImport", "importResource decompressZip error");
                FileManagerHelper.deleteFileOrFolder(new File(opFolderPath));
                if (!deleteFileAfterImport) {
                    FileManagerHelper.deleteFileOrFolder(new File(filePath));
                }
                return 8;
            }
        } catch (Exception e) {
            ThemeLog.error("AodImport", "importResource decompressZip Exception: " + e.getMessage());
            FileManagerHelper.deleteFileOrFolder(new File(opFolderPath));
            if (!deleteFileAfterImport) {
                FileManagerHelper.deleteFileOrFolder(new File(filePath));
            }
            return 8;
        } finally {
            // Runs on every exit from the try, including the early return, so the archive handle
            // is released before description.xml is read.
            FileManagerHelper.closeQuietly(zipFile);
            if (!deleteFileAfterImport) {
                FileManagerHelper.deleteFileOrFolder(new File(filePath));
            }
        }

        // load and check description.xml
        String descFilePath = opFolderPath + File.separator + "description.xml";
        AodDescription aodDescription = new AodDescription(descFilePath);
        // Validation must follow extraction because description.xml is read from the extracted
        // folder. A bad description reuses code 4, the same code as a bad package.
        if (!aodDescription.checkDescValid()) {
            ThemeLog.error("AodImport", "importResource description.xml format invalid");
            return 4;
        }

        // build aod source md5
        AodPackageParser aodPackageParser = new AodPackageParser();
        // The source MD5 is computed over the extracted folder and stored on extraInfo before the
        // extra file is written, so both that file and the returned LocalAod carry it.
        String sourceMd5 = aodPackageParser.buildSourceMd5(opFolderPath);
        extraInfo.setSourceMD5(sourceMd5);

        // save extra info to extra file
        String extraFilePath = opFolderPath + File.separator + "id_info.extra";
        AodExtraJsonUtil.writeAodExtraFile(extraFilePath, extraInfo);
        return buildAodInfo(aodDescription, extraInfo, opFolderPath);
    }

    /**
     * Type, style, time setting, titles, description and author come from the parsed description,
     * while ids, hue and both MD5s come from the info bean. filePath is the extraction folder, and
     * the import time is taken when the object is built.
     */
    private LocalAod buildAodInfo(AodDescription aodDescription, AodStyleExtraInfoBean extraInfo,
            String filePath) {
        LocalAod aodInfo = new LocalAod();
        aodInfo.setAodId(extraInfo.getResId());
        aodInfo.setImportTime(FileManagerHelper.getCurrentTime());
        aodInfo.setAodVersionId(extraInfo.getResVersionId());
        aodInfo.setAodType(aodDescription.getAodType());
        aodInfo.setAodStyle(aodDescription.getAodStyle());
        aodInfo.setAodTimeSetting(aodDescription.getAodTimeSetting());
        aodInfo.setTitle(aodDescription.getTitle());
        aodInfo.setTitleCn(aodDescription.getTitleCn());
        aodInfo.setDescription(aodDescription.getDescription());
        aodInfo.setAuthor(aodDescription.getAuthor());
        aodInfo.setAuthorId(aodDescription.getAuthorId());
        aodInfo.setHue(extraInfo.getHue());
        aodInfo.setFilePath(filePath);
        aodInfo.setFileMD5(extraInfo.getFileMD5());
        aodInfo.setSourceMD5(extraInfo.getSourceMD5());
        return aodInfo;
    }

}
