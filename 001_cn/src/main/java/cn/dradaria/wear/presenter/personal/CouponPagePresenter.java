/*
 * Reuses CouponListPresenter with the same model, page size, transform and manage action, and adds
 * no behavior of its own.
 */
package cn.dradaria.wear.presenter.personal;

import android.os.Bundle;

import cn.dradaria.wear.model.Coupon;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class CouponPagePresenter extends CouponListPresenter {
    public CouponPagePresenter(BaseListView<List<Coupon>> view, Bundle intentExtras) {
        super(view, intentExtras);
    }
}
