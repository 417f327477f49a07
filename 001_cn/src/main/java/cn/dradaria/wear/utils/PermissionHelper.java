/*
 * Reports whether INSTALL_PACKAGES is held, going through PermissionCache so that a grant is
 * remembered.
 */
package cn.dradaria.wear.utils;

import android.Manifest;

/**
 * PermissionHelper
 *
 */
public class PermissionHelper {
    public static boolean hasInstallPackagePermission() {
        return PermissionCache.hasPermission(Manifest.permission.INSTALL_PACKAGES);
    }
}
