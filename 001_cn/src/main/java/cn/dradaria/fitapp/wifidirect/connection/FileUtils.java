/*
 * Writes, copies, moves, deletes and measures files on external storage, and streams incoming
 * bytes into one export file at a time. The export path uses shared static state: openExportStream
 * sets exportFile and outputStream, writeBytes appends to that stream, and finishExport closes it
 * and asks the media scanner to index the file, so calls must come in that order and only one
 * export can be open at once. saveFileToStorage is the one-shot alternative that writes a whole
 * byte array. Copy and move helpers funnel through moveFile and writeStream, which create missing
 * parent directories via ensureFile and ensureDirectory.
 */
package cn.dradaria.fitapp.wifidirect.connection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.dradaria.fitapp.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File utils
 */
public final class FileUtils {

    /**
     * Outcome of a save or export; FILE_EXPORT_FILE_ALREADY_EXIST is only returned by
     * saveFileToStorage when a file of the expected size is already present.
     */
    public enum ExportResult {
        FILE_EXPORT_SUCCESSFUL, FILE_EXPORT_IO_ERROR, FILE_EXPORT_FILE_ALREADY_EXIST
    }

    /**
     * Stream of the export in progress; null before openExportStream succeeds and after
     * finishExport closes it.
     */
    private static FileOutputStream outputStream;
    /**
     * Target of the latest openExportStream call, kept so finishExport can request a media scan of
     * it.
     */
    private static File exportFile;

    /**
     * Closes the export stream and triggers a media scan of exportFile; it reports success even
     * when close throws, since the IOException is only printed.
     */
    public static ExportResult finishExport(Context context){
        if (outputStream != null){
            try {
                outputStream.close();
                // Clearing the field after a successful close makes writeBytes return false until
                // a new stream is opened.
                outputStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (exportFile!=null){
            notifyMediaScanner(context,exportFile);
        }
        return ExportResult.FILE_EXPORT_SUCCESSFUL;
    }

    /**
     * Writes the whole array in one call, then requests a media scan so the file appears in media
     * apps; any open or write failure yields FILE_EXPORT_IO_ERROR without a scan.
     */
    private static ExportResult writeFile(Context context,  File file,
                                            byte[] data) {
        try {
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(data);
            stream.flush();
            stream.close();
            notifyMediaScanner(context,file);
            return ExportResult.FILE_EXPORT_SUCCESSFUL;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ExportResult.FILE_EXPORT_IO_ERROR;
    }

    /**
     * Saves data as path/fileName under the EXTERNAL_STORAGE environment directory. fileSize is
     * the expected length: an existing file of exactly that length is kept and reported as already
     * existing, while one of another length is deleted and rewritten. For example, with fileSize
     * 2048 and an existing 1024-byte file, the old file is deleted and data is written.
     */
    public static ExportResult saveFileToStorage(Context context, byte[] data,
                                                 String path, String fileName, long fileSize) {
        String fullPath = System.getenv("EXTERNAL_STORAGE")
                + "/" + path + "/";

        File dirs = new File(fullPath);
        if (!dirs.exists()) {
            // The mkdirs result is not checked; if creation fails, the later write reports
            // FILE_EXPORT_IO_ERROR.
            dirs.mkdirs();
        }

        File file = new File(fullPath + fileName);
        // Canonical paths resolve ".." segments, so a fileName such as "../x" that leads out of
        // dirs is refused before anything is written.
        if (!isInsideDirectory(dirs, file)) {
            return ExportResult.FILE_EXPORT_IO_ERROR;
        }

        if (!file.exists()) {
            return writeFile(context, file, data);
        }

        // Only the length is compared, not the content.
        if (fileSize != file.length()) {
            if (deleteFile(file)) {
                return writeFile(context, file, data);
            } else {
                return ExportResult.FILE_EXPORT_IO_ERROR;
            }
        }
        return ExportResult.FILE_EXPORT_FILE_ALREADY_EXIST;
    }

    /**
     * Returns the text after the last slash, or the whole string when it has none; null or empty
     * input gives null. For example "a/b/c.mp4" gives "c.mp4".
     */
    public static String getFileName(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            return null;
        }
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    /**
     * True only when the file's canonical path starts with the directory's canonical path plus a
     * separator. The appended separator stops a sibling such as "/sdcard/Music2/x" from matching
     * the base "/sdcard/Music". A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the media database picks up the
     * new or changed file.
     */
    private static void notifyMediaScanner(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Closes each non-null argument in order; the loop stops at the first IOException, which is
     * only printed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null)
            return;
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an export to type/fileName under the external storage directory, storing the target
     * and its stream in the static fields for writeBytes and finishExport. Returns false for an
     * empty name, a name that leads out of the type folder, or a stream that cannot be opened.
     */
    public static boolean openExportStream(Context context, String type, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            File typeDir = new File(Environment.getExternalStorageDirectory() + "/" + type);
            File file = new File(Environment.getExternalStorageDirectory() + "/" + type + "/" + fileName);
            if (!isInsideDirectory(typeDir, file)) {
                return false;
            }
            exportFile = file;
            outputStream = openOutputStream(context,exportFile);
            return outputStream != null;
        }
        return false;
    }

    /**
     * delete file
     */
    public static boolean deleteFile(final File file) {
        // A null file returns false, a missing one returns true as if already deleted, and a
        // directory returns false, so only regular files are removed here.
        if (file == null) {
            return false;
        }
        try {
            if (!file.exists()) {
                return true;
            }
            if (!file.isFile()) {
                return false;
            }
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtils.error("FileUtils", "delete file exception " + e.getMessage());
        }
        return false;
    }

    /**
     * copy file
     */
    public static boolean copyFile(final File fromFile, final File toFile) {
        // Copies by running moveFile with deleteSourceFile false, so the source is kept.
        return moveFile(fromFile, toFile, false);
    }

    /**
     * move file
     */
    private static boolean moveFile(final File fromFile, final File toFile,
                                    final boolean deleteSourceFile) {
        // Requires an existing regular source file. The destination's parent directories are
        // created and the destination is overwritten rather than appended, since writeStream gets
        // isContinue false. The source is deleted only after a successful write and only when
        // deleteSourceFile is true.
        if (fromFile == null || toFile == null) {
            return false;
        }
        if (!fromFile.exists() || !fromFile.isFile()) {
            return false;
        }
        if (!ensureDirectory(toFile.getParentFile())) {
            return false;
        }
        try {
            // writeStream closes the FileInputStream opened here in its finally block.
            boolean isSuccess = writeStream(toFile, new FileInputStream(
                    fromFile), false);
            if (isSuccess) {
                if (deleteSourceFile) {
                    return deleteFile(fromFile);
                }
                return true;
            }
        } catch (FileNotFoundException e) {
            LogUtils.debug("FileUtils",
                    "FileNotFoundException : " + e.getMessage());
        }
        return false;
    }

    /**
     * write input stream to file
     */
    public static boolean writeStream(File file, InputStream in,
                                      boolean isContinue) {
        // ensureFile creates the file and its parent directories when absent and rejects a path
        // that is an existing directory; isContinue true appends, false truncates.
        if (file == null || in == null || !ensureFile(file)) {
            return false;
        }

        BufferedOutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file,
                    isContinue));
            // Copies in 1024-byte chunks until read returns -1; each write passes the actual
            // count, so a final chunk of 300 bytes writes only those 300.
            byte data[] = new byte[1024];
            int length = -1;
            while ((length = in.read(data, 0, data.length)) != -1) {
                os.write(data, 0, length);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing here also closes the caller's input stream, and closing the buffered stream
            // flushes its remaining bytes to the file.
            closeQuietly(in, os);
        }
        return false;
    }

    /**
     * copy file by path
     */
    public static boolean copyFileByPath(String fromPath, String toPath) {
        // An empty or null path becomes a null File, which the null check in moveFile turns into
        // false.
        return copyFile(toFile(fromPath), toFile(toPath));
    }

    /**
     * write bytes to the export stream
     */
    public static boolean writeBytes(byte[] buf) {
        // Appends to the stream opened by openExportStream; returns false when no export is open
        // or the write fails. buf must be non-null.
        if (outputStream == null) {
            return false;
        }
        try {
            outputStream.write(buf, 0, buf.length);
            LogUtils.info("FileUtils", "successful write .");
        } catch (IOException e) {
            LogUtils.error("FileUtils", "exception " + e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * open outStream
     */
    private static FileOutputStream openOutputStream(Context context,File file) {
        // Creates missing parent directories and the file before opening; FileOutputStream
        // truncates an existing file. An IOException yields null, which openExportStream reports
        // as false.
        File parentDir = new File(file.getParent());
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        try {
            file.createNewFile();
            return new FileOutputStream(file);
        } catch (IOException e) {
            LogUtils.debug("FileUtils", e.toString());
        }
        return null;
    }

    /**
     * delete directory
     */
    public static boolean deleteDirectory(File dir) {

        // Deletes depth-first: files through deleteFile, subdirectories recursively, then the
        // directory itself. It stops at the first failure, and entries removed before it stay
        // removed. A missing directory counts as deleted; a regular file returns false.
        if (dir == null) {
            return false;
        }

        if (!dir.exists()) {
            return true;
        }

        if (!dir.isDirectory()) {
            return false;
        }

        File[] listFiles = dir.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            for (File f : listFiles) {
                if (f.isFile()) {
                    if (!deleteFile(f)) {
                        return false;
                    }
                } else if (f.isDirectory()) {
                    if (!deleteDirectory(f)) {
                        return false;
                    }
                }
            }
        }

        return dir.delete();

    }

    /**
     * copy directory
     */
    public static boolean copyDirectory(File fromDir, File toDir) {
        return moveDirectory(fromDir, toDir, false);
    }

    /**
     * move directory
     */
    private static boolean moveDirectory(File fromDir, File toDir,
                                         boolean deleteOriginDir) {
        // Refuses a destination inside the source, because the new copy would be found and copied
        // again. With from "/a" and to "/a/b", toPath "/a/b/" contains "/a/" and false is
        // returned.
        if (fromDir == null || toDir == null) {
            return false;
        }
        String fromPath = fromDir.getPath() + File.separator;
        String toPath = toDir.getPath() + File.separator;
        if (toPath.contains(fromPath)) {
            return false;
        }
        if (!fromDir.exists() || !fromDir.isDirectory()) {
            return false;
        }
        if (!ensureDirectory(toDir)) {
            return false;
        }
        File files[] = fromDir.listFiles();
        if (files == null) {
            return false;
        }
        // Each child keeps its name under toPath; files go through moveFile and subdirectories
        // recurse, and the first failure returns false with earlier copies left in place.
        for (File f : files) {
            File toFile = new File(toPath + f.getName());
            if (f.isFile()) {
                if (!moveFile(f, toFile, deleteOriginDir)) {
                    return false;
                }
            } else if (f.isDirectory()) {
                if (!moveDirectory(f, toFile, deleteOriginDir)) {
                    return false;
                }
            }
        }
        // moveFile has already deleted the moved files, so this removes the remaining source
        // directories.
        if (deleteOriginDir) {
            if (!deleteDirectory(fromDir)) {
                return false;
            }
        }
        return true;
    }

    /**
     * delete directory by path
     */
    public static boolean deleteDirectoryByPath(String path) {
        return deleteDirectory(toFile(path));
    }

    /**
     * copy directory by path
     */
    public static boolean copyDirectoryByPath(String fromPath, String toPath) {
        return copyDirectory(toFile(fromPath), toFile(toPath));
    }

    /**
     * rename apk
     */
    public static File renameToApk(File file) {
        // Appends ".apk" to the name in the same folder, so "update" becomes "update.apk"; returns
        // null when the file is missing or the rename fails.
        if (file.exists()) {
            File apkFile = new File(file.getParent(), file.getName() + ".apk");
            if (file.renameTo(apkFile)) {
                return apkFile;
            }
        }
        return null;
    }

    /**
     * A null or empty path gives null, which the callers' null checks turn into false or 0.
     */
    public static File toFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(path);
    }

    public static long getSizeByPath(String path) {
        return getSize(toFile(path));
    }

    /**
     * True when file is an existing regular file or was just created along with its parents; false
     * for null, an existing directory or a failed creation.
     */
    public static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            LogUtils.debug("FileUtils", "IOException : " + e.getMessage());
        }
        return false;
    }

    /**
     * True when the directory exists or mkdirs created it; a regular file at that path gives
     * false.
     */
    public static boolean ensureDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        return directory.exists() ? directory.isDirectory() : directory
                .mkdirs();
    }

    /**
     * whether the path exists
     */
    public static boolean ensureDirectoryByPath(String path) {
        // Only checks existence: nothing is created, and a path to a regular file also returns
        // true.
        return exists(toFile(path));
    }

    /**
     * Sums the lengths of all files below a directory recursively; a missing path or an unlistable
     * directory counts as 0.
     */
    public static long getSize(File file) {
        if (!exists(file)) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children == null) {
            return 0;
        }
        for (File f : children) {
            size += getSize(f);
        }
        return size;
    }

    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailHelper.getVideoThumbnail(path);
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }
}
