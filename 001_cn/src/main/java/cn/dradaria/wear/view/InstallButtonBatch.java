/*
 * Reuses InstallButton's repaint but always without award-grid styling, and turns the text gray
 * whenever that repaint leaves the inner button disabled.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.model.AppDownloadTask;
import cn.dradaria.wear.presenter.InstallAction;

public class InstallButtonBatch extends InstallButton {
    public InstallButtonBatch(Context context) {
        super(context);
    }

    public InstallButtonBatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstallButtonBatch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showInstallPresenter(AppListView item, InstallAction btnAction, AppDownloadTask task, boolean isAwardGrid,
                                     boolean isUpdate) {
        // The caller's isAwardGrid is dropped, and false is passed instead.
        super.showInstallPresenter(item, btnAction, task, false, isUpdate);
        if(!circularButton.isEnabled()){
            circularButton.setTextColor(getContext().getResources().getColor(R.color.color_gray_100));
        }
    }

    /**
     * The next showInstallPresenter call that passes the item check re-enables the button, because
     * the parent sets it enabled first.
     */
    public void setButtonEnable(boolean enable){
         circularButton.setEnabled(enable);
    }
}
