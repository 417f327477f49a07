/*
 * Reads vendor configuration strings through an optional platform class, looking up its methods by
 * reflection once at class load and caching them in static fields. Callers then ask for a sub
 * value and get their fallback whenever the lookup cannot be made or yields nothing, so the same
 * code runs on devices without that class.
 */
package cn.dradaria.config.android;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NubiaFeatureConfig {
    public static class NotSupportNubiaConfigException extends Exception {
        private static final long serialVersionUID = 1L;

        public NotSupportNubiaConfigException() {
            super();
        }

        public NotSupportNubiaConfigException(String string) {
            super(string);

        }

    }

    public static class FeatureNotFoundException extends Exception {
        private static final long serialVersionUID = 1L;

        public FeatureNotFoundException() {
            super();
        }

        public FeatureNotFoundException(String string) {
            super(string);
        }

    }

    // Looked up reflectively; stay null when the platform has no NubiaConfig.
    private static Method valueMethod;
    private static Method subValueMethod;
    static {
        try {
            valueMethod = Class.forName("android.util.NubiaConfig").getMethod(
                    "getValue", new Class[] { String.class });
        } catch (ClassNotFoundException e1) {
        } catch (NoSuchMethodException e2) {
        } catch (IllegalArgumentException e3) {
        }
        // Its own try block lets this lookup run even when the first one failed.
        try {
            subValueMethod = Class.forName("android.util.NubiaConfig").getMethod(
                    "getSubValue", new Class[] { String.class, String.class });
        } catch (ClassNotFoundException e1) {
        } catch (NoSuchMethodException e2) {
        } catch (IllegalArgumentException e3) {
        }
    }

    // Returns the sub value, or defaultValue when it is unavailable or empty.
    public static String getSubValueOrDefault(String path, String subString, String defaultValue) {
        try {
            if (subValueMethod != null) {
                // The null receiver means the looked-up method is called as a static method.
                String str = (String) subValueMethod.invoke(null, path, subString);
                // TextUtils.isEmpty counts both null and "" as empty, so either result falls back
                // to defaultValue.
                if (!TextUtils.isEmpty(str)) {
                    return str;
                } else {
                    return defaultValue;
                }
            } else {
                return defaultValue;
            }
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        }
        // Reached only after invoke throws, including errors raised inside getSubValue, which
        // arrive wrapped in InvocationTargetException.
        return defaultValue;
    }
}
