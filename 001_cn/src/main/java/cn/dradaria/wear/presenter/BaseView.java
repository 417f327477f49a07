/*
 * Base view contract that adds page refresh and load on top of the refresh view callbacks.
 */
package cn.dradaria.wear.presenter;

import cn.dradaria.wear.contract.RefreshView;

/**
 * 定义基础View接口
 */
public interface BaseView extends RefreshView {

    /**
     * 刷新页面
     */
    void onRefresh();

    void load();
}
