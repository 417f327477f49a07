/*
 * Shows coupon lists with a flag telling whether it is the coupon list, plus end-of-data,
 * load-more error and empty states.
 */
package cn.dradaria.thememanager.ui.viewinterface;

import cn.dradaria.thememanager.model.data.CouponInfo;

import java.util.List;

public interface MessageView extends BaseView {

    void showData(List<CouponInfo> couponList, boolean isCouponList);

    void showNoData();

    void showNoMoreData();

    void hideLoadingMore();

    void showLoadMoreError();
}
