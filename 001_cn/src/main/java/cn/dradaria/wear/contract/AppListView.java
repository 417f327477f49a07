package cn.dradaria.wear.contract;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface AppListView extends LifecycleObserver {
}
