/*
 * Pages through the gifts of one package, ten per page, and converts loaded gift items into beans
 * for the paged view. Each conversion also passes the model's total count to the view. When that
 * total differs from the bundle's "count", it posts a "refresh_count" event carrying the package
 * id and the new total.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;

import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.model.BaseListModel;
import cn.dradaria.wear.model.GiftItem;
import cn.dradaria.wear.model.GiftManager;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.viewinterface.PagedView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class GiftListPresenter extends PagedListPresenter {

    /**
     * Both fields are set in createModel from the bundle. The count field is compared against the
     * model total on every conversion.
     */
    private int packageId;
    private int count;

    private BaseListModel<GiftItem> giftModel;
    private PagedView<List<GiftBean>> pagedView;

    public GiftListPresenter(PagedView<List<GiftBean>> view, Bundle data) {
        super(view, data);
        pagedView = view;
    }

    @Override
    protected int pageSize() {
        return 10;
    }

    @Override
    protected ListDataSource<GiftItem> createModel(Bundle data) {
        // Missing bundle keys read as 0 here.
        packageId = data.getInt("id");
        int type = data.getInt("type");
        count = data.getInt("count");
        giftModel = GiftManager.INSTANCE.getGiftForPackage(packageId, type);
        return giftModel;
    }

    protected List<GiftBean> convertGifts(List<GiftItem> models) {
        ArrayList<GiftBean> gifts = new ArrayList<>();
        if (models != null) {
            // This local count shadows the field and only bounds the loop.
            int count = models.size();
            for (int i = 0; i < count; i++) {
                GiftItem gItem = models.get(i);
                gifts.add(gItem.getGift());
            }
        }
        if (giftModel != null) {
            int gCount = giftModel.getTotalCount();
            pagedView.selectPage(gCount);
            // Example: bundle count 5 and model total 7 post an event with count 7. The field
            // itself is not updated, so later conversions with total 7 post it again.
            if (count != gCount) {
                Bundle args = new Bundle();
                args.putInt("id", packageId);
                args.putInt("count", gCount);
                EventBus.getDefault().post(args, "refresh_count");
            }
        }
        return gifts;
    }

    @Override
    protected Object toViewData(List items) {
        return convertGifts(items);
    }
}
