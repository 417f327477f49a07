package cn.dradaria.wear.presenter;

import java.util.Observer;

/**
 * View的生命周期回调
 */
public interface LifecycleObserver extends Observer {

    /**
     * 当View detach时调用
     */
    void onDetach();

    /**
     * 当View attach时调用
     */
    void onAttach();
}
