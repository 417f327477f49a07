/*
 * Callback contract for a view that hosts an install view. It receives activity results, a start
 * context and package change notices, along with lifecycle attach and detach calls.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 定义安装View的回调接口
 */
public interface ActivityCallbackView extends LifecycleObserver {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart(Context activity);

    void setInstallView(View view);

    void onPackageChanged(String packageName);

}
