/*
 * A comment button built on the horizontal progress install button. Its label reads as a plain
 * comment once the app is installed, and as a comment-after-install hint while it is not.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.presenter.InstallAction;

public class InstallButtonComment extends HorizontalProgressInstallButton {
    public InstallButtonComment(Context context) {
        super(context);
    }

    public InstallButtonComment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstallButtonComment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getInstallText(boolean isAwardGrid) {
        // The install state comes from appInfo, which the parent class holds.
        if(appInfo.getInstallState()==UpdateStatus.STATUS_NO_INSTALLED){
            return getContext().getString(R.string.comment_after_installed);
        }
        return getContext().getString(R.string.comment);
    }

    @Override
    public void showInstallPresenter(AppListView item, InstallAction btnAction, AppDownloadTask task, boolean isAwardGrid,
                                     boolean isUpdate) {
        super.showInstallPresenter(item, btnAction, task, isAwardGrid, isUpdate);
       // After the parent repaint, any installed state replaces whatever label the parent chose
       // with the comment label.
       if( task.getInstallState()!=UpdateStatus.STATUS_NO_INSTALLED){
           installText.setText(R.string.comment);
       }
    }
}
