/*
 * Presenter type for the store fragment; it adds nothing beyond LifecycleObserver.
 */
package cn.dradaria.wear.ui.main;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface StorePresenterContract extends LifecycleObserver {
}
