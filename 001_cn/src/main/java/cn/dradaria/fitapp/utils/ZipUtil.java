/*
 * Packs a file or directory tree into a zip and unpacks a zip into a folder. zipFolder opens the
 * output and hands the source to the recursive addToZip. addToZip names each entry relative to the
 * source's parent, so the top-level name stays in the archive. unzipFolder walks the entries and
 * writes each under the target folder. It skips any entry whose canonical path falls outside that
 * folder according to isInsideFolder. Both log failures instead of throwing.
 */
package cn.dradaria.fitapp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * gen zip file
     *
     * @param src  origin file path
     * @param dest gen zip file path
     * @return true if the zip file was written
     */
    public static boolean zipFolder(String src, String dest) {
        // Null paths return false before anything is created.
        if (src == null || dest == null) {
            return false;
        }
        LogUtils.debug("ZipUtil", "start zipFolder src : " + src + ", dest : " + dest);
        ZipOutputStream zipOutputSteam = null;
        boolean result = false;

        try {
            zipOutputSteam = new ZipOutputStream(new FileOutputStream(dest));
            File file = new File(src);
            // For src "/a/b/logs" the prefix is "/a/b/" and the name is "logs", so a file inside
            // becomes the entry "logs/x.txt".
            addToZip(file.getParent() + File.separator, file.getName(), zipOutputSteam);
            LogUtils.debug("ZipUtil", "end zipFolder");
            // Stays true once addToZip completes, even if finishing or closing below fails; those
            // errors are only logged.
            result = true;
        } catch (Exception e) {
            LogUtils.error("ZipUtil", "zipFolder Exception " + e.getMessage());
        } finally {
            if (zipOutputSteam != null) {
                try {
                    // finish writes the zip's central directory before the stream is closed.
                    zipOutputSteam.finish();
                    zipOutputSteam.close();
                } catch (IOException e) {
                    LogUtils.error("ZipUtil", "zipFolder IOException " + e.getMessage());
                }
            }
        }
        return result;
    }

    private static void addToZip(String path, String srcFile, ZipOutputStream zipOutputSteam) throws Exception {
        if (zipOutputSteam == null) {
            return;
        }
        // path stays fixed through the recursion while srcFile grows, and srcFile doubles as the
        // entry name.
        File file = new File(path + srcFile);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(srcFile);
            FileInputStream inputStream = new FileInputStream(file);
            try {
                zipOutputSteam.putNextEntry(zipEntry);
                int len;
                // Copies the file in 4096-byte chunks; the input stream is closed in finally even
                // if a write fails.
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputSteam.write(buffer, 0, len);
                }
                zipOutputSteam.closeEntry();
            } finally {
                inputStream.close();
            }
        } else {
            // list() returns null for a missing source. The resulting NullPointerException reaches
            // zipFolder's catch, which then returns false.
            String fileList[] = file.list();
            // An empty directory gets its own entry ending in a separator, so it comes back as a
            // folder on extraction.
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(srcFile + File.separator);
                zipOutputSteam.putNextEntry(zipEntry);
                zipOutputSteam.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++) {
                // Children follow list() order, which the platform leaves unspecified.
                addToZip(path, srcFile + File.separator + fileList[i], zipOutputSteam);
            }

        }
    }

    /**
     * 给文件夹，解压缩到outPathString目录
     *
     * @param zipFileName 需要解压的文件
     * @param outPathString 解压的目录
     */
    public static void unzipFolder(String zipFileName, String outPathString) {
        // Returns nothing; errors are only logged, so the caller cannot tell from this call
        // whether extraction finished.
        LogUtils.error("ZipUtil", "unZip Folder zipFileString : " + zipFileName + ", outPathString : " + outPathString);
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFileName));
            File baseFolder = new File(outPathString + File.separator);
            ZipEntry zipEntry;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {
                    // Directory entry names end in a slash; dropping it turns "docs/" into "docs".
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    // An entry such as "../x" resolves outside the target, so it is skipped and
                    // extraction continues.
                    if (!isInsideFolder(baseFolder, folder)) {
                        LogUtils.error("ZipUtil", "Skip entry outside of target folder: " + zipEntry.getName());
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    LogUtils.error("ZipUtil", outPathString + File.separator + szName);
                    File file = new File(outPathString + File.separator + szName);
                    if (!isInsideFolder(baseFolder, file)) {
                        LogUtils.error("ZipUtil", "Skip entry outside of target folder: " + szName);
                        continue;
                    }
                    // Parent folders are created first because a file entry may arrive before, or
                    // without, its directory entry.
                    if (!file.exists()) {
                        LogUtils.error("ZipUtil", "Create the file:" + outPathString + File.separator + szName);
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // An existing file is overwritten; read returns -1 at the end of the current
                    // entry, not the end of the archive.
                    FileOutputStream out = new FileOutputStream(file);
                    int len;
                    byte[] bufferArray = new byte[1024];
                    while ((len = inZip.read(bufferArray)) != -1) {
                        out.write(bufferArray, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }

        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before its superclass IOException.
            LogUtils.error("ZipUtil", "zipFolder FileNotFoundException " + e.getMessage());
        } catch (IOException e) {
            LogUtils.error("ZipUtil", "zipFolder IOException " + e.getMessage());
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    LogUtils.error("ZipUtil", "zipFolder IOException " + e.getMessage());
                }
            }
        }
    }

    private static boolean isInsideFolder(File base, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so the check compares real locations;
        // the base itself counts as inside.
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath)) {
            return true;
        }
        // Adding the separator stops a sibling such as "/out2" from passing for the base "/out".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

}
