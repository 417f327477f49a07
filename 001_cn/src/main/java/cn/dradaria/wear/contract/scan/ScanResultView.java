package cn.dradaria.wear.contract.scan;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface ScanResultView extends LifecycleObserver {
}
