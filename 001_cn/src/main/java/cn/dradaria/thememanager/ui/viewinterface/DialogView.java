package cn.dradaria.thememanager.ui.viewinterface;

import android.content.DialogInterface;

import cn.dradaria.thememanager.download.model.DownloadProgress;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.ResultCode;

/**
 * Dialog contract covering progress, download state, AOD data, results and listeners for the
 * positive, negative and neutral buttons.
 */
public interface DialogView extends BaseView {

    /**
     * Progress is current out of total.
     */
    void setProgress(int current, int total);

    void setPositiveListener(DialogInterface.OnClickListener listener);

    void showResult(ResultCode result);

    void showDownloadProgress(DownloadProgress progress);

    void showDownloadStatus(ThemeDataTypes.DownloadStatus status);

    void showAod(LocalAod localAod);

    void showAodBean(AodBean aodBean);

    void setNegativeListener(DialogInterface.OnClickListener listener);

    void setNeutralListener(DialogInterface.OnClickListener listener);

    void showDialog();

    void showSuccess();

    void showFailure();
}
