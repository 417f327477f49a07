/*
 * Lifecycle observer that shows a loading state and can reset it.
 */
package cn.dradaria.wear.presenter;

/**
 * 显示刷新状态View
 */

public interface StatusRefreshView extends LifecycleObserver {
    void updateState(boolean loading);
    void resetState();
}
