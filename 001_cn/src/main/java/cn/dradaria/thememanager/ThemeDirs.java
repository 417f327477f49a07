/*
 * Relative storage paths, joined with the platform separator, for the volley cache, a general
 * cache and splash images under one shared root folder.
 */
package cn.dradaria.thememanager;

import java.io.File;

public class ThemeDirs {
    public interface VolleyDirs {
        String volleyPath = "NubiaTheme" + File.separator + "volley";
    }

    public interface StorageDirs {
        String cachePath = "NubiaTheme" + File.separator + "cache";
        String splashPath = "NubiaTheme" + File.separator + "splash";
    }
}
