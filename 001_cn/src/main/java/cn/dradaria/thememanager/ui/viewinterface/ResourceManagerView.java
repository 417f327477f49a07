package cn.dradaria.thememanager.ui.viewinterface;

import android.content.DialogInterface;

import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;

/**
 * Dialog contract for progress, results and confirmation. It also receives LocalFileManager apply
 * callbacks.
 */
public interface ResourceManagerView extends LocalFileManager.ApplyListener {

    void showProgress(int current, int total);

    void setConfirmListener(DialogInterface.OnClickListener listener);

    /**
     * Gets the progress reached and the total.
     */
    void showError(int progress, int total);

    void showResult(int type, int count);

    void showDialog();

    void dismissDialog();

    void showSuccess();

    void showFailure();
}
