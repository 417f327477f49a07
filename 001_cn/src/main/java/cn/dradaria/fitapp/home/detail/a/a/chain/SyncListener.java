/*
 * Callback through which a sync step reports success or failure.
 */
package cn.dradaria.fitapp.home.detail.a.a.chain;

public interface SyncListener {
    void onSuccess();
    void onFailure();
}
