/*
 * Lifecycle observer that is also told, by package name, when a package changes.
 */
package cn.dradaria.wear.presenter;

/**
 * 包变化监听接口
 */
public interface PackageChangeView extends LifecycleObserver {
    void onPackageChanged(String packageName);
}
