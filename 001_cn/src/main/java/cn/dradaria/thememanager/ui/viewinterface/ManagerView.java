/*
 * Dial detail callbacks: download status and progress, online DialInfo or local LocalDial detail,
 * network and load errors, a mobile-data dialog, apply and transfer progress, and delete results,
 * all on top of BaseView.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import android.content.DialogInterface;

import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.data.DialInfo;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ResultCode;

public interface ManagerView extends BaseView {

    void updateStatus(ThemeDataTypes.DownloadStatus status);

    void updateProgress(DownloadProgress progress);

    void showOnlineDetail(DialInfo info);

    void showLocalDetail(LocalDial dial);

    void showMobileDataDialog(DialogInterface.OnClickListener listener);

    /**
     * Unlike BaseView's calls, this error carries a ResultCode.
     */
    void showLoadError(ResultCode result);

    void showNoNetwork();

    void setViewVisibility(int process, int visibility);

    void showApplyProgress();

    void hideApplyProgress();

    void showWearConnecting();

    void hideTransferProgress();

    void showDeleteError();

    void showDeleteSuccess();
}
