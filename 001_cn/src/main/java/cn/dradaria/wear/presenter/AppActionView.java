/*
 * View contract that shows an app's menu for given app info and a hook, plus base refresh and load
 * calls.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;

/**
 * 定义应用菜单的显示接口
 */
public interface AppActionView extends BaseView {
    void showAppMenu(Context ctx, AppInfoBean appInfo, Hook mHook);
}
