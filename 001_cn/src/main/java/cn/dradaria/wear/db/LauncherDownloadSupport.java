/*
 * Decides once per process whether downloads can go through a launcher content provider: the
 * provider must resolve, installs must be permitted and the write permission held.
 */
package cn.dradaria.wear.db;

import android.content.ContentProviderClient;
import android.net.Uri;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.utils.InstallUtil;
import cn.dradaria.wear.utils.PermissionCache;

public class LauncherDownloadSupport {

    public static final Uri downloadUri = Uri.parse("content://cn.dradaria.launcher.extend/neostore_download");
    private static boolean resultCached = false;
    private static boolean available;

    /**
     * From the second call on, the cached value is returned even if the provider, install setting
     * or permission has changed since.
     */
    public static boolean isAvailable() {
        if (resultCached) {
            return available;
        }

        available = canAcquireProvider() && InstallUtil.isInstallPermitted() && hasWritePermission();
        resultCached = true;
        return available;
    }

    @SuppressWarnings("deprecation")
    private static boolean canAcquireProvider() {
        // The client is acquired only to learn whether the provider resolves, then released at
        // once.
        ContentProviderClient downloadClient = AppContext.getApplication().getContentResolver().acquireContentProviderClient(downloadUri);

        if (downloadClient != null) {
            downloadClient.release();
        }

        return downloadClient != null;
    }

    private static boolean hasWritePermission() {
        return PermissionCache.hasPermission("cn.dradaria.launcher.permission.WRITE_EXTEND");
    }
}
