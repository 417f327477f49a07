package cn.dradaria.thememanager.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class HwVersionUtil {

    private static String readFirstLine(String path) throws IOException {
        // Only the first line is read, and an empty file gives null.
        BufferedReader reader = new BufferedReader(new FileReader(path), 256);
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }
    
    /**
     * Is hc hardware version
     */
    public static boolean isHcVersion() {
        // The constant-first equals stays false for "" or null.
        return "HC".equals(readHwVersion());
    }
    
    /**
     * read hw version
     * 
     * @return the hw version string, if read failed return empty string
     */
    private static String readHwVersion() {
        try {
            // Any IOException yields "", so isHcVersion() is false when the file can't be read.
            return readFirstLine("sys/ztemt_hw_version/config");
        } catch (IOException e) {
        }
        return "";
    }
}
