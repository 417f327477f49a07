/*
 * Logs messages to logcat under the tag neoStore and appends them to a text file in the app cache
 * directory. Logcat output is gated by the AppLog verbose, debug or log switches. The info, warn
 * and error methods also hand each message to writeToFile. writeToFile lazily starts a background
 * HandlerThread and posts a LogWriteTask to it. On its first run that task resolves logPath and
 * opens the file, then calls writeLog, which checks free space, rotates the file past 5 MB and
 * appends UTF-8 bytes. The static logPath, logFile and logHandler are shared by all these paths.
 */
package cn.dradaria.wear.utils;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import cn.dradaria.wear.AppContext;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class NeoStoreLog {

    /**
     * Absolute path of log.txt under the cache directory; it stays null until the first
     * LogWriteTask runs with an application available and assigns it.
     */
    private static String logPath;

    /**
     * Open handle to the log file; it is null before opening and after closeLogFile, and in that
     * state writeBytes returns -2.
     */
    private static RandomAccessFile logFile;

    /**
     * Created on the first writeToFile call; LogWriteTasks are posted to its looper, so they run
     * one after another in posting order.
     */
    private static Handler logHandler;

    public static void verbose(String message) {
        if (AppLog.isVerboseEnabled()) {
            Log.v("neoStore", message);
        }
    }

    /**
     * Seeks to the current length before writing, so new bytes always land after earlier content.
     * Returns the number of bytes written, 0 for null bytes, -2 when no file is open and -1 when
     * an IOException occurs.
     */
    private static int writeBytes(RandomAccessFile raf, byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        if (raf == null) {
            return -2;
        }
        try {
            raf.seek(raf.length());
            raf.write(bytes);
            return bytes.length;
        } catch (IOException e) {
            Log.w("neoStore", "Neolog writing logs file fail, msg : " + e.getMessage());
        }
        return -1;
    }

    public static void errorWithTag(String tag, String message) {
        String fullMessage = null;
        // fullMessage stays null when logcat logging is off, so the file branch below formats the
        // text itself; either way it is formatted only once.
        if (AppLog.isLogEnabled()) {

            fullMessage = formatLogMessage(tag, message);
            Log.e("neoStore", fullMessage);
        }
        if (isFileLoggingEnabled()) {
            String content = TextUtils.isEmpty(fullMessage) ? formatLogMessage(tag, message) : fullMessage;
            writeToFile("neoStore", content);
        }
    }

    /**
     * Verbose output goes to logcat only and never reaches the file.
     */
    public static void verboseWithTag(String tag, String message, Object... objs) {
        if (AppLog.isVerboseEnabled()) {
            String fullMessage = formatLogMessage(tag, message, objs);
            Log.v("neoStore", fullMessage);

        }
    }

    public static void verboseFormat(String format, Object... objs) {
        if (AppLog.isVerboseEnabled()) {
            String str = formatMessage(format, objs);
            Log.v("neoStore", str);

        }
    }

    /**
     * Called by LogWriteTask.run only after logPath has been set, because opening the file needs
     * that path.
     */
    static void openLogFile() {
        openLogFileAndHeader();
    }

    public static void debug(String message) {
        // Debug output appears when either verbose or debug logging is on, and it is never written
        // to the file.
        if (AppLog.isVerboseEnabled() || AppLog.isDebugEnabled()) {
            Log.d("neoStore", message);

        }

    }

    public static void debugWithTag(String tag, String message, Object... objs) {
        if (AppLog.isVerboseEnabled() || AppLog.isDebugEnabled()) {
            String fullMessage = formatLogMessage(tag, message, objs);
            Log.d("neoStore", fullMessage);

        }
    }

    public static void debugFormat(String format, Object... objs) {
        if (AppLog.isVerboseEnabled() || AppLog.isDebugEnabled()) {
            String str = formatMessage(format, objs);
            Log.d("neoStore", str);
        }
    }

    /**
     * The raw message is passed on unformatted; writeToFile drops it if it is empty.
     */
    public static void info(String message) {
        if (AppLog.isLogEnabled()) {
            Log.i("neoStore", message);
        }
        if (isFileLoggingEnabled()) {
            writeToFile("neoStore", message);
        }
    }

    private static void writeToFile(String tag, String message) {
        // An empty tag or message returns here, before any thread is created or task posted.
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(message)) {
            return;
        }
        // The thread runs at background priority and is started on first use; later calls reuse
        // the same logHandler.
        if (logHandler == null) {
            HandlerThread thread = new HandlerThread("thread-to-write-logs", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            logHandler = new Handler(thread.getLooper());
        }
        // The task carries the tag and message separately, so the timestamped line is built later
        // on the handler thread by buildLogLine.
        LogWriteTask task = new LogWriteTask(tag, message);
        logHandler.post(task);

    }

    public static void infoWithTag(String tag, String message, Object... objs) {
        String fullMessage = null;
        if (AppLog.isLogEnabled()) {
            fullMessage = formatLogMessage(tag, message, objs);
            Log.i("neoStore", fullMessage);
        }
        if (isFileLoggingEnabled()) {
            String content = TextUtils.isEmpty(fullMessage) ? formatLogMessage(tag, message, objs) : fullMessage;
            writeToFile("neoStore", content);

        }

    }

    public static void infoFormat(String format, Object... objs) {
        String fullMessage = null;
        if (AppLog.isLogEnabled()) {
            fullMessage = formatMessage(format, objs);
            Log.i("neoStore", fullMessage);
        }
        if (isFileLoggingEnabled()) {
            String content = TextUtils.isEmpty(fullMessage) ? formatMessage(format, objs) : fullMessage;
            writeToFile("neoStore", content);

        }

    }

    /**
     * Always true, so every info, warn and error call also writes to the file.
     */
    private static boolean isFileLoggingEnabled() {
        return true;
    }

    /**
     * Creates the file if it is missing. Returns null when logPath is null (new File(null) throws)
     * or when creation throws.
     */
    private static File createLogFile() {
        try {
            File file = new File(logPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Exception e) {
            Log.w("neoStore", "Neolog creating logs file fail, msg : " + e.getMessage());
            return null;
        }
    }

    private static String buildLogLine(String tag, String message) {
        // Messages longer than 500 characters are cut to their first 500 plus "..."; a
        // 650-character message becomes 503 characters.
        String shortMessage = message.length() > 500 ? message.substring(0, 500) + "..." : message;
        // The pid and thread id are those of the running thread. For posted tasks that is the
        // handler thread, not the thread that logged the message.
        String pid_tid = "(" + Process.myPid() + "/" + Thread.currentThread().getId() + ")";
        // Line layout is the current time, (pid/tid), tag and message, ending with a newline.
        return FormatUtils.formatNow() + " " + pid_tid + " " + tag + " " + shortMessage + "\n";
    }

    public static void warn(String message) {
        if (AppLog.isLogEnabled()) {
            Log.w("neoStore", message);
        }
        if (isFileLoggingEnabled()) {
            writeToFile("neoStore", message);

        }

    }

    public static void warnWithTag(String tag, String message, Object... objs) {
        String fullMessage = null;
        if (AppLog.isLogEnabled()) {
            fullMessage = formatLogMessage(tag, message, objs);
            Log.w("neoStore", fullMessage);
        }
        if (isFileLoggingEnabled()) {

            String content = TextUtils.isEmpty(fullMessage) ? formatLogMessage(tag, message, objs) : fullMessage;
            writeToFile("neoStore", content);

        }

    }

    public static void errorFormat(String format, Object... objs) {
        String fullMessage = null;
        if (AppLog.isLogEnabled()) {
            fullMessage = formatMessage(format, objs);
            Log.e("neoStore", fullMessage);
        }
        if (isFileLoggingEnabled()) {

            String content = TextUtils.isEmpty(fullMessage) ? formatMessage(format, objs) : fullMessage;
            writeToFile("neoStore", content);

        }

    }

    /**
     * On a format error, such as a missing argument, this logs the exception and returns the
     * format string unformatted.
     */
    private static String formatMessage(String format, Object... objs) {
        try {
            return String.format(format, objs);
        } catch (Exception e) {
            Log.e("neoStore", e.getLocalizedMessage());
            Log.e("neoStore", "format exception " + format + objs);
        }
        return format;

    }

    /**
     * Logs the device header to logcat only; postDeviceHeader is what puts it into the file. Then,
     * if logFile is not already open, it opens it in read-write mode. Any exception closes and
     * nulls logFile.
     */
    private static void openLogFileAndHeader() {
        Log.e("buildHeaders ", buildDeviceHeader());
        try {
            if (logFile == null) {
                File file = createLogFile();
                if (file == null) {
                    Log.w("neoStore", "Neolog creating logs file fail...");
                }

                logFile = new RandomAccessFile(file, "rw");
                if (logFile == null) {
                    Log.w("neoStore", "Neolog creating random access file fail...");
                }
            }
        } catch (Exception e) {
            closeLogFile();
            Log.w("neoStore", "Neolog open logs file fail, msg : " + e.getMessage());
        }

    }

    public static void error(String message) {
        if (AppLog.isLogEnabled()) {
            Log.e("neoStore", message);
        }
        if (isFileLoggingEnabled()) {
            writeToFile("neoStore", message);
        }
    }

    public static void errorWithTagFormat(String tag, String message, Object... objs) {
        String fullMessage = null;
        if (AppLog.isLogEnabled()) {
            fullMessage = formatLogMessage(tag, message, objs);
            Log.e("neoStore", fullMessage);
        }
        if (isFileLoggingEnabled()) {

            String content = TextUtils.isEmpty(fullMessage) ? formatLogMessage(tag, message, objs) : fullMessage;
            writeToFile("neoStore", content);

        }

    }

    /**
     * If the tag contains %, the tag becomes the format string and the message becomes its first
     * argument, ahead of objs; tag "%s=%d" with message "a" and objs {3} gives "a=3". Otherwise
     * the result is "[tag]" followed by the message, formatted with objs only when it contains %.
     * On any exception the bare tag is returned.
     */
    private static String formatLogMessage(String tag, String message, Object... objs) {
        try {
            if (tag.contains("%")) {
                Object[] args = new Object[objs.length + 1];
                args[0] = message;
                for (int i = 0; i < objs.length; i++) {
                    args[i + 1] = objs[i];
                }
                return String.format(tag, args);
            }

            StringBuilder buffer = new StringBuilder();
            buffer.append("[");
            buffer.append(tag);
            buffer.append("]");
            if (message.contains("%")) {
                buffer.append(String.format(message, objs));
            } else {
                buffer.append(message);
            }
            return buffer.toString();
        } catch (Exception e) {
            Log.d("neoStore", "format exception " + message);
            return tag;
        }
    }

    /**
     * Removes the file at logPath only; logFile stays open until closeLogFile runs.
     */
    private static void deleteLogFile() {
        try {
            File file = new File(logPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.w("neoStore", "Neolog delete logs file fail, msg : " + e.getMessage());
        }

    }

    /**
     * Returns without writing when the storage holding logPath has under 30 MB (31,457,280 bytes)
     * free.
     */
    public static void writeLog(String logContent) {
        try {
            File dir = FileUtils.getStorageRoot(logPath);
            long available = FileUtils.getAvailableSpace(dir);
            if (available < 30 * 1024 * 1024) {
                // data space not enough
                return;
            }
            // Past 5 MB (5,242,880 bytes) the file is deleted, closed and reopened empty, and a
            // device header is posted to become the first entry. The current logContent is not
            // written in this case.
            if (logFile != null && logFile.length() > 5 * 1024 * 1024) {
                Log.w("neoStore", "Neolog write logs, but logs file overflows, delete and reopening...");
                deleteLogFile();
                closeLogFile();
                openLogFileAndHeader();
                postDeviceHeader();
                return;
            }
            // The content is encoded as UTF-8 before appending; a negative result from writeBytes
            // is only logged.
            int len = writeBytes(logFile, logContent.getBytes("utf-8"));
            if (len < 0) {
                Log.w("neoStore", "write logs fail, len : " + len);
            }
        } catch (Exception e) {
            Log.w("neoStore", "write logs fail, msg : " + e.getMessage());
        }

    }

    private static ThreadLocal<String> threadTag = new ThreadLocal<>();

    /**
     * logFile is reset to null in finally even if close throws, so the next open creates a new
     * handle.
     */
    private static void closeLogFile() {

        try {
            if (logFile != null) {
                logFile.close();
            }

        } catch (IOException e) {
            Log.w("neoStore", "Neolog close logs file fail, msg : " + e.getMessage());
        } finally {
            logFile = null;
        }
    }

    /**
     * Runs on the handler thread. A task carries either a tag and message, which are turned into a
     * timestamped line when it runs, or a prebuilt fullMessage that is written as is.
     */
    static class LogWriteTask implements Runnable {
        private String tag;
        private String message;
        private String fullMessage;

        LogWriteTask(String tag, String message) {
            this.tag = tag;
            this.message = message;
        }

        LogWriteTask(String fullLogMessage) {
            this.fullMessage = fullLogMessage;
        }


        @Override
        public void run() {
            // The path is resolved once, by the first task that runs while an application is
            // available. The directory comes from StorageUtils.getOwnCacheDirectory with
            // nubiaStore/log, and the file is opened right after.
            if (logPath == null && AppContext.getApplication() != null) {
                logPath = StorageUtils.getOwnCacheDirectory(AppContext.getApplication(),
                        "nubiaStore/log").getAbsolutePath() + File.separator + "log.txt";
                openLogFile();
            }
            // A task built from a full message writes it unchanged; otherwise the line is built
            // here.
            String line = TextUtils.isEmpty(fullMessage) ? buildLogLine(tag, message) : fullMessage;
            NeoStoreLog.writeLog(line);

        }

    }

    /**
     * Called from writeLog on the handler thread, where logHandler is already set; the header task
     * queues after any tasks already waiting.
     */
    private static void postDeviceHeader() {
        String header = buildDeviceHeader();
        LogWriteTask task = new LogWriteTask(header);
        logHandler.post(task);
    }

    /**
     * Builds a block between two dashed rules. It holds brand, model, manufacturer, display id,
     * product, incremental build, release and SDK level, and the app version name, followed by a
     * line with the current network type name.
     */
    private static String buildDeviceHeader() {
        StringBuilder builder = new StringBuilder();
        String brand = Build.BRAND;
        String model = Build.MODEL;

        String manufature = Build.MANUFACTURER;
        String displayId = Build.DISPLAY;
        String board = Build.PRODUCT;
        String mobile = Build.VERSION.INCREMENTAL;
        String version = Build.VERSION.RELEASE;
        int sdkLevel = Build.VERSION.SDK_INT;
        String phoneInfo = brand + " " + model + "/ " + manufature + "/ " + displayId + "/ " + board + "/" + mobile
                + " " + version + "(" + sdkLevel + ") " + CommonUtils.getAppVersionName(AppContext.getApplication());

        String netInfo = "Current network : " + CommonUtils.getNetworkType(AppContext.getApplication()).name();
        builder.append(
                "--------------------------------------------------------------\n");
        builder.append(phoneInfo).append("\n");
        builder.append(netInfo).append("\n");
        builder.append("--------------------------------------------------------------\n");
        return builder.toString();
    }


}
