package cn.dradaria.wear.contract.update;

import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.presenter.LifecycleObserver;

public interface UpdateDialogView extends LifecycleObserver {

    void showUpdateVersion(VersionBean bean);

    void setUpdateChecking(boolean refreshingOnly);

    void hideLoading();
}
