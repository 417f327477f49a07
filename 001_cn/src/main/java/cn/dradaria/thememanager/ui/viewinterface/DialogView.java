package cn.dradaria.thememanager.ui.viewinterface;

import android.content.DialogInterface;

import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ResultCode;

/**
 * AOD detail contract covering the working dialog, download state, AOD data, results and the
 * confirm dialogs whose positive button runs the given listener.
 */
public interface DialogView extends BaseView {

    /**
     * The working dialog: loadingType 0 (View.VISIBLE) sets its generic message; loadingState 0
     * (View.VISIBLE) shows it and any other value hides it.
     */
    void setViewVisibility(int loadingType, int loadingState);

    void showConfirmDialog(DialogInterface.OnClickListener listener);

    void showError(ResultCode result);

    void updateProgress(DownloadProgress progress);

    void updateStatus(ThemeDataTypes.DownloadStatus status);

    void showLocalAod(LocalAod localAod);

    void showAodDetail(AodBean aodBean);

    void showSingleChoiceDialog(DialogInterface.OnClickListener listener);

    void showDeleteConfirmDialog(DialogInterface.OnClickListener listener);

    void showNoNetwork();

    void refreshAfterDelete();

    void showDeleteFailed();
}
