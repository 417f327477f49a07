package cn.dradaria.wear.contract.group;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface GroupView extends LifecycleObserver {
}
