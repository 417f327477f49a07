/*
 * Keeps the coupon currently chosen for copying and puts its code on the system clipboard as plain
 * text.
 */
package cn.dradaria.wear.model;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.data.GiftCouponBean;

public class CouponClipboard {
    private GiftCouponBean coupon;

    public GiftCouponBean getCoupon() {
        // An unset coupon yields a fresh empty bean that is not stored, so each call returns a new
        // object until setCoupon runs.
        if (coupon == null) {
            return new GiftCouponBean();
        }
        return coupon;
    }

    public void setCoupon(GiftCouponBean coupon) {
        this.coupon = coupon;
    }

    public void copyCouponCode() {
        Application application = AppContext.getApplication();
        ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the field directly rather than through getCoupon, so setCoupon must have been
        // given a bean first. The clip label is "data".
        ClipData clip = ClipData.newPlainText("data", coupon.getCode());
        clipboard.setPrimaryClip(clip);
    }
}
