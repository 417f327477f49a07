/*
 * View contract for opening a beauty entry in a given context, on top of the base view calls.
 */
package cn.dradaria.wear.presenter;

import android.content.Context;

import cn.dradaria.wear.data.BeautyBean;

/**
 * 定义美化操作的View回调
 */
public interface BeautyView extends BaseView {

    void openBeauty(Context ctx, BeautyBean beauty);
}
