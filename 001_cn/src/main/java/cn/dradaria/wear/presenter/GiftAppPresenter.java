/*
 * Gift presenter for one app. It passes the gift and app data to GiftBasePresenter, either with a
 * list position or with a Hook kept in hook, and leaves gift item loading to the base class.
 */
package cn.dradaria.wear.presenter;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.GiftItem;

public class GiftAppPresenter extends GiftBasePresenter {
    private Hook hook;

    public GiftAppPresenter(GiftBean gift, AppInfoBean appInfo, int position) {
        super(gift, appInfo, position);
    }

    public GiftAppPresenter(GiftBean gift, AppInfoBean appInfo, Hook device) {
        super(gift, appInfo);
        this.hook = device;
    }

	@Override
	protected void onGiftItemLoaded(GiftItem dataModel, AppInfoBean appInfo) {
		super.onGiftItemLoaded(dataModel, appInfo);
	}
}
