package cn.dradaria.fitapp.config;

import android.os.Environment;

import cn.dradaria.fitapp.utils.PermissionChecker;

import java.io.File;

/**
 * The runtime permissions that the home screen asks for.
 */
public class PermissionConstants {
    public static final String[] PERMISSIONS = PermissionChecker.permissions;

    /**
     * Where the user manual zip is downloaded and unpacked; WearManualActivity opens the pages
     * under rootPath, the same folder.
     */
    public static final String manualDir = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "fitapp" + File.separator + "manual";
    public static final String rootPath = manualDir;
    /** The last progress of the manual download, in percent. */
    public static int downloadProgress = 0;
}
