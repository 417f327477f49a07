package cn.dradaria.wear.contract.misc;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface MiscMarker extends LifecycleObserver {
}
