/*
 * Checks whether a zip archive or an unpacked directory looks like a theme, font, AOD or dial
 * package, and extracts selected zip entries into a destination directory. Each package check
 * opens the archive and uses hasZipEntry to require one description file plus at least one of two
 * preview images. It closes the archive in a finally block on every path. decompressZip filters
 * entries by a subfolder flag and by name prefixes, and skips any entry that would resolve outside
 * the destination.
 */
package cn.dradaria.thememanager.model.business.localfile;

import android.text.TextUtils;

import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileHelper {

    /**
     * A file that is not a readable zip makes the ZipFile constructor throw IOException, which is
     * reported as false rather than propagated.
     */
    public static boolean isValidThemePackage(File themePackage) {

        if (!themePackage.exists()) {
            ThemeLog.error("ZipFileHelper", "isValidThemePackage file is not exist!");
            return false;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(themePackage);
            if (!hasZipEntry(zipFile, "description.xml")) {
                ThemeLog.error("ZipFileHelper", "isValidThemePackage description.xml file is not exist");
                return false;
            }
            // The PNG preview is tried first and the JPG only if the PNG is missing. A package
            // with just a JPG still passes, but hasZipEntry logs an error for the missing PNG.
            if (!hasZipEntry(zipFile, FileManagerHelper.previewThumbnailPng) && !hasZipEntry(zipFile, FileManagerHelper.previewThumbnailJpg)) {
                ThemeLog.error("ZipFileHelper", "isValidThemePackage preview_thumbnail file is not exist in File");
                return false;
            }
            return true;
        } catch (IOException e) {
            ThemeLog.warnAlways("ZipFileHelper", "isValidThemePackage IOException: " + e.getMessage());
            return false;
        } finally {
            FileManagerHelper.closeQuietly(zipFile);
        }
    }

    /**
     * Looks the entry up by its exact stored name, so a file inside a subfolder of the archive
     * does not match a bare name.
     */
    private static boolean hasZipEntry(ZipFile zipFile, String entryName) {
        if (zipFile.getEntry(entryName) == null) {
            ThemeLog.error("ZipFileHelper", "zipHasSpecifiedFile entry is null!");
            return false;
        }
        return true;
    }

    /**
     * Returns true only when every entry has been visited without an IOException; entries skipped
     * by the filters or the containment check do not make it false. On failure, files already
     * extracted stay in place. The destination directory must already exist.
     */
    public static boolean decompressZip(ZipFile sourceFile, Set<String> set, boolean isContainSubFile, String desFile) {

        boolean result = false;
        if (sourceFile == null || TextUtils.isEmpty(desFile) || !(new File(desFile).exists())) {
            ThemeLog.error("ZipFileHelper", "decompressZip sourceFile or desFile is null or not exist");
            return result;
        }
        byte[] buffer = new byte[1024];
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            // The trailing separator lets entry names be appended directly to form the target
            // path.
            if (!desFile.endsWith(File.separator)) {
                desFile += File.separator;
            }
            String canonicalDesDir = new File(desFile).getCanonicalPath();
            // Comparing against the canonical directory with a trailing separator keeps a sibling
            // such as /data/themes2 from passing a prefix test for /data/themes.
            if (!canonicalDesDir.endsWith(File.separator)) {
                canonicalDesDir += File.separator;
            }
            Enumeration<? extends ZipEntry> entries = sourceFile.entries();
            ThemeLog.debug("ZipFileHelper", "decompressZip  decompress start");
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String fileName = zipEntry.getName();
                // With isContainSubFile false, only entries at the archive root are extracted, so
                // res/a.png is skipped. On Android, File.separator is the same slash that zip
                // entry names use.
                if (!isContainSubFile && fileName.contains(File.separator)) {
                    continue;
                }
                // A null or empty set keeps every entry. Otherwise an entry is kept when its name
                // starts with at least one prefix: with {"icons/"}, icons/a.png is kept and
                // wallpaper/b.jpg is skipped.
                if (set != null && !set.isEmpty()) {
                    boolean isNeedFilter = true;
                    for (String item : set) {
                        if (fileName.startsWith(item)) {
                            isNeedFilter = false;
                        }
                    }
                    if (isNeedFilter) {
                        continue;
                    }
                }
                File desTargetFile = new File(desFile + fileName);
                String canonicalTargetPath = desTargetFile.getCanonicalPath();
                // Canonicalising resolves .. segments, so an entry named ../other/x with
                // destination /data/t becomes /data/other/x and is skipped. The second test admits
                // an entry that resolves to the destination itself.
                if (!canonicalTargetPath.startsWith(canonicalDesDir)
                        && !(canonicalTargetPath + File.separator).equals(canonicalDesDir)) {
                    ThemeLog.error("ZipFileHelper", "decompressZip entry is outside of desFile: " + fileName);
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    desTargetFile.mkdirs();
                } else {
                    // Parent folders are created here because an archive may list a file before
                    // its directory entry, or without one.
                    if (!desTargetFile.getParentFile().exists()) {
                        desTargetFile.getParentFile().mkdirs();
                    }
                    fos = new FileOutputStream(desTargetFile);
                    inputStream = sourceFile.getInputStream(zipEntry);
                    int length = 0;
                    while ((length = inputStream.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }
                    // Streams are closed after each file, so only one pair is open at a time; the
                    // catch block closes the pair that was open when the exception happened.
                    FileManagerHelper.closeQuietly(fos);
                    FileManagerHelper.closeQuietly(inputStream);
                }
            }
            result = true;
        } catch (IOException e) {
            ThemeLog.warnAlways("ZipFileHelper", "decompressZip IOException: e = " + e.getMessage());
            FileManagerHelper.closeQuietly(fos);
            FileManagerHelper.closeQuietly(inputStream);
        }
        ThemeLog.debug("ZipFileHelper", "decompressZip decompress success. sourceFile.name: " + sourceFile.getName());
        return result;
    }

    /**
     * Returns false for null or a nonexistent path. Only existence is tested, not whether the path
     * is a directory.
     */
    public static boolean isValidThemeDirectory(File themeDirectory) {

        if (themeDirectory == null) {
            return false;
        }
        if (!themeDirectory.exists()) {
            return false;
        }
        // A directory named theme_apply is rejected before its contents are checked, whatever it
        // holds.
        if ("theme_apply".equals(themeDirectory.getName())) {
            ThemeLog.error("ZipFileHelper", "isValidThemeDirectory theme_apply is temp directory.");
            return false;
        }

        String themeDirPath = themeDirectory.getAbsolutePath();
        File themeDescriptionFile = new File(themeDirPath, "description.xml");
        if (!themeDescriptionFile.exists()) {
            ThemeLog.error("ZipFileHelper", "isValidThemeDirectory description.xml is not exist in Directoty");
            return false;
        }
        ThemeLog.debug("ZipFileHelper", "isValidThemeDirectory path: " + themeDirPath);
        File previewThumbnailPngFile = new File(themeDirPath, FileManagerHelper.previewThumbnailPng);
        File previewThumbnailJpgFile = new File(themeDirPath, FileManagerHelper.previewThumbnailJpg);
        if (!previewThumbnailPngFile.exists() && !previewThumbnailJpgFile.exists()) {
            ThemeLog.error("ZipFileHelper", "isValidThemeDirectory preview_thumbnail file is not exist in Directoty");
            return false;
        }
        return true;
    }

    /**
     * Follows the same steps as isValidThemePackage, but requires description_font.xml and one of
     * the font preview images.
     */
    public static boolean isValidFontPackage(File fontPackage) {
        if (!fontPackage.exists()) {
            ThemeLog.error("ZipFileHelper", "isValidFontPackage file is not exist!");
            return false;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(fontPackage);

            if (!hasZipEntry(zipFile, "description_font.xml")) {
                ThemeLog.error("ZipFileHelper", "isValidFontPackage description_font.xml file is not exist");
                return false;
            }

            if (!hasZipEntry(zipFile, FileManagerHelper.fontPreviewThumbnailPng) && !hasZipEntry(zipFile, FileManagerHelper.fontPreviewThumbnailJpg)) {
                ThemeLog.error("ZipFileHelper", "isValidFontPackage font_preview_thumbnail file is not exist in File");
                return false;
            }
            return true;
        } catch (IOException e) {
            ThemeLog.warnAlways("ZipFileHelper", "isValidThemePackage IOException: e " + e.getMessage());
            return false;
        } finally {
            FileManagerHelper.closeQuietly(zipFile);
        }
    }

    /**
     * Follows isValidThemeDirectory with the font description and preview names, but has no
     * theme_apply exclusion.
     */
    public static boolean isValidFontDirectory(File fontDirectory) {
        if (fontDirectory == null) {
            return false;
        }
        if (!fontDirectory.exists()) {
            return false;
        }

        String fontDirPath = fontDirectory.getAbsolutePath();
        File fontDescriptionFile = new File(fontDirPath, "description_font.xml");
        if (!fontDescriptionFile.exists()) {
            ThemeLog.error("ZipFileHelper", "isValidFontDirectoty description_font.xml is not exist");
            return false;
        }
        ThemeLog.debug("ZipFileHelper", "isValidFontDirectoty  path: " + fontDirPath);
        File previewThumbnailPngFile = new File(fontDirPath, FileManagerHelper.fontPreviewThumbnailPng);
        File previewThumbnailJpgFile = new File(fontDirPath, FileManagerHelper.fontPreviewThumbnailJpg);
        if (!previewThumbnailPngFile.exists() && !previewThumbnailJpgFile.exists()) {
            ThemeLog.error("ZipFileHelper", "isValidFontDirectoty font_preview_thumbnail file is not exist in Directoty");
            return false;
        }
        return true;
    }

    /**
     * Requires description.xml, the same entry name a theme package needs, plus one of the AOD
     * preview images rather than the theme thumbnails.
     */
    public static boolean isValidAodPackage(File aodPackage) {

        if (!aodPackage.exists()) {
            ThemeLog.error("ZipFileHelper", "isValidAodPackage file is not exist!");
            return false;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(aodPackage);
            if (!hasZipEntry(zipFile, "description.xml")) {
                ThemeLog.error("ZipFileHelper", "isValidAodPackage description.xml file is not exist");
                return false;
            }
            if (!hasZipEntry(zipFile, FileManagerHelper.aodPreviewPng) && !hasZipEntry(zipFile, FileManagerHelper.aodPreviewJpg)) {
                ThemeLog.error("ZipFileHelper", "isValidAodPackage aod_preview_thumbnail file is not exist in ZipFile");
                return false;
            }
            return true;
        } catch (IOException e) {
            ThemeLog.warnAlways("ZipFileHelper", "isValidAodPackage IOException: e " + e.getMessage());
            return false;
        } finally {
            FileManagerHelper.closeQuietly(zipFile);
        }
    }

    /**
     * Requires dialplate_description.xml and one of the dialplate preview images.
     */
    public static boolean isValidDialPackage(File dialPackage) {

        if (!dialPackage.exists()) {
            ThemeLog.error("ZipFileHelper", "isValidDialPackage file is not exist!");
            return false;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(dialPackage);
            if (!hasZipEntry(zipFile, "dialplate_description.xml")) {
                ThemeLog.error("ZipFileHelper", "isValidDialPackage description.xml file is not exist");
                return false;
            }
            if (!hasZipEntry(zipFile, FileManagerHelper.dialplatePreviewPng) && !hasZipEntry(zipFile, FileManagerHelper.dialplatePreviewJpg)) {
                ThemeLog.error("ZipFileHelper", "isValidDialPackage dial_preview_thumbnail file is not exist in ZipFile");
                return false;
            }
            return true;
        } catch (IOException e) {
            ThemeLog.warnAlways("ZipFileHelper", "isValidDialPackage IOException: e " + e.getMessage());
            return false;
        } finally {
            FileManagerHelper.closeQuietly(zipFile);
        }
    }
}
