package cn.dradaria.wear.contract.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.dradaria.wear.presenter.LifecycleObserver;

public interface ViewActionHandler extends LifecycleObserver {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onContextReady(Context context);

    void onViewReady(View view);
}
