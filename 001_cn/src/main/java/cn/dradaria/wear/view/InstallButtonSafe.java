/*
 * A variant of InstallButton whose idle label is uninstall and which leaves colors, stroke and the
 * enabled flag to its caller. It does not call super.showInstallPresenter. Its enabled state is
 * changed only through setButtonEnable, and a disabled button shows the gray uninstall label
 * whatever the action or task. When enabled, a null task shows the uninstall label; otherwise the
 * action selects progress, an install label or an update label.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.presenter.InstallAction;
import cn.dradaria.wear.view.circular.CircularProgressButton;

public class InstallButtonSafe extends InstallButton {
    public InstallButtonSafe(Context context) {
        super(context);
    }

    public InstallButtonSafe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstallButtonSafe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showInstallPresenter(AppListView item, InstallAction btnAction, AppDownloadTask task, boolean isAwardGrid,
                                     boolean isUpdate) {
        if (!item.equals(installPresenter)) {
            return;
        }

        // Checked before the task, so the disabled path needs no task and ignores btnAction.
        if(!circularButton.isEnabled()){
            circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
            circularButton.setText(R.string.uninstall);
            circularButton.setTextColor(getContext().getResources().getColor(R.color.color_gray_100));
        }else{
            // Without a task there is no progress to show, so the button stays on the uninstall
            // label in the normal text color.
            if(task==null){
                circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                circularButton.setText(R.string.uninstall);
                circularButton.setTextColor(normalTextColor);
                return;
            }
            // Only the progress state, label and text color are touched; stroke, background and
            // text size keep the values they last had.
            switch (btnAction) {
                case DOWNLOADING:
                case DOWNLOAD_APPOINT:
                    circularButton.setProgressState(task.getProgress(), CircularProgressButton.State.PROGRESS, isUpdate);
                    break;
                case DOWNLOAD_PAUSE:
                    circularButton.setProgressState(task.getProgress(), CircularProgressButton.State.PAUSE, isUpdate);
                    break;
                // Waiting and connecting are drawn as ordinary progress here, not with the
                // parent's disabled or connecting styles.
                case DOWNLOAD_WAIT:
                case DOWNLOAD_CONNECT:
                    circularButton.setProgressState(task.getProgress(), CircularProgressButton.State.PROGRESS, isUpdate);
                    break;
                case DOWNLOAD_IDL:
                    // Same current-size test as the parent: a size of 0 shows the install label,
                    // and anything larger shows progress.
                    if (task.getCurrentSize() == 0) {
                        circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                        circularButton.setText(R.string.app_install);
                        circularButton.setTextColor(normalTextColor);
                    } else {
                        circularButton.setProgressState(task.getProgress(), CircularProgressButton.State.PROGRESS, isUpdate);
                    }
                    break;
                // Leaves the button exactly as it was.
                case UNINSTALL:
                    break;
                case DOWNLOAD_COMPLETE:
                    circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                    circularButton.setText(R.string.app_install);
                    circularButton.setTextColor(normalTextColor);
                    break;
                case INSTALLING:
                    // Installing is drawn as a progress ring held at 100.
                    circularButton.setProgressState(100, CircularProgressButton.State.PROGRESS, isUpdate);
                    break;
                case INSTALL_UPDATE:
                case INSTALL_UPDATE_ILLEGAL:
                    circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                    circularButton.setText(R.string.app_update);
                    circularButton.setTextColor(normalTextColor);
                    break;
                // An up-to-date app shows the install label here, not the parent's open label.
                case INSTALL_NEWEST:
                    circularButton.setProgressState(-1, CircularProgressButton.State.IDLE, isUpdate);
                    circularButton.setText(R.string.app_install);
                    circularButton.setTextColor(normalTextColor);
                    break;
            }
        }

    }

    /**
     * Changes which branch showInstallPresenter takes on its next call; nothing is repainted here.
     */
    public void setButtonEnable(boolean enable){
        circularButton.setEnabled(enable);
    }

    /**
     * Writes straight to the inner button; the next showInstallPresenter call may replace this
     * color with normalTextColor or gray.
     */
    public void setTextColor(int color){
        circularButton.setTextColor(color);
    }
}
