package cn.dradaria.fitapp.home.settings.manual.download;

import android.os.AsyncTask;

import cn.dradaria.fitapp.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helper for unzipping and deleting files
 */

public class ZipFileWrapper {

    /**
     * ensure that input is a directory file, creating missing parents
     */
    private void ensureDirectory(File file) {
        if (!file.getParentFile().exists())
            ensureDirectory(file.getParentFile());
        file.mkdir();
    }

    /**
     * Check that the entry path stays inside the destination directory
     */
    private boolean isInsideDirectory(String destPath, String entryPath) throws IOException {
        String destDir = new File(destPath).getCanonicalPath() + File.separator;
        return new File(entryPath).getCanonicalPath().startsWith(destDir);
    }

    /**
     * Unzip file
     * @param file file
     * @param destPath unzip destination
     * @return false when the file cannot be read or the unzip fails
     */
    public boolean unzipFile(File file, String destPath) {
        try {
            InputStream is = new FileInputStream(file);
            return unzipStream(is, destPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unzip file
     * @param input file input stream
     * @param destPath unzip destination
     * @return false when the archive is corrupt or truncated, or a file cannot be written
     */
    public boolean unzipStream(InputStream input, String destPath) {
        if ((input == null) || destPath == null)
            return false;
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(input);
            ZipEntry entry = null;
            while ((entry = zin.getNextEntry()) != null) {
                final int BUFFER = 5*1024;
                (new File(destPath)).mkdir();
                // skip entries that would be written outside the destination
                if (!isInsideDirectory(destPath, destPath + File.separator + entry.getName())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    String dirName = entry.getName();
                    dirName = dirName.substring(0, dirName.length() - 1);
                    File file = new File(destPath + File.separator + dirName);
                    file.mkdir();
                    LogUtils.debug("ZipFileWarpper","path = " + file.getAbsolutePath());
                    LogUtils.debug("ZipFileWarpper","");
                } else {
                    if (entry.getName().contains("/")) {
                        String subPath = destPath + File.separator +
                                entry.getName().substring(0, entry.getName().lastIndexOf("/"));
                        ensureDirectory(new File(subPath));
                    }
                    File outfile = new File(destPath + File.separator + entry.getName());
                    outfile.createNewFile();
                    FileOutputStream fileout = new FileOutputStream(outfile);
                    byte[] buf = new byte[BUFFER];
                    int len;
                    while ((len = zin.read(buf)) != -1) {
                        fileout.write(buf, 0, len);
                    }
                    fileout.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(zin != null) zin.close();
                if(input != null) input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Delete the file on another thread
     * @param path path
     * @param file   file can be single File or directory
     */
    public void deleteFileAsync(String path, String file) {
        String filePath = path + File.separator + file;
        File file1 = new File(filePath);
        if (file1.exists()) {
            new AsyncTask<File, Void, Void>() {
                @Override protected Void doInBackground(File... files) {
                    deleteRecursively(files[0]);
                    return null;
                }
            }.execute(file1);
        }
    }

    /**
     * Delete the file
     * @param file
     *            file can be single File or directory
     */
    public boolean deleteRecursively(File file) {
        if (file == null) return false;
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(file, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }
}
