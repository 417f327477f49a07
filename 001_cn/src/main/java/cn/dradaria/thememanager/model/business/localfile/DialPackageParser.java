/*
 * Builds a list of local watch-face dials by scanning the dial folder under the external storage
 * path. getDialList passes that folder to scanDialDirectory, which hands each entry to
 * parseDialFile. parseDialFile joins a dial's description XML and its id_info.extra JSON into one
 * LocalDial. Entries missing either file, or whose JSON parses to null, are left out of the list.
 */
package cn.dradaria.thememanager.model.business.localfile;

import cn.dradaria.thememanager.model.data.AodExtraInfoBean;
import cn.dradaria.thememanager.model.data.DialDescription;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DialPackageParser {
    /**
     * Returns an empty list, never null, when the folder is missing, holds nothing, or is a plain
     * file (isEmptyFolder reports true for a file), or when listing it fails.
     */
    private List<LocalDial> scanDialDirectory(String dialFolder) {
        List<LocalDial> dialList = new ArrayList<LocalDial>();
        if ((!new File(dialFolder).exists())
                || (FileManagerHelper.isEmptyFolder(dialFolder))) {
            ThemeLog.infoAlways("DialPackageParse", dialFolder + " is empty");
            return dialList;
        }

        File dirFolder = new File(dialFolder);
        if (dirFolder.listFiles() == null) {
            return dialList;
        }
        // Each child, file or folder, is tried; plain files drop out in parseDialFile because
        // their two required files cannot exist.
        for (File f : dirFolder.listFiles()) {
            LocalDial dialInfo = parseDialFile(f.getAbsolutePath());
            if (dialInfo != null) {
                dialList.add(dialInfo);
            }
        }
        return dialList;
    }

    /**
     * Treats dialFilePath as a folder and needs both dialplate_description.xml and id_info.extra
     * inside it; returns null if either is missing or the JSON gives no bean.
     */
    private LocalDial parseDialFile(String dialFilePath) {
        ThemeLog.debug("DialPackageParse", "parseDialFile dialFilePath: " + dialFilePath);
        String dialDescriptionPath = dialFilePath + File.separator
                + "dialplate_description.xml";
        String idInfoPath = dialFilePath + File.separator + "id_info.extra";

        if (!(new File(dialDescriptionPath).exists()) || !(new File(idInfoPath).exists())) {
            return null;
        }
        DialDescription description = new DialDescription(dialDescriptionPath);

        AodExtraInfoBean extraInfoBean = DialExtraJsonUtil.parseJsonFile(idInfoPath);
        if (extraInfoBean == null) {
            return null;
        }
        LocalDial dial = new LocalDial();
        dial.setDialId(extraInfoBean.getResId());
        dial.setDialVersionId(extraInfoBean.getResVersionId());
        dial.setHue(extraInfoBean.getHue());
        dial.setFileMD5(extraInfoBean.getFileMD5());
        dial.setFileSize(extraInfoBean.getFileSize());
        dial.setFilePath(dialFilePath);
        dial.setAuthor(description.getAuthor());
        dial.setAuthorId(description.getAuthorId());
        dial.setDescription(description.getDescription());
        dial.setTitle(description.getTitle());
        dial.setName(description.getName());
        // Import time is the moment of this scan, so every call to getDialList stamps fresh times.
        dial.setImportTime(FileManagerHelper.getCurrentTime());
        return dial;
    }

    public List<LocalDial> getDialList() {
        return scanDialDirectory(FileManagerHelper.getDialFilesPath());
    }
}
