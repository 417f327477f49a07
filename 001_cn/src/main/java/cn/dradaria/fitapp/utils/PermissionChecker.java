/*
 * Checks whether the app still lacks any of a fixed set of contact, phone-state, storage and SMS
 * permissions, using the Activity passed to the constructor as the context.
 */
package cn.dradaria.fitapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    public static final String[] permissions = new String[]{
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS
    };

    private final Context context;

    public PermissionChecker(Activity activity) {
        this.context = activity;
    }

    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Stops at the first denied permission and returns true; false means every listed permission
     * is granted.
     */
    public boolean hasMissingPermission() {
        for (String permission : permissions) {
            if (isPermissionDenied(permission))
                return true;
        }
        return false;
    }

}
