package cn.dradaria.wear.contract;

import android.content.Context;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.presenter.LifecycleObserver;

public interface CountView extends LifecycleObserver {

    void setCount(int count);

    void load();

    void showAppMenu(Context ctx, AppInfoBean appInfo, Hook hook);
}
