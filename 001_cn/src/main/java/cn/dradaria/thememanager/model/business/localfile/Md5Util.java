/*
 * Computes a file's MD5 digest and renders it as lowercase hexadecimal. getFileMd5 streams the
 * file in 1024-byte chunks into MessageDigest, then toHexString turns the 16-byte result into a
 * 32-character string. A missing file or any exception during reading gives null.
 */
package cn.dradaria.thememanager.model.business.localfile;

import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Util {
    private static final String TAG = "MD5Util";
    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String getFileMd5(String fileName) {
        File f = new File(fileName);
        if (f.exists()) {
            MessageDigest digest = null;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(f);
                // read reports how many bytes it filled, which can be fewer than 1024, so only
                // that many are fed to the digest.
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                ThemeLog.warnAlways(TAG, "getFileMD5String Exception: e = " + e.getMessage());
                return null;
            }
            return toHexString(digest.digest());
        } else {
            ThemeLog.infoAlways(TAG, "file is not exist!");
            return null;
        }
    }
    
    public static String toHexString(byte[] b) {

        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte element : b) {
            // Masking before the shift keeps sign extension out: byte 0xA5 gives 0xA0>>>4 = 10,
            // which is 'a', then 0x05, which is '5', so the output is "a5".
            sb.append(HEX_DIGITS[(element & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[element & 0x0f]);
        }
        return sb.toString();

    }
}
