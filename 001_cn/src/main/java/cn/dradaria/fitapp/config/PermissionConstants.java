package cn.dradaria.fitapp.config;

import cn.dradaria.fitapp.utils.PermissionChecker;

/**
 * The runtime permissions that the home screen asks for.
 */
public class PermissionConstants {
    public static final String[] PERMISSIONS = PermissionChecker.permissions;
}
