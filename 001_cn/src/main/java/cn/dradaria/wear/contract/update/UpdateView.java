package cn.dradaria.wear.contract.update;

import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.presenter.LifecycleObserver;

public interface UpdateView extends LifecycleObserver {

    void showVersion(VersionBean versionBean);

    void hideLoading();
}
