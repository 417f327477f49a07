/*
 * Pages a user's gift list and turns each GiftItem into its GiftBean for display. It also marks a
 * coupon as picked up when a pick-up event arrives, then re-shows the list. The event handler
 * works on the list built by the most recent processItems call.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.data.GiftCouponBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.CouponClipboard;
import cn.dradaria.wear.model.GiftItem;
import cn.dradaria.wear.model.GiftManager;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.viewinterface.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class GiftPresenter extends PagedListPresenter {

    private BaseListView<List<GiftBean>> view;
    private ArrayList<GiftBean> gifts;

    public GiftPresenter(BaseListView view, Bundle args) {
        super(view, args);
        this.view = view;
    }

    @Override
    protected int pageSize() {
        return 20;
    }

    @Override
    protected ListDataSource<GiftItem> createModel(Bundle args) {
        // Bundle.getInt returns 0 when "type" is missing, so that becomes the requested gift type.
        int type = args.getInt("type");
        String token = AccountManager.getInstance().getToken();
        return GiftManager.INSTANCE.getMyGift(token, type);
    }

    /**
     * Replaces the gifts field on every call, so pick-up events only see the items from the latest
     * page processed.
     */
    protected List<GiftBean> processItems(List<GiftItem> remote) {
        gifts = new ArrayList<>();
        if (remote != null) {
            int len = remote.size();
            for (int i = 0; i < len; i++) {
                GiftItem littleItem = remote.get(i);
                gifts.add(littleItem.getGift());
            }
        }
        return gifts;
    }

    @Override
    protected Object toViewData(List list) {
        return processItems(list);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_gift_pick_up")
    private void pickUpSuccess(CouponClipboard couponClipboard) {
        for (int i = 0; i < gifts.size(); i++) {
            GiftCouponBean bean = gifts.get(i).getCoupon();
            if (bean != null && bean.getId() == couponClipboard.getCoupon().getId()) {
                bean.setStatus(bean.getPickedStatus());
                view.showData(gifts);
                return;
            }
        }
    }
}
