package cn.dradaria.wear.contract;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface SubRefreshView extends LifecycleObserver {

    void hideLoading();
}
