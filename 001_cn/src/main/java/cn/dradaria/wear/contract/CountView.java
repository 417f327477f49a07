package cn.dradaria.wear.contract;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface CountView extends LifecycleObserver {

    void setCount(int count);
}
