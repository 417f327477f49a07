package cn.dradaria.thememanager.ui.viewinterface;

import android.content.DialogInterface;

import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.data.DialInfo2;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ResultCode;

/**
 * Dial screen contract covering progress, download state, result codes, remote and local dial
 * info, and dialog control.
 */
public interface ManagerView extends BaseView {

    /**
     * Progress is current out of total.
     */
    void showProgress(int current, int total);

    void setConfirmListener(DialogInterface.OnClickListener listener);

    void showResult(ResultCode result);

    void showDownloadProgress(DownloadProgress progress);

    void showDownloadStatus(ThemeDataTypes.DownloadStatus status);

    void showDialInfo(DialInfo2 info);

    void showLocalDial(LocalDial dial);

    void showSuccess();

    void showFailure();

    void dismissDialog();

    void hideDial();

    void showDial();

    void clearDial();

    void refreshDial();
}
