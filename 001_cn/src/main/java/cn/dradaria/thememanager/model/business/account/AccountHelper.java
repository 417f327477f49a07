/*
 * Checks whether this app process holds the account-service permission, and logs when it is
 * denied.
 */
package cn.dradaria.thememanager.model.business.account;

import android.content.pm.PackageManager;
import android.os.Process;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.util.ThemeLog;

public class AccountHelper {
    public static boolean hasAccountPermission() {
        boolean result = false;
        // Any result other than PERMISSION_DENIED counts as granted; the check uses this process's
        // own pid and uid.
        if (ThemeApplication.getApplication().checkPermission("nubia.permission.nbaccountservice",
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
            ThemeLog.infoAlways("AccountHelper", "has no permission");
        } else {
            result = true;
        }
        return result;
    }


}
