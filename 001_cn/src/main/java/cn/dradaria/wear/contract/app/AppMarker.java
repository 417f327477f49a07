package cn.dradaria.wear.contract.app;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface AppMarker extends LifecycleObserver {
}
