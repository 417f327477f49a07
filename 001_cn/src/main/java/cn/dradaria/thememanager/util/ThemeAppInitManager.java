package cn.dradaria.thememanager.util;

/**
 * Initialises the theme store's shared state once per process: from the home screen
 * (resetThemeApp) or from any store screen opened without it (initIfNoHomeActivity).
 */
public class ThemeAppInitManager {
    private static ThemeAppInitManager instance;
    private boolean initialized;

    public static synchronized ThemeAppInitManager getInstance() {
        if (instance == null) {
            instance = new ThemeAppInitManager();
        }
        return instance;
    }

    public synchronized void initIfNoHomeActivity() {
        if (!initialized) {
            resetThemeApp();
        }
    }

    public synchronized void resetThemeApp() {
        initialized = true;
        ThemePreferences.getInstance().reset();
        ThemeLog.debug("ThemeAppInitManager", "theme app initialised");
    }
}
