package cn.dradaria.fitapp.wifidirect.connection;

import com.zendalia.device.Md5Utils;

import cn.dradaria.fitapp.utils.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checksums, as lower-case hex, of files and of data chunks sent over the Wi-Fi Direct
 * channel. An unreadable file gives "".
 */
public class ChecksumUtils {

    public static String getMd5(File file) {
        try {
            return Md5Utils.md5File(file);
        } catch (IOException e) {
            return "";
        }
    }

    public static String getMd5(byte[] bytes, int len) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes, 0, len);
            return CryptoUtils.bytesToHex(digest.digest()).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static String getChecksum(File file) {
        return getMd5(file);
    }

    public static String computeMd5(File file) {
        return getMd5(file);
    }
}
