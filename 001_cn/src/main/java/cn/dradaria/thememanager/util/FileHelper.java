/*
 * Reads, strips, decrypts and unpacks paid theme packages, and checks downloaded files against an
 * expected MD5. A paid package starts with a 20-byte header: a 4-byte marker (hex 3E444038), then
 * a big-endian length at offset 16, then a JSON info block of that length, then AES-encrypted zip
 * data. Both unpacking paths copy the theme info folder into a working folder and read neo.theme
 * from there. readChargeThemeInfos parses the JSON, cutEncryptFileHead writes everything after
 * header plus info to 1.temp, and AesUtils decrypts that into the zip 2.temp. That zip is then
 * either fully decompressed or mined for one module's entries, and the three working files are
 * deleted in a finally block. The MD5 checks report their outcome only through EventBus posts
 * under the caller's tag, sent from a new background thread.
 */
package cn.dradaria.thememanager.util;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.Md5Util;
import cn.dradaria.thememanager.model.business.localfile.ThemeExtraJsonUtil;
import cn.dradaria.thememanager.model.business.localfile.ZipFileHelper;
import cn.dradaria.thememanager.model.business.payment.AesUtils;
import cn.dradaria.thememanager.model.data.FileValidBean;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ThemeExtraInfoBean;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class FileHelper {

    /**
     * Returns null for an empty path, a missing file, a wrong marker, any read error, or JSON
     * lacking a valid id or MD5. Only a well-formed header and info block yield a bean, and it is
     * always flagged as a paid theme.
     */
    public static ThemeExtraInfoBean readChargeThemeInfos(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        // Set true only once the marker matches, so a later read failure still resets it in the
        // catch and skips JSON parsing.
        boolean isChargeTheme = false;
        String strReturn = null;

        try {
            // One channel read fills the 20-byte header, and the channel position then rests at
            // offset 20, where the info block starts.
            RandomAccessFile in = new RandomAccessFile(file, "rw");
            FileChannel fc = in.getChannel();
            ByteBuffer buffer = ByteBuffer.allocate(20);
            fc.read(buffer);
            buffer.flip();

            // The first 4 bytes are the marker. For a file shorter than 4 bytes, get throws
            // BufferUnderflowException, which the catch turns into a null result.
            byte[] headBytes = new byte[4];
            buffer.get(headBytes);
            String headHex = bytesToHex(headBytes);
            // The marker is compared as upper-case hex produced by bytesToHex, so the literal must
            // stay upper case.
            if (!"3E444038".equals(headHex)) {
                if (in != null) {
                    in.close();
                }
                if (fc != null) {
                    fc.close();
                }
                return null;
            }

            isChargeTheme = true;

            // Absolute big-endian read of bytes 16 to 19, independent of the buffer position. For
            // example, bytes 00 00 01 00 give len 256. If fewer than 20 bytes were read, the limit
            // is below 20 and getInt throws, which the catch absorbs.
            int len = buffer.getInt(16);
            ThemeLog.debug("FileHelper", "getChargeThemeInfos strLength: " + len);

            // A negative len makes allocate throw IllegalArgumentException, which the catch also
            // absorbs because it catches Exception.
            ByteBuffer buffer2 = ByteBuffer.allocate(len);
            fc.read(buffer2);
            buffer2.flip();

            byte[] strBytes = new byte[len];
            buffer2.get(strBytes);
            // The info bytes are decoded with the platform default charset.
            strReturn = new String(strBytes);

            ThemeLog.infoAlways("FileHelper", "getChargeThemeInfos");

            if (in != null) {
                in.close();
            }

            if (fc != null) {
                fc.close();
            }
        } catch (Exception e) {
            // Any exception, including underflow, index and allocation errors, ends with a null
            // result.
            isChargeTheme = false;
        }

        if (isChargeTheme) {
            if (TextUtils.isEmpty(strReturn)) {
                return null;
            }

            try {
                JSONObject resultJson = new JSONObject(strReturn);

                // optInt yields 0 and optString yields an empty string for a missing key, so an
                // absent field fails the check below instead of throwing.
                int themeId = resultJson.optInt("themeId");
                int themeItemId = resultJson.optInt("themeItemId");
                String fileMd5 = resultJson.optString("fileMD5");

                // Both ids must be at least 1 and the MD5 non-empty. For example,
                // {"themeId":5,"themeItemId":0,"fileMD5":"ab"} returns null.
                if (themeId < 1 || themeItemId < 1 || TextUtils.isEmpty(fileMd5)) {
                    ThemeLog.infoAlways("FileHelper", "getChargeThemeInfos " +
                            "  themeId: " + themeId + ", themeId: " + themeId + ", fileMd5: " + fileMd5);
                    return null;
                }

                ThemeExtraInfoBean infos = new ThemeExtraInfoBean();
                infos.setThemeId(themeId);
                infos.setThemeItemId(themeItemId);
                // 1 marks the bean as a paid theme. Authorization status is not set here; callers
                // set it with setHasAuth afterwards.
                infos.setPayTheme(1);
                infos.setFileMd5(fileMd5);
                return infos;
            } catch (JSONException e) {
                ThemeLog.warnAlways("FileHelper", "getChargeThemeInfos " +
                        " JSONException e: " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Converts bytes to upper-case hex, two digits per byte. Masking with 0xFF drops the sign, so
     * byte -1 becomes "FF" instead of "FFFFFFFF". Returns null for a null or empty array rather
     * than an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                final String hexStr = Integer.toHexString(0xFF & bytes[i]).toUpperCase();
                // toHexString drops leading zeros, so values below 16 get a 0 prefix. For example,
                // byte 5 becomes "05".
                if (hexStr.length() < 2) {
                    builder.append(0);
                }
                builder.append(hexStr);
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * Same hex conversion for chars, but only the low 8 bits of each char are kept. For example,
     * char 0x0105 becomes "05", so chars above 0xFF do not produce four-digit groups.
     */
    private static String charsToHex(char[] buffer) {
        final StringBuilder builder = new StringBuilder();
        if (buffer != null && buffer.length > 0) {
            for (int i = 0; i < buffer.length; i++) {
                final String hexStr = Integer.toHexString(0xFF & buffer[i]).toUpperCase();
                if (hexStr.length() < 2) {
                    builder.append(0);
                }
                builder.append(hexStr);
            }
            return builder.toString();
        } else {
            return null;
        }
    }

    /**
     * Decrypts the paid theme copy and extracts only the entries for one module into the mix-using
     * folder, with no return value. Module codes: 0 lock screen, 1 wallpaper, 2 icons and
     * launcher, 3 contacts and phone, 4 messaging, 5 settings. Outcomes are visible only in the
     * log. A null theme or a failed copy, cut or decrypt returns early.
     */
    public static void extractModuleResources(int module, LocalTheme theme) {
        ThemeLog.debug("FileHelper",
                "extractModuleResourceFromPaidThemeZip moduleType = " + module);

        if (theme == null) {
            return;
        }

        // Tracks the decrypt outcome, then is forced false on an unsupported module or
        // IOException. It is only logged at the end.
        boolean result = false;
        String key = theme.getKey();
        String iv = theme.getIv();

        // Working files in the apply folder: neo.theme is the copied encrypted package, 1.temp the
        // headerless ciphertext, 2.temp the decrypted zip. The decompressPayThemeFile path uses
        // the same names, so the two must not run on the same folder at once.
        String encryptFilePath =
                FileManagerHelper.getThemeApplyPath() + File.separator + "neo.theme";
        String decryptFilePath =
                FileManagerHelper.getThemeApplyPath() + File.separator + "1.temp";
        String fullFilePath =
                FileManagerHelper.getThemeApplyPath() + File.separator + "2.temp";
        File sourcePathFile = new File(theme.getThemeInfosPath());
        File destPathFile = new File(FileManagerHelper.getThemeApplyPath());

        // Copying the theme info folder into the apply path is what places neo.theme where the
        // next steps read it.
        boolean outCopyRst = FileManagerHelper.copyFolder(sourcePathFile, destPathFile, true);
        if (!outCopyRst) {
            ThemeLog.warnAlways("FileHelper",
                    "extractModuleResourceFromPaidThemeZip copyFolder failed");
            return;
        }

        // The info bean is read and given the auth status here, but this path does not write it
        // anywhere.
        ThemeExtraInfoBean infos = readChargeThemeInfos(encryptFilePath);
        if (infos != null) {
            infos.setHasAuth(theme.getAuthStatus());
        }

        // Must run before decryption, because the AES data starts only after the 20-byte header
        // and the info block.
        boolean cutResult = cutEncryptFileHead(encryptFilePath, decryptFilePath);

        if (!cutResult) {
            ThemeLog.warnAlways("FileHelper",
                    "extractModuleResourceFromPaidThemeZip cutEncryptFileHead failed");
            return;
        }

        result = AesUtils.decryptFile(decryptFilePath, fullFilePath, key, iv);

        if (!result) {
            ThemeLog.warnAlways("FileHelper",
                    "extractModuleResourceFromPaidThemeZip fileDecrypt failed");
            // On decrypt failure only 1.temp is removed here. The finally block further down is
            // not reached from this return.
            FileManagerHelper.deleteFileOrFolder(new File(decryptFilePath));
            return;
        }

        ZipFile zipFile = null;

        try {
            // Entries are looked up by exact name. getEntry returns null for an absent entry, and
            // extractResource skips nulls, so a theme lacking a module's files extracts nothing.
            zipFile = new ZipFile(fullFilePath);

            if (module == 2) {
                ZipEntry adbSystemRoot = zipFile.getEntry("icons");
                ZipEntry adbLauncher = zipFile.getEntry("cn.dradaria.launcher");
                extractResource(zipFile, adbSystemRoot, null);
                extractResource(zipFile, adbLauncher, null);
            } else if (module == 3) {
                ZipEntry adbSystemRoot = zipFile.getEntry("cn.dradaria.contacts");
                ZipEntry adbLauncher = zipFile.getEntry("com.android.phone");
                extractResource(zipFile, adbSystemRoot, null);
                extractResource(zipFile, adbLauncher, null);
            } else if (module == 4) {
                ZipEntry messageUri = zipFile.getEntry("cn.dradaria.mms");
                extractResource(zipFile, messageUri, null);
            } else if (module == 5) {
                ZipEntry settingUri = zipFile.getEntry("com.android.settings");
                extractResource(zipFile, settingUri, null);
            } else if (module == 1) {
                ZipEntry wallpaperUri1 = zipFile.getEntry("wallpaper"
                        + File.separator  + "default_wallpaper.jpg");
                ZipEntry wallpaperUri2 = zipFile.getEntry("wallpaper"
                        + File.separator  + "default_wallpaper.png");
                extractResource(zipFile, wallpaperUri1, "wallpaper");
                extractResource(zipFile, wallpaperUri2, "wallpaper");
            } else if (module == 0) {
                ZipEntry lockscreenUri = zipFile.getEntry("lockscreen"
                        + File.separator  + "lockscreen");
                ZipEntry lockWallpaperUri1 = zipFile.getEntry("wallpaper"
                        + File.separator  + "default_lock_wallpaper.jpg");
                ZipEntry lockWallpaperUri2 = zipFile.getEntry("wallpaper"
                        + File.separator  + "default_lock_wallpaper.png");

                if (lockscreenUri == null && lockWallpaperUri1 == null && lockWallpaperUri2 == null) {
                    ZipEntry wallpaperUri1 = zipFile.getEntry("wallpaper" + File.separator
                            + "default_wallpaper.jpg");
                    ZipEntry wallpaperUri2 = zipFile.getEntry("wallpaper" + File.separator
                            + "default_wallpaper.png");
                    // With the flag true, wallpaper/default_wallpaper.jpg is written as
                    // wallpaper/default_lock_wallpaper.jpg.
                    extractResourceEntry(zipFile, wallpaperUri1, "wallpaper", true);
                    extractResourceEntry(zipFile, wallpaperUri2, "wallpaper", true);
                } else {
                    extractResource(zipFile, lockscreenUri, "lockscreen");
                    extractResource(zipFile, lockWallpaperUri1, "wallpaper");
                    extractResource(zipFile, lockWallpaperUri2, "wallpaper");
                }
            } else {
                // Any module code outside 0 to 5 only logs and sets result false. The working
                // files are still deleted in the finally block.
                ThemeLog.warnAlways("FileHelper",
                        "extractModuleResourceFromPaidThemeZip "
                                + theme.getDescriptionXML().getTitleCn() + "is not support " + module);
                result = false;
            }
        } catch (IOException w) {
            ThemeLog.warnAlways("FileHelper", "extractModuleResourceFromPaidThemeZip IOException w = " + w.toString());
            result = false;
        } finally {
            // The zip must be closed before 2.temp is deleted. The deletions run even after an
            // IOException, but not after the earlier returns.
            ThemeLog.debug("FileHelper",
                    "extractModuleResourceFromPaidThemeZip delete encryptFile and decrypt File");
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    ThemeLog.warnAlways("FileHelper",
                            "extractModuleResourceFromPaidThemeZip close zipFile error");
                }
            }

            FileManagerHelper.deleteFileOrFolder(new File(decryptFilePath));
            FileManagerHelper.deleteFileOrFolder(new File(fullFilePath));
            FileManagerHelper.deleteFileOrFolder(new File(encryptFilePath));
        }

        ThemeLog.debug("FileHelper",
                "extractModuleResourceFromPaidThemeZip result = " + result);
    }

    /**
     * Verifies a file's MD5 and posts a FileValidBean carrying resourceId and the outcome under
     * tag. Empty input posts an invalid bean at once on the caller's thread. Otherwise the hash is
     * computed on a new thread, and subscribers must handle a post from that background thread.
     */
    public static void postFileCheckResult(final int resourceId , final String md5 , final String filePath ,final String tag) {
        ThemeLog.infoAlways("FileHelper", "checkFileValid tag = " + tag);
        ThemeLog.infoAlways("FileHelper", "checkFileValid md5 = " + md5);
        final FileValidBean validBean = new FileValidBean();
        validBean.setResId(resourceId);
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(filePath)) {
            ThemeLog.warnAlways("FileHelper" , "checkFileValid md5 is null");
            validBean.setValid(false);
            EventBus.getDefault().post(validBean , tag);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileMd5 = Md5Util.getFileMd5(filePath);
                ThemeLog.infoAlways("FileHelper", "checkFileValid fileMd5 = " + fileMd5);
                // TextUtils.equals is an exact, case-sensitive comparison, so the expected MD5
                // must use the same letter case as Md5Util's output.
                if (TextUtils.equals(md5, fileMd5)) {
                    validBean.setValid(true);
                } else {
                    validBean.setValid(false);
                }
                EventBus.getDefault().post(validBean , tag);
            }
        }).start();
    }

    /**
     * Same check as postFileCheckResult, but posts a plain Boolean under tag instead of a bean.
     * That means subscribers cannot tell which file the result is for except through the tag.
     */
    public static void checkFileMd5Async(final String md5, final String filePath, final String tag) {
        ThemeLog.infoAlways("FileHelper" ,"checkFileVaild md5 = "+ md5);
        ThemeLog.infoAlways("FileHelper" , "checkFileVaild filePath = "+ filePath);
        // Missing input posts false synchronously on the calling thread, before this method
        // returns.
        if(TextUtils.isEmpty(md5) || TextUtils.isEmpty(filePath)){
            ThemeLog.warnAlways("FileHelper" , "checkFileVaild md5 is null or filePath is null");
            EventBus.getDefault().post(false , tag);
            return;
        }
        // The MD5 is computed off the calling thread. Exactly one post, true or false, follows for
        // each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileMd5 = Md5Util.getFileMd5(filePath);
                ThemeLog.infoAlways("FileHelper" ,"checkFileVaild fileMd5 = "+ fileMd5);
                if(TextUtils.equals(md5 , fileMd5)) {
                    EventBus.getDefault().post(true, tag);
                }else {
                    EventBus.getDefault().post(false, tag);
                }
            }
        }).start();

    }

    /**
     * Writes one zip entry into the theme's info folder, resolving the entry name against that
     * folder. Runs only while the wallpaper subfolder does not yet exist, so the first call
     * creates the folder and every later call returns early without writing. A null entry is
     * ignored.
     */
    public static void extractWallpaperFromNeoThemeZip(ZipFile zipFile, ZipEntry zipEntry,
                                                       LocalTheme theme) {
        if (zipEntry == null) {
            ThemeLog.debug("FileHelper",
                    "extractWallpaperFromNeoThemeZip zipEntry is null");
            return;
        }
        String destFolderPath =
                theme.getThemeInfosPath() + File.separator + "wallpaper";
        File destFolder = new File(destFolderPath);
        File destFile = null;
        ThemeLog.debug("FileHelper",
                "extractWallpaperFromNeoThemeZip destFolderPath = " + destFolder.getAbsolutePath());

        // An existing wallpaper folder is the signal that extraction already happened. Nothing is
        // overwritten.
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        } else {
            ThemeLog.debug("FileHelper",
                    "extractWallpaperFromNeoThemeZip destFolder is exists");
            return;
        }
        // The entry name, including any directory part such as wallpaper/, is resolved against the
        // info folder rather than the wallpaper subfolder.
        destFile = new File(theme.getThemeInfosPath(), zipEntry.getName());
        ThemeLog.debug("FileHelper",
                "extractWallpaperFromNeoThemeZip destFile = " + destFile.getAbsolutePath());

        InputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            // Rejects names that resolve outside the info folder, such as ../x.jpg, before any
            // file is opened.
            if (!isInsideFolder(new File(theme.getThemeInfosPath()), destFile)) {
                ThemeLog.warnAlways("FileHelper",
                        "extractWallpaperFromNeoThemeZip entry outside theme folder: " + zipEntry.getName());
                return;
            }
            // Copies one byte per call. The buffered streams keep this from hitting the file
            // system per byte. IOExceptions are only printed.
            bis = zipFile.getInputStream(zipEntry);
            bos = new BufferedOutputStream(new FileOutputStream(destFile));
            int ch;
            while ((ch = bis.read()) != -1) {
                bos.write(ch);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The base itself
     * counts as inside. getCanonicalPath can throw IOException, which callers must handle.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator keeps a sibling with a shared prefix out. For example, base
        // /data/theme does not contain /data/theme2/a.png, because "/data/theme2/a.png" does not
        // start with "/data/theme/".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Normal extraction without the lock-wallpaper rename.
     */
    private static void extractResource(ZipFile zipFile, ZipEntry zipEntry, String fileFolderName) {
        extractResourceEntry(zipFile, zipEntry, fileFolderName, false);
    }

    /**
     * Writes one zip entry under the mix-using folder. A null entry is skipped. When
     * flagLockWallpaper is true, default_wallpaper in the name becomes default_lock_wallpaper.
     * fileFolderName only decides which subfolder is created and which wallpaper files are
     * cleared; the output path always comes from the root plus the entry name.
     */
    private static void extractResourceEntry(ZipFile zipFile, ZipEntry zipEntry,
                                       String fileFolderName, boolean flagLockWallpaper) {
        if (zipEntry == null) {
            ThemeLog.debug("FileHelper",
                    "extractWallpaperFromNeoThemeZip zipEntry is null");
            return;
        }
        // The root folder. The entry name is resolved against it, so names such as
        // wallpaper/default_wallpaper.png already carry their subfolder.
        String destFolderPath =
                FileManagerHelper.getThemeMixUsingPath();
        File destFolder = new File(destFolderPath);
        File destFile = null;

        // An empty or null folder name leaves destFolder at the root, so only the root is ensured
        // to exist.
        if (!TextUtils.isEmpty(fileFolderName)) {
            destFolder = new File(destFolder, fileFolderName);
        }
        ThemeLog.debug("FileHelper",
                "extractSingleResource destFolderPath = " + destFolder.getAbsolutePath());

        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }
        // The replace affects every occurrence of default_wallpaper in the entry name, including
        // any directory part.
        if (flagLockWallpaper) {
            destFile = new File(destFolderPath, zipEntry.getName().replace("default_wallpaper","default_lock_wallpaper"));
        } else {
            destFile = new File(destFolderPath, zipEntry.getName());
        }
        ThemeLog.debug("FileHelper",
                "extractSingleResource destFile = " + destFile.getAbsolutePath());

        try {
            // Path check against the root. An entry resolving outside it, or a failure to get
            // canonical paths, skips this entry without writing.
            if (!isInsideFolder(new File(destFolderPath), destFile)) {
                ThemeLog.warnAlways("FileHelper",
                        "extractSingleResource entry outside target folder: " + zipEntry.getName());
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // An existing target is removed before writing. Non-wallpaper targets are deleted
        // directly, and wallpaper targets go through the clearing below.
        if (destFile.exists()) {
            ThemeLog.debug("FileHelper",
                    "extractSingleResource destFile = " + destFile.getAbsolutePath()
                            + " is exist, delete before write");
            // For wallpapers, every file in the wallpaper folder whose name contains the same base
            // name is deleted, whatever its extension. For example, writing default_wallpaper.png
            // over an existing file also removes default_wallpaper.jpg, so two formats of one
            // wallpaper cannot coexist.
            if ("wallpaper".equals(fileFolderName)){
                File wallpaperFolder = new File(destFolderPath, fileFolderName);
                if (wallpaperFolder.listFiles() != null) {
                    for (File wallpaperFile: wallpaperFolder.listFiles()) {
                        // The three cases: a home wallpaper clears home wallpapers, a lock
                        // wallpaper clears lock wallpapers, and a home wallpaper renamed for lock
                        // clears lock wallpapers. default_lock_wallpaper does not contain
                        // default_wallpaper as a substring, so the cases do not overlap.
                        if ( (flagLockWallpaper == false && zipEntry.getName().contains("default_wallpaper") &&
                                wallpaperFile.getName().contains("default_wallpaper"))
                                || (flagLockWallpaper == false && zipEntry.getName().contains("default_lock_wallpaper") &&
                                wallpaperFile.getName().contains("default_lock_wallpaper"))
                                || (flagLockWallpaper == true && zipEntry.getName().contains("default_wallpaper") &&
                                wallpaperFile.getName().contains("default_lock_wallpaper"))){
                            wallpaperFile.delete();
                        }
                    }
                }
            }else {
                // A failed delete is not checked; FileOutputStream below then truncates the file
                // anyway.
                destFile.delete();
            }
        }

        ThemeLog.debug("FileHelper", "extractSingleResource output");

        FileOutputStream outPutStream = null;
        InputStream is = null;
        try {
            // Opening the output first creates or truncates destFile even if reading the entry
            // then fails, which can leave an empty or partial file behind.
            outPutStream = new FileOutputStream(destFile);
            is = zipFile.getInputStream(zipEntry);
            // Copies in 1024-byte chunks until read returns -1.
            byte[] readBuffer = new byte[1024];
            int len = -1;
            while ((len = is.read(readBuffer)) > 0) {
                outPutStream.write(readBuffer, 0, len);
            }
            ThemeLog.debug("FileHelper",
                    "extractSingleResource destFile = "
                            + destFile.getAbsolutePath() + " success");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outPutStream != null) {
                    outPutStream.flush();
                    outPutStream.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Unpacks the whole paid theme into the apply folder.
     */
    public static boolean decompressPayTheme(LocalTheme theme) {
        return decompressPayThemeFile(theme, FileManagerHelper.getThemeApplyPath());
    }

    /**
     * Decrypts the paid package copied into themePath and decompresses the full zip there,
     * returning true only if copy, cut, decrypt and decompression all succeed. A null theme
     * returns false before touching the disk.
     */
    public static boolean decompressPayThemeFile(LocalTheme theme, String themePath) {
        if (theme == null) {
            return false;
        }
        boolean result = false;
        String key = theme.getKey();
        String iv = theme.getIv();

        ZipFile zipFile = null;

        String encryptFilePath = themePath + File.separator + "neo.theme";
        String decryptFilePath = themePath + File.separator + "1.temp";
        String fullFilePath = themePath + File.separator + "2.temp";
        // id_info.extra is written next to the theme and is not among the files deleted at the
        // end, so the parsed info outlives the temporary files.
        String extraJsonFilePath = themePath + File.separator + "id_info.extra";

        File sourceFile = new File(theme.getThemeInfosPath());
        File destFile = new File(themePath);

        // Copies the info folder, which is where neo.theme in themePath comes from.
        boolean outCopyRst = FileManagerHelper.copyFolder(sourceFile, destFile, true);
        if (!outCopyRst) {
            ThemeLog.warnAlways("FileHelper",
                    "decompressPayThemeFile copyFolder failed");
            return outCopyRst;
        }

        // infos is null for a non-paid or malformed header. It is passed to writeToFile as is.
        ThemeExtraInfoBean infos = readChargeThemeInfos(encryptFilePath);
        if (infos != null) {
            infos.setHasAuth(theme.getAuthStatus());
        }
        // Written before the header is cut, so the info survives even if a later step fails.
        ThemeExtraJsonUtil.writeToFile(extraJsonFilePath, infos);

        ThemeLog.debug("FileHelper",
                "decompressPayThemeFile fullFilePath1 = " + encryptFilePath);

        // Strips header and info block into 1.temp. On failure neo.theme stays in themePath,
        // because the return skips the cleanup below.
        boolean cutResult = cutEncryptFileHead(encryptFilePath, decryptFilePath);
        if (!cutResult) {
            ThemeLog.warnAlways("FileHelper",
                    "decompressPayThemeFile cutEncryptFileHead failed");
            return cutResult;
        }

        ThemeLog.debug("FileHelper",
                "decompressPayThemeFile encryptFilePath = " + decryptFilePath);
        ThemeLog.debug("FileHelper",
                "decompressPayThemeFile decryptFilePath = " + fullFilePath);

        // Key and IV come from the theme. Only 1.temp is removed if decryption fails.
        result = AesUtils.decryptFile(decryptFilePath, fullFilePath, key, iv);

        if (!result) {
            ThemeLog.warnAlways("FileHelper",
                    "decompressPayThemeFile fileDecrypt failed");
            FileManagerHelper.deleteFileOrFolder(new File(decryptFilePath));
            return result;
        }

        try {
            ThemeLog.debug("FileHelper",
                    "decompressZip decryptFilePath = " + fullFilePath);


            // Old wallpaper files are cleared before unpacking, so a wallpaper in a format the new
            // theme lacks does not linger beside the new one.
            String wallpaperPath = themePath + File.separator + "wallpaper";
            File wallpaperPathFile = new File(wallpaperPath);
            if (wallpaperPathFile.exists()) {
                FileManagerHelper.deleteChildren(wallpaperPathFile);
            }

            // Opening the decrypted zip is the first check that decryption gave a valid archive. A
            // corrupt result throws IOException and yields false.
            zipFile = new ZipFile(fullFilePath);
            result = ZipFileHelper.decompressZip(zipFile, null, true, themePath);
        } catch (IOException w) {
            ThemeLog.warnAlways("FileHelper", "decompressPayThemeFile IOException w = " + w.toString());
            result = false;
        } finally {
            ThemeLog.debug("FileHelper",
                    "delete encryptFile and decrypt File");
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    ThemeLog.warnAlways("FileHelper",
                            "decompressPayThemeFile close zipFile error");
                }
            }

            // All three working files are removed whatever the outcome, after the zip is closed.
            FileManagerHelper.deleteFileOrFolder(new File(decryptFilePath));
            FileManagerHelper.deleteFileOrFolder(new File(fullFilePath));
            FileManagerHelper.deleteFileOrFolder(new File(encryptFilePath));
        }

        return result;
    }

    /**
     * Copies the file from the end of header plus info block to the end into decryptFilePath,
     * returning true only if no IOException occurred. For example, a 10,000-byte file whose stored
     * info length is 256 gives a cut offset of 276, and 9,724 bytes are copied. Returns false for
     * a missing source or an unmarked file.
     */
    public static boolean cutEncryptFileHead(String encryptFilePath, String decryptFilePath) {
        long cutStartTime = System.currentTimeMillis();
        File srcFile = new File(encryptFilePath);
        File descFile = new File(decryptFilePath);

        RandomAccessFile src = null;
        RandomAccessFile dec = null;
        FileChannel srcFileChannel = null;
        FileChannel decFileChannel = null;
        long cutOffSet = 0;
        boolean cutFailed = false;

        try {
            if (!srcFile.exists()) {
                return false;
            }
            // The destination is created before its header is checked, so an unmarked source still
            // leaves an empty destination file behind.
            if (!descFile.exists()) {
                descFile.createNewFile();
            }
            // Returns 20 plus the stored info length, or -1 for a missing file or a wrong marker.
            int cutLength = getChargeHeaderLength(encryptFilePath);
            ThemeLog.debug("FileHelper", "cutLength = " + cutLength);
            if (cutLength < 0) {
                return false;
            }
            // Widened to long so the remaining-length subtraction is done in long arithmetic.
            cutOffSet = (long) cutLength;
            long allLength = srcFile.length();
            src = new RandomAccessFile(srcFile, "rw");
            dec = new RandomAccessFile(descFile, "rw");
            srcFileChannel = src.getChannel();
            decFileChannel = dec.getChannel();
            // transferTo copies from the absolute offset without moving the source channel's
            // position. The destination is written from its own position.
            srcFileChannel.transferTo(cutOffSet, allLength - cutOffSet, decFileChannel);
        } catch (IOException w) {
            ThemeLog.debug("FileHelper", "cutEncryptFileHead IOException w = " + w.toString());
            cutFailed = true;
        } finally {
            try {
                if (decFileChannel != null) {
                    decFileChannel.close();
                }
                if (dec != null) {
                    dec.close();
                }

                if (srcFileChannel != null) {
                    srcFileChannel.close();
                }
                if (src != null) {
                    src.close();
                }
            } catch (IOException ew) {
                ew.printStackTrace();
            }
        }

        // Success returns here, so the timing log below runs only on failure.
        if (!cutFailed) {
            return true;
        }

        // Elapsed time covers existence checks, header parsing and the failed transfer.
        long cutEndTime = System.currentTimeMillis();
        ThemeLog.debug("FileHelper",
                "cutTime = " + (cutEndTime - cutStartTime));
        return false;
    }

    /**
     * Returns true if any top-level file in the zip at filePath begins with the paid-theme marker.
     * Nested entries, directories and entries of size zero or unknown (-1) are skipped. Stops at
     * the first match, and any exception while scanning returns false.
     */
    public static boolean isChargeZipFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            ThemeLog.infoAlways("FileHelper", "isChargeZipFile Error path is empty");
            return false;
        }
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            ThemeLog.infoAlways("FileHelper", "isChargeZipFile Error file is unexist");
            return false;
        }

        boolean isChargeTheme = false;

        ZipFile zipFile = null;
        try {
            // Opens the outer archive. A non-zip or unreadable file throws and is reported as not
            // paid.
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (true) {
                if (!entries.hasMoreElements()) {
                    break;
                }
                ZipEntry zipEntry = entries.nextElement();

                // Directory entries cannot hold a theme package.
                if (zipEntry.isDirectory()) {
                    continue;
                }
                String themePathName = zipEntry.getName();

                // Names with a slash are in a subfolder, so only root-level entries are checked.
                if (themePathName.contains("/")) {
                    continue;
                }

                // getSize returns -1 when the size is not recorded, and such entries are treated
                // like empty ones.
                long size = zipEntry.getSize();
                if (size <= 0) {
                    ThemeLog.infoAlways("FileHelper", "isChargeZipFile "
                            + "  size is 0, " + size);
                } else {
                    // Reads the first 4 chars through the default charset. charsToHex then keeps
                    // only the low byte of each char before comparing with the marker.
                    BufferedReader bis = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
                    char[] buffer = new char[4];
                    if (bis.read(buffer) > 0) {
                        ThemeLog.info("FileHelper", "isChargeZipFile "
                                + " buffer: " + buffer.toString());

                        String headHex = charsToHex(buffer);
                        // On a match the loop breaks before bis.close, so that reader is closed
                        // only by zipFile.close.
                        if ("3E444038".equals(headHex)) {
                            isChargeTheme = true;
                            ThemeLog.error("FileHelper",
                                    "isChargeZipFile isChargeTheme: " + isChargeTheme);
                            break;
                        }
                    }
                    bis.close();
                }
            }
            // Reached after the scan finishes or after a match.
            zipFile.close();
        } catch (Exception e) {
            // Any failure, including reading a truncated entry, counts as not paid.
            return false;
        }

        return isChargeTheme;
    }

    // The charge header is 20 bytes; the length of the info block that follows it is stored at offset 16.
    private static int getChargeHeaderLength(String filePath) throws IOException {
        // Returns -1 for a missing file.
        File file = new File(filePath);
        if (!file.exists()) {
            return -1;
        }

        // Shares readChargeThemeInfos' header layout: one 20-byte read, then the info block from
        // offset 20.
        RandomAccessFile in = new RandomAccessFile(filePath, "rw");

        FileChannel fc = in.getChannel();
        ByteBuffer buffer = ByteBuffer.allocate(20);
        fc.read(buffer);
        buffer.flip();
        int len = 0;
        int in4t = 0;
        byte[] head = new byte[4];
        buffer.get(head);
        String headHex = bytesToHex(head);
        // A wrong marker closes the file and returns -1, which cutEncryptFileHead treats as
        // failure.
        if ("3E444038".equals(headHex)) {
            in4t = buffer.getInt(16);
            ThemeLog.debug("FileHelper", "in4t = " + in4t);
        } else {
            if (in != null) {
                in.close();
            }
            if (fc != null) {
                fc.close();
            }
            return -1;
        }
        // Header plus info. For example, a stored 256 gives 276, the offset where the encrypted
        // data begins.
        len = in4t + 20;
        // The info block is read and discarded. A negative stored length makes allocate throw
        // IllegalArgumentException, which is not an IOException and passes straight to the caller.
        ByteBuffer buffer2 = ByteBuffer.allocate(in4t);
        fc.read(buffer2);
        buffer2.flip();

        byte[] strBytes = new byte[in4t];
        buffer2.get(strBytes);

        if (in != null) {
            in.close();
        }
        if (fc != null) {
            fc.close();
        }
        return len;
    }

}
