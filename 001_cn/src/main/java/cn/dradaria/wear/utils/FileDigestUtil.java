package cn.dradaria.wear.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of files: the MD5 that a downloaded patch is checked against, and the checksum that
 * the store keeps for an installed package.
 */
public class FileDigestUtil {

    /** Lower-case hex MD5 of the file, "" when it can't be read. */
    public static String computeMd5(String path) {
        return digest(path, "MD5");
    }

    public static String getFileChecksum(String path) {
        return computeMd5(path);
    }

    private static String digest(String path, String algorithm) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException | NullPointerException e) {
            return "";
        }
    }
}
