package cn.dradaria.wear.contract;

import android.content.Context;
import android.os.Bundle;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.presenter.LifecycleObserver;

public interface StateView extends LifecycleObserver {

    void restoreState(Bundle savedInstanceState);

    void load();

    void showAppMenu(Context ctx, AppInfoBean appInfo, Hook hook);
}
