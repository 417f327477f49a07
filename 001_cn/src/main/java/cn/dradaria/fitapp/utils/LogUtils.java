/*
 * Writes Android log lines whose tag carries the app version and a fixed name, and whose text
 * names the calling method and source line. The level methods info, debug, warn and error all pass
 * through log, which reads the current thread's stack to find the caller, so the stack depth
 * between a caller and log must stay fixed. The version name is looked up lazily from the package
 * manager and kept in a static field once it is non-empty. infoLong bypasses log and splits long
 * text into chunks.
 */
package cn.dradaria.fitapp.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.dradaria.fitapp.FitAppApplication;

/**
 * an util to log. use {@link #info(String, String)}, {@link #debug(String, String)}, {@link #warn(String, String)},
 * {@link #error(String, String)} to log.
 */
public class LogUtils {

    /**
     * Appended after the bracketed version in every tag built here.
     */
    private static String tag = "NubiaWear";

    private static boolean enabled = true;
    private static String versionName = "";

    /**
     * logLevel
     */
    public enum LogLevel {
        INFO, DEBUG, VERBOSE, WARN, ERROR
    }


    /**
     * log information show stack error
     */
    public static void printStackTrace() {
        // Prints the current call path to standard error without throwing anything.
        new Exception("StackTrace").printStackTrace();
    }

    /**
     * handle the log event
     *
     * @param logLevel log level
     * @param name name
     * @param msg message
     */
    private static void log(LogLevel logLevel, String name, String msg) {
        if (enabled) {
            String methodName;
            int line;
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // A stack shorter than five frames would put index 4 out of bounds, so only a short
            // error line is written.
            if (stackTraceElements.length < 5) {
                Log.e("[" + getVersionName() + "] " + tag, "[" + name + "] stack to shallow");
            } else {
                // Index 4 is expected to be the code that called info, debug, warn or error, with
                // log and the one-line wrapper above it; any new route into log at a different
                // depth reports the wrong method and line.
                methodName = stackTraceElements[4].getMethodName();
                line = stackTraceElements[4].getLineNumber();
                switch (logLevel) {
                    case ERROR:
                        Log.e("[" + getVersionName() + "] " + tag, "[" + name + "] " + methodName + "() Line " + line + ": " + msg);
                        break;
                    case INFO:
                        Log.i("[" + getVersionName() + "] " + tag, "[" + name + "] " + methodName + "() Line " + line + ": " + msg);
                        break;
                    case DEBUG:
                        Log.d("[" + getVersionName() + "] " + tag, "[" + name + "] " + methodName + "() Line " + line + ": " + msg);
                        break;
                    case VERBOSE:
                        Log.v("[" + getVersionName() + "] " + tag, "[" + name + "] " + methodName + "() Line " + line + ": " + msg);
                        break;
                    case WARN:
                        Log.w("[" + getVersionName() + "] " + tag, "[" + name + "] " + methodName + "() Line " + line + ": " + msg);
                        break;
                }
            }
        }
    }

    /**
     * log information
     *
     * @param name name
     * @param msg message
     */
    public static void info(String name, String msg) {
        LogUtils.log(LogLevel.INFO, name, msg);
    }

    /**
     * Returns the cached name when it is set; before the application instance exists, or after a
     * failed lookup, it returns the field unchanged and tries again on the next call.
     */
    private static String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        FitAppApplication instance = FitAppApplication.getInstance();
        if (instance == null) {
            return versionName;
        }
        PackageManager pm = instance.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(instance.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("[" + versionName + "] " + tag, "[LogUtils] " + " " + e.getMessage());
        }
        return versionName;
    }

    /**
     * log information
     *
     * @param name name
     * @param msg message
     */
    public static void debug(String name, String msg) {
        LogUtils.log(LogLevel.DEBUG, name, msg);
    }

    /**
     * log information
     *
     * @param name name
     * @param msg message
     */
    public static void warn(String name, String msg) {
        LogUtils.log(LogLevel.WARN, name, msg);
    }

    /**
     * log information
     *
     * @param name name
     * @param msg message
     */
    public static void error(String name, String msg) {
        LogUtils.log(LogLevel.ERROR, name, msg);
    }


    public static void infoLong(String TAG, String msg) {
        // A 2500-character message is written as three lines covering 0..1000, 1000..2000 and
        // 2000..2500; a message of up to 1000 characters goes out under TAG alone without the
        // version prefix, and a null msg throws NullPointerException.
        final int CHUNK_LENGTH = 1000;
        if (msg.length() > CHUNK_LENGTH) {
            int a = 0;
            for (a = 0; a < msg.length(); a += CHUNK_LENGTH) {
                // Every chunk but the last is exactly CHUNK_LENGTH long; the else branch cuts the
                // tail at the end of the string.
                if (a + CHUNK_LENGTH < msg.length()) {
                    Log.i("[" + getVersionName() + "] " + tag + "[" + TAG + "] ", msg.substring(a, a + CHUNK_LENGTH));
                } else {
                    Log.i("[" + getVersionName() + "] " + tag + "[" + TAG + "] ", msg.substring(a, msg.length()));
                }
            }
        } else {
            Log.i(TAG, msg);
        }
    }

}
