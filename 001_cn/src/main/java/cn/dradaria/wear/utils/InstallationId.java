/*
 * Provides a per-device identifier. On the first request it derives a name-based UUID from
 * ANDROID_ID, writes it to a file in the app's files directory, then reads it back and caches it
 * in a static field. Later calls return the cached value, and later processes read the existing
 * file instead of deriving the value again.
 */
package cn.dradaria.wear.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * desc:获取设备唯一ID
 */
public class InstallationId {
    private static String cachedInstallationId;

    /**
     * 存放安装信息的文件名称
     */
    private static final String installationFileName = "INSTALLATION-"
            + UUID.nameUUIDFromBytes("androidkit".getBytes());

    /**
     * 获取安装ID
     */
    public synchronized static String getInstallationId(Context context) {
        // Synchronization stops two first callers from both writing the file. If ANDROID_ID is
        // missing or IO fails, the cache stays null, null is returned, and the next call tries
        // again.
        if (cachedInstallationId == null) {
            File installation = new File(context.getFilesDir(), installationFileName);

            try {
                if (!installation.exists()) {
                    writeInstallationId(context, installation);
                }

                cachedInstallationId = readFileContent(installation);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return cachedInstallationId;
    }

    /**
     * 读取文件内的安装ID
     */
    private static String readFileContent(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();

        // Decodes with the platform default charset, the same one getBytes() used when writing.
        return new String(bytes);
    }

    /**
     * 根据设备id来写
     */
    private static void writeInstallationId(Context context, File installation)
            throws IOException {
        String deviceId = Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            throw new IOException("ANDROID_ID is not available");
        }
        FileOutputStream out = new FileOutputStream(installation);
        UUID installId = UUID.nameUUIDFromBytes(deviceId.getBytes());
        String nInstallId = installId.toString();
        NeoStoreLog.verboseWithTag("cfuture-androidkit", "" + nInstallId);
        out.write(nInstallId.getBytes());
        out.close();
    }

}
