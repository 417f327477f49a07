/*
 * Imports a watch dial package from a local archive in the same sequence as the AOD importer:
 * path, package format, free space and MD5 checks, then extraction into a folder named by the
 * archive's MD5. It then validates dialplate_description.xml and writes the extra info. Unlike
 * that importer, it keeps a copy of the archive in the folder as dial.zip and computes no source
 * MD5, and its LocalDial also records the file size. importResource returns an Integer failure
 * code or the LocalDial from buildDialInfo.
 */
package cn.dradaria.thememanager.model.business.file.dial;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.business.localfile.DialExtraJsonUtil;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.Md5Util;
import cn.dradaria.thememanager.model.business.localfile.ZipFileHelper;
import cn.dradaria.thememanager.model.data.AodExtraInfoBean;
import cn.dradaria.thememanager.model.data.DialDescription;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.ResBaseInfoBean;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.zip.ZipFile;

public class DialImporter {

    /**
     * Failure codes match the AOD importer: 2 empty path, 3 missing file, 4 bad package or bad
     * dialplate_description.xml, 5 too little space, 6 MD5 failure, 7 folder not created, 8
     * extraction or copy failure.
     */
    public Object importResource(String filePath, ResBaseInfoBean resBaseInfo,
            boolean deleteFileAfterImport) {
        if (TextUtils.isEmpty(filePath)) {
            ThemeLog.error("DialImport", "importResource filePath is null");
            return 2;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            ThemeLog.error("DialImport", "importResource file is not exist, path: " + filePath);
            return 3;
        }
        if (!ZipFileHelper.isValidDialPackage(file)) {
            ThemeLog.error("DialImport", "importResource ZipFile format invalid");
            return 4;
        }
        // 解压路径没有空间直接返回失败
        long fileSize = resBaseInfo.getFileSize();
        // Needs twice the declared size plus 10 MiB free; a 5 MiB dial needs 5 × 2 + 10 = 20 MiB,
        // or 20,971,520 bytes.
        long freeSize = FileManagerHelper.getAvailableStorageSize();
        if (freeSize <= 0) {
            ThemeLog.error("DialImport", "importResource no free size");
            return 5;
        } else if (freeSize < fileSize * 2 + 10 * 1024 * 1024) {
            ThemeLog.error("DialImport", "importResource " + "fileSize: " + fileSize + " freeSize: " + freeSize
                    + " space is not enough");
            return 5;
        }
        FileManagerHelper.createAppFolders();
        String ZipFileMd5 = Md5Util.getFileMd5(filePath);
        if (TextUtils.isEmpty(ZipFileMd5)) {
            ThemeLog.error("DialImport", "importResource calculate MD5 error");
            return 6;
        }

        // resBaseInfo must be an AodExtraInfoBean here; any other type throws ClassCastException.
        AodExtraInfoBean extraInfo = (AodExtraInfoBean) resBaseInfo;

        // Dial folders are not split by style: every dial goes under one dial files path, in a
        // folder named by its archive MD5.
        String opFolderPath = FileManagerHelper.getDialFilesPath() + File.separator + ZipFileMd5;
        // create folder
        if (!FileManagerHelper.createFolder(opFolderPath)) {
            ThemeLog.error("DialImport", "importResource createFolder error");
            return 7;
        }
        ZipFile zipFile = null;
        try {
            // decompress zip file
            zipFile = new ZipFile(filePath);
            ThemeLog.debug("DialImport", "importResource decompressZip to folder: " + opFolderPath);
            if (!ZipFileHelper.decompressZip(zipFile, null, true, opFolderPath)) {
                ThemeLog.error("DialImport", "importResource decompressZip error");
                FileManagerHelper.deleteFileOrFolder(new File(opFolderPath));
                if (!deleteFileAfterImport) {
                    FileManagerHelper.deleteFileOrFolder(new File(filePath));
                }
                return 8;
            }
            // copy the source package into the folder as dial.zip
            String opeZipPath = opFolderPath + File.separator + "dial.zip";
            // The copy sits inside the try, so a copy exception gets the same folder cleanup and
            // code 8 as an extraction failure. The copy also runs before the finally block.
            FileManagerHelper.copyFile(filePath, opeZipPath, true);
        } catch (Exception e) {
            ThemeLog.error("DialImport", "importResource decompressZip Exception: " + e.getMessage());
            FileManagerHelper.deleteFileOrFolder(new File(opFolderPath));
            if (!deleteFileAfterImport) {
                FileManagerHelper.deleteFileOrFolder(new File(filePath));
            }
            return 8;
        } finally {
            FileManagerHelper.closeQuietly(zipFile);
            if (!deleteFileAfterImport) {
                FileManagerHelper.deleteFileOrFolder(new File(filePath));
            }
        }

        // load and check description.xml
        String descFilePath = opFolderPath + File.separator + "dialplate_description.xml";
        // Read from the extracted folder, so it depends on the extraction above having finished.
        DialDescription dialDescription = new DialDescription(descFilePath);
        if (!dialDescription.checkDescValid()) {
            ThemeLog.error("DialImport", "importResource description.xml format invalid");
            return 4;
        }

        // save extra info to extra file
        String extraFilePath = opFolderPath + File.separator + "id_info.extra";
        // The extra info is written as passed in; no source MD5 is set on it, unlike in the AOD
        // path.
        DialExtraJsonUtil.writeToFile(extraFilePath, extraInfo);
        return buildDialInfo(dialDescription, extraInfo, opFolderPath);
    }

    /**
     * Title, name, description and author come from the parsed description; ids, hue, file MD5 and
     * file size come from the info bean. filePath is the extraction folder.
     */
    private LocalDial buildDialInfo(DialDescription dialDescription, AodExtraInfoBean extraInfo,
            String filePath) {
        LocalDial dialInfo = new LocalDial();
        dialInfo.setDialId(extraInfo.getResId());
        dialInfo.setImportTime(FileManagerHelper.getCurrentTime());
        dialInfo.setDialVersionId(extraInfo.getResVersionId());
        dialInfo.setTitle(dialDescription.getTitle());
        dialInfo.setName(dialDescription.getName());
        dialInfo.setDescription(dialDescription.getDescription());
        dialInfo.setAuthor(dialDescription.getAuthor());
        dialInfo.setAuthorId(dialDescription.getAuthorId());
        dialInfo.setHue(extraInfo.getHue());
        dialInfo.setFilePath(filePath);
        dialInfo.setFileMD5(extraInfo.getFileMD5());
        dialInfo.setFileSize(extraInfo.getFileSize());
        return dialInfo;
    }

}
