package cn.dradaria.wear.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.presenter.LifecycleObserver;

public interface ActivityResultView extends LifecycleObserver {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void bindActivityView(Activity activity, View view);

    void load();

    void showAppMenu(Context ctx, AppInfoBean appInfo, Hook hook);
}
