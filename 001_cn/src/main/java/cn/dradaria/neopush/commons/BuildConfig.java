package cn.dradaria.neopush.commons;

/**
 * Build settings of the push client: debug logging, the control app's credentials and the push
 * servers' addresses. The system property "cn.dradaria.neopush.host" points the servers at
 * another host.
 */
public class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String CONTROL_APP_ID = "neopush_control";
    public static final String CONTROL_APP_KEY = "neopush_control_key";

    private static final String HOST = System.getProperty("cn.dradaria.neopush.host",
            "https://push.accounts.example");
    public static final String TICKET_URL = HOST + "/push/ticket";
    public static final String CONFIGURATION_URL = HOST + "/push/configuration";
    public static final String UPLOAD_CRASH_URL = HOST + "/push/crash";
    public static final String UPLOAD_SDK_VERSION = HOST + "/push/sdk_version";

    private static boolean isDebug = DEBUG;

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }
}
