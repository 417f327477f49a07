/*
 * Exposes a single integer setting, the drainage switch, kept in private shared preferences.
 * update stores the value, but only for callers running under this app's own uid. call with method
 * getDrainageSwitch returns the stored value, or 0 if it was never set, in a Bundle and also
 * triggers a sync through DrainageSwitchUtils. query, insert, delete and getType do nothing.
 */
package cn.dradaria.wear.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.DrainageSwitchUtils;

public class InstallDrainageProvider extends ContentProvider {
    private static final String TAG = "InstallDrainageProvider";

    private static final String DRAINAGE_SWITCH = "drainageSwitch";

    private SharedPreferences preferences;

    @Override
    public boolean onCreate() {
        preferences = getContext().getSharedPreferences("neostore_drainage", Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        final int uid = Binder.getCallingUid();
        // Binder.getCallingUid gives the uid of the process making this IPC call, and any other
        // app is rejected with SecurityException.
        if (uid != getContext().getApplicationInfo().uid) {
            throw new SecurityException("update-No permission to access this provider");
        }
        // values must hold drainageSwitch; getAsInteger returns null otherwise, and unboxing that
        // null throws NullPointerException.
        int drainageSwitch = values.getAsInteger(DRAINAGE_SWITCH);
        preferences.edit().putInt(DRAINAGE_SWITCH, drainageSwitch).apply();
        // Returns 0 even after writing, and apply persists the value asynchronously.
        return 0;
    }

    @Override
    public Bundle call(String method, String args, Bundle extras) {
        NeoStoreLog.debugFormat(TAG, "call: method %s", method);
        if (method != null) {
            if (method.equals("getDrainageSwitch")) {
                Bundle bundle = new Bundle();
                int drainageSwitch = preferences.getInt(DRAINAGE_SWITCH, 0);
                bundle.putInt(DRAINAGE_SWITCH, drainageSwitch);
                DrainageSwitchUtils.syncDrainageSwitch(getContext());
                return bundle;
            }
        }
        return null;
    }
}
