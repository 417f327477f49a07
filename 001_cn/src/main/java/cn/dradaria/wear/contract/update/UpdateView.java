package cn.dradaria.wear.contract.update;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface UpdateView extends LifecycleObserver {
}
