package cn.dradaria.thememanager.util;

import android.content.Context;

/**
 * The theme store's logger: ThemeApplication starts it with the application context in onCreate
 * and releases it in onTerminate. The lines themselves go through ThemeLog.
 */
public class Logger {
    private static final Logger instance = new Logger();

    private Context context;

    public static Logger getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        ThemeLog.debug("Logger", "init " + this.context.getPackageName());
    }

    public synchronized void release() {
        ThemeLog.debug("Logger", "release");
        context = null;
    }
}
