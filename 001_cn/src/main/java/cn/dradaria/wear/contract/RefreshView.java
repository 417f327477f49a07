package cn.dradaria.wear.contract;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface RefreshView extends LifecycleObserver {

    void hideLoading();
}
