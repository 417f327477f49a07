/*
 * View contract for app menus and sharing. It shows a menu for app info and a hook, takes activity
 * results, and shares from an activity anchored on a view, on top of refresh callbacks.
 */
package cn.dradaria.wear.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.contract.RefreshView;

/**
 * 定义应用分享等菜单的显示接口
 */
public interface ShareActionView extends RefreshView {
    void showAppMenu(Context ctx, AppInfoBean appInfo, Hook mHook);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void share(Activity activity, View anchor);
}
