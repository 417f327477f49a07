/*
 * Reads the secondary storage directory and state by looking up methods on android.os.Environment
 * by name through reflection. On any lookup or call failure, the stack trace is printed and a
 * fallback value is returned.
 */
package cn.dradaria.thememanager.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

public class StorageUtil {

    public static File getSecondaryStorageDir() {
        try {
            Class<?> clz = Class.forName("android.os.Environment");
            Method method = clz.getMethod("getSecondaryStorageDirectory");
            if (method != null) {
                // invoke(null) is used because the method is static. A null result or an empty
                // path gives null.
                Object obj = method.invoke(null);
                if (obj != null) {
                    // The path may come back as a String instead of a File
                    if (obj instanceof String) {
                        String path = (String) obj;
                        if (!TextUtils.isEmpty(path)) {
                            return new File(path);
                        }
                    } else {
                        // Any other non-null result is cast to File.
                        return (File) obj;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static String getSecondaryStorageState() {
        try {
            Class<?> clz = Class.forName("android.os.Environment");
            Method method = clz.getMethod("getSecondaryStorageState");
            if (method != null) {
                Object obj = method.invoke(null);
                if (obj != null) {
                    return (String) obj;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on failure or a null result, so an unavailable state reads as MEDIA_REMOVED.
        return Environment.MEDIA_REMOVED;
    }
}
