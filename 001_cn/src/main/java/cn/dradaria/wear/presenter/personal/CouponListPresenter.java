/*
 * Shows coupons as a paged list. The "type" extra selects which list CouponLoader returns, and
 * pages of up to 200 go to the view unchanged through an identity transform. openManage starts
 * ManageActivity with an int "tab" extra of 1.
 */
package cn.dradaria.wear.presenter.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.wear.model.BaseListModel;
import cn.dradaria.wear.model.Coupon;
import cn.dradaria.wear.model.CouponLoader;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.presenter.PagedListPresenter;
import cn.dradaria.wear.ui.manage.ManageActivity;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.List;

public class CouponListPresenter extends PagedListPresenter {

    private BaseListModel<Coupon> coupons;

    public CouponListPresenter(BaseListView<List<Coupon>> view, Bundle intentExtras) {
        super(view, intentExtras);
    }

    @Override
    protected int pageSize() {
        return 200;
    }

    @Override
    protected ListDataSource<Coupon> createModel(Bundle intentExtras) {
        // A missing "type" extra reads as 0.
        int tab = intentExtras.getInt("type");
        coupons = CouponLoader.INSTANCE.getCouponList(tab);
        return coupons;
    }

    @Override
    protected Object toViewData(List data) {
        return transform(data);
    }

    /**
     * Returns the list unchanged by default, and CouponPagePresenter inherits this behavior as it
     * is.
     */
    protected List<Coupon> transform(List<Coupon> data) {
        return data;
    }

    public void openManage(Context context) {
        // The activity is started from the context passed in, not from one stored in the
        // presenter.
        Intent intent = new Intent(context, ManageActivity.class);
        intent.putExtra("tab", 1);
        context.startActivity(intent);

    }

}
