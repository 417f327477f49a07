/*
 * Receives a sync result: the SyncManager involved and a string value.
 */
package cn.dradaria.fitapp.utils;

import cn.dradaria.fitapp.sync.SyncManager;

public interface SyncCallback {
    void onSyncResult(SyncManager syncManager, String value);
}
