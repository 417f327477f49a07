package cn.dradaria.wear.contract.lifecycle;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface LifecycleResumeView extends LifecycleObserver {

    void onResume();
}
