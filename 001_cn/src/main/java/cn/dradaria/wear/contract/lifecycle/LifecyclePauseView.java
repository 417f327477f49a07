package cn.dradaria.wear.contract.lifecycle;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface LifecyclePauseView extends LifecycleObserver {

    void onPause();
}
