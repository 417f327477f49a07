package cn.dradaria.wear.contract;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface LoginView extends LifecycleObserver {

    void onLoginStart();

    void onLoginFailed();
}
