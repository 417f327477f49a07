/*
 * Scans five AOD storage directories and turns each package subdirectory into a LocalAod.
 * getAllAodItems walks the directories in a fixed order, and parseAodDirectory treats every child
 * as a candidate package. parseAodFile merges that package's description.xml with its
 * id_info.extra JSON, which it reads through AodExtraJsonUtil. buildSourceMd5 separately builds a
 * fingerprint from the files in a package's aodsource folder.
 */
package cn.dradaria.thememanager.model.business.localfile;

import cn.dradaria.thememanager.model.data.AodDescription;
import cn.dradaria.thememanager.model.data.AodStyleExtraInfoBean;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AodPackageParser {

    private static final String TAG = "AodPackageParse";

    /**
     * Returns an empty list, never null, when the directory is missing or empty; children that
     * lack either required file are dropped without being reported.
     */
    private List<LocalAod> parseAodDirectory(String parentPath) {
        List<LocalAod> aodList = new ArrayList<>();
        if (!(new File(parentPath).exists())) {
            ThemeLog.error(TAG, parentPath + " is empty");
            return aodList;
        }
        if (FileManagerHelper.isEmptyFolder(parentPath)) {
            ThemeLog.error(TAG, parentPath + " is empty");
            return aodList;
        }
        File[] fileNames = new File(parentPath).listFiles();
        for (File file : fileNames) {
            LocalAod aod = parseAodFile(file.getAbsolutePath());
            if (aod != null) {
                aodList.add(aod);
            }
        }
        return aodList;
    }

    /**
     * Both description.xml and id_info.extra must exist or null is returned. Identity, hue, size
     * and MD5 fields come from the extra file, while author, title, type, style and time setting
     * come from the description, so the aod_style value in the extra file is not used here.
     */
    private LocalAod parseAodFile(String aodFilePath) {
        ThemeLog.debug(TAG, "parseAodFile aodFilePath: " + aodFilePath);
        String aodDescriptionPath = aodFilePath + File.separator + "description.xml";
        String idInfoPath = aodFilePath + File.separator + "id_info.extra";
        if (!(new File(aodDescriptionPath).exists())
                || !(new File(idInfoPath).exists())) {
            return null;
        }
        AodDescription description = new AodDescription(aodDescriptionPath);
        AodStyleExtraInfoBean extra = AodExtraJsonUtil.parseAodExtraJson(idInfoPath);
        if (extra == null) {
            return null;
        }
        LocalAod localAod = new LocalAod();
        localAod.setAodId(extra.getResId());
        localAod.setAodVersionId(extra.getResVersionId());
        localAod.setHue(extra.getHue());
        localAod.setFileMD5(extra.getFileMD5());
        localAod.setFileSize(extra.getFileSize());
        localAod.setFilePath(aodFilePath);
        localAod.setAuthor(description.getAuthor());
        localAod.setAuthorId(description.getAuthorId());
        localAod.setDescription(description.getDescription());
        localAod.setTitle(description.getTitle());
        localAod.setTitleCn(description.getTitleCn());
        localAod.setAodType(description.getAodType());
        localAod.setAodStyle(description.getAodStyle());
        localAod.setAodTimeSetting(description.getAodTimeSetting());
        // The import time is the moment of this scan, so every call to getAllAodItems stamps the
        // items anew.
        localAod.setImportTime(FileManagerHelper.getCurrentTime());
        localAod.setSourceMD5(extra.getSourceMD5());
        return localAod;
    }

    /**
     * Concatenates the MD5 string of every entry under aodsource with no separator, in the order
     * listFiles returns them; a missing or unlistable directory gives an empty string.
     */
    public String buildSourceMd5(String aodPackagePath) {
        StringBuilder sourceMD5 = new StringBuilder();
        File aodSourceDir = new File(aodPackagePath, "aodsource");
        if (aodSourceDir.exists()) {
            File[] sourceFiles = aodSourceDir.listFiles();
            if (sourceFiles != null) {
                for (File file : sourceFiles) {
                    String md5 = Md5Util.getFileMd5(file.getAbsolutePath());
                    sourceMD5.append(md5);
                    ThemeLog.debug(TAG, file.getName() + ": " + md5);
                }
            }
        }
        ThemeLog.debug(TAG, "sourceMD5: " + sourceMD5.toString());
        return sourceMD5.toString();
    }

    public List<LocalAod> getAllAodItems() {
        List<LocalAod> aodList = new ArrayList<>();
        // The result is grouped by directory in this order: dynamic image, static image, simulated
        // clock, digital clock, words.
        aodList.addAll(parseAodDirectory(FileManagerHelper.getAodDynamicImagePath()));
        aodList.addAll(parseAodDirectory(FileManagerHelper.getAodStaticImagePath()));
        aodList.addAll(parseAodDirectory(FileManagerHelper.getAodSimulatedClockPath()));
        aodList.addAll(parseAodDirectory(FileManagerHelper.getAodDigitalClockPath()));
        aodList.addAll(parseAodDirectory(FileManagerHelper.getAodWordsPath()));
        return aodList;
    }
}
