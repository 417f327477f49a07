/*
 * Theme list callbacks: the ThemeListAdapter, download changes and failures, the current dial
 * name, sync completion and synced names, delete results and disconnection.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.ThemeListAdapter;

import java.util.List;

public interface HistoryView extends BaseView {

    void setAdapter(ThemeListAdapter adapter);

    void notifyDownloadChanged();

    void onDownloadFailed();

    void onCurrentDialReceived(String dialName);

    void onSyncFinished();

    void onSyncedDialNamesUpdated(List<String> dialNames);

    void onDeleteSuccess();

    void onDeleteFailed();

    void onDeviceDisconnected();
}
