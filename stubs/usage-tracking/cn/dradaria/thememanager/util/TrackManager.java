package cn.dradaria.thememanager.util;

/**
 * Sends "current setting" events (the theme or font now in use) to the phone's usage tracking
 * service. That service is analytics and isn't rebuilt here: this stand-in writes the events to
 * the log.
 */
public class TrackManager {
    private static final String TAG = "TrackManager";
    private static TrackManager instance;

    public static synchronized TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    public void sendEvent(String packageName, String event, String key, String value) {
        ThemeLog.debug(TAG, "sendEvent " + packageName + " " + event + " " + key + "=" + value);
    }
}
