/*
 * Keeps permission-check results for the current process in static maps so repeated queries can
 * skip the system call. hasPermission fills the cache, and getCachedValue reads it with a fallback
 * default.
 */
package cn.dradaria.wear.utils;

import android.content.pm.PackageManager;
import android.os.Process;

import java.util.HashMap;

import cn.dradaria.wear.AppContext;

/**
 *
 * PermissionCache
 */
public class PermissionCache {
    /**
     * Maps a permission name to its last check result; once true is stored, hasPermission returns
     * it without querying again.
     */
    private static HashMap<String, Boolean> permissionCache = new HashMap<String, Boolean>();
    private static HashMap<String, Boolean> checkedPermissions = new HashMap<String, Boolean>();

    public static boolean hasPermission(String permName) {
        // only a cached grant is trusted; a cached denial is checked again
        if (getCachedValue(permissionCache, permName, false)) {
            return getCachedValue(permissionCache, permName, true);
        }
        boolean hasPermission = false;
        // The check uses this process's pid and uid, and any result other than PERMISSION_DENIED
        // counts as granted.
        if (AppContext.getApplication().checkPermission(permName, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_DENIED) {
            hasPermission = true;
        }
        checkedPermissions.put(permName, true);
        permissionCache.put(permName, hasPermission);
        return hasPermission;
    }

    /**
     * Returns defvalue when the key was never stored.
     */
    private static boolean getCachedValue(HashMap<String, Boolean> map, String key, boolean defvalue) {
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            return defvalue;
        }
    }
}
