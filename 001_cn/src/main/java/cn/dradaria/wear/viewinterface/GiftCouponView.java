/*
 * BaseView plus coupon callbacks: the gift, its coupon, the app it belongs to, an empty state, and
 * a coupon shown as used.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.data.GiftCouponBean;

public interface GiftCouponView extends BaseView {
    void showGift(GiftBean item);

    void showCoupon(GiftCouponBean data);

    void showCouponApp(AppInfoBean data);

    void showCouponEmpty();

    void showCouponUsed(GiftCouponBean data);
}
