package cn.dradaria.wear.contract;

import android.os.Bundle;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface StateView extends LifecycleObserver {

    void restoreState(Bundle savedInstanceState);
}
