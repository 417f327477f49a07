/*
 * Marker interface for search presenters; adds nothing beyond LifecycleObserver.
 */
package cn.dradaria.wear.search;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface SearchContract extends LifecycleObserver {
}
