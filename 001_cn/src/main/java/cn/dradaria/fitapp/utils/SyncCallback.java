package cn.dradaria.fitapp.utils;

import cn.dradaria.fitapp.sync.SyncManager2;

/**
 * Called with the manager that ran the sync and a string result.
 */
public interface SyncCallback {
    void onSyncResult(SyncManager2 syncManager, String value);
}
