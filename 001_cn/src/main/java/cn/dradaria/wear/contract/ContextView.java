package cn.dradaria.wear.contract;

import android.content.Context;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface ContextView extends LifecycleObserver {

    void bindContext(Context context);
}
