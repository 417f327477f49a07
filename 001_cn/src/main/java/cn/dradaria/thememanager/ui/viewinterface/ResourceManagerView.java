package cn.dradaria.thememanager.ui.viewinterface;

import android.content.DialogInterface;

import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;

/**
 * Dialog contract for progress, results and confirmation. It also receives LocalFileManager apply
 * callbacks.
 */
public interface ResourceManagerView extends LocalFileManager.ApplyListener {

    void updateProgress(int resId, int percent);

    void showMobileNetworkDialog(DialogInterface.OnClickListener listener);

    /**
     * Shows (state 0) or dismisses (any other state) the progress dialog of the given type.
     */
    void updateApplyDialog(int type, int state);

    void updateStatus(int resId, int status);

    void onReload();

    void onCampaignReported();

    void onResourcesLoaded();

    void onResourcesLoadFailed();
}
