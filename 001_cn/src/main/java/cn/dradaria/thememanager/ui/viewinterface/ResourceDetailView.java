package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDetailStatusBean;

/**
 * Resource detail screen covering progress, download state, detail status, buttons and trial
 * flags. It is itself an apply listener.
 */
public interface ResourceDetailView extends LocalFileManager.ApplyListener {

    void showProgress(int progress, int total);

    void showDownloadProgress(DownloadProgress progress);

    void showDownloadStatus(ThemeDataTypes.DownloadStatus status);

    void showDetailStatus(ThemeDetailStatusBean status);

    /**
     * Takes an untyped extra object alongside the status.
     */
    void updateDetailStatus(ThemeDetailStatusBean status, Object obj);

    void setLoading(boolean loading);

    /**
     * The first flag sets visibility. The second is named apply.
     */
    void setButtons(boolean visible, boolean apply);

    void showErrorCode(int errorCode);

    void setTrialFlags(boolean state1, boolean state2);

    void setState(int state);

    void hideDetail();

    void showDetail();

    /**
     * Exposes the listeners for apply and delete callbacks.
     */
    LocalFileManager.ApplyListener getApplyListener();

    DeleteManager.DeleteListener getDeleteListener();

    void dismissDialog();
}
