package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.ui.adapter2.AodListAdapter;

/**
 * The user's AOD list: its data source, import progress, delete results and download errors.
 */
public interface SelectionView extends BaseView {

    void showImportProgress();

    void setAodAdapter(AodListAdapter adapter);

    void showImportError(int code);

    void onImportSuccess();

    void onDeleteSuccess();

    void onDeleteError();

    void showDownloadError();

    void refreshList();
}
