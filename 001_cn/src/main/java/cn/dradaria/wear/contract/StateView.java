package cn.dradaria.wear.contract;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface StateView extends LifecycleObserver {
}
