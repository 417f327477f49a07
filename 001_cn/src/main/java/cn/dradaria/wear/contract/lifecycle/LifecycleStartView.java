package cn.dradaria.wear.contract.lifecycle;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface LifecycleStartView extends LifecycleObserver {

    void onStart();
}
