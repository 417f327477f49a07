/*
 * Loads one gift's details and coupon onto a GiftCouponView through tagged event bus messages.
 * hideLoading starts the load. When a package name is set, it first fetches that app's info, and
 * the reply triggers the gift request; otherwise the gift request goes out at once. Results,
 * errors and pick-up or exchange replies come back to handlers matched by tag and parameter type.
 */
package cn.dradaria.wear.presenter;

import android.text.TextUtils;

import cn.dradaria.wear.contract.SubRefreshView;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.BundleInfo;
import cn.dradaria.wear.model.CouponClipboard;
import cn.dradaria.wear.model.GiftItem;
import cn.dradaria.wear.model.GiftManager;
import cn.dradaria.wear.model.ModuleInfo;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.GiftCouponView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class GiftDetailPresenter extends BasePresenter implements SubRefreshView {

	private GiftCouponView view;
	private GiftBean gift;
	private String userId;
	private int giftId;
	private int giftType;
    private String packageName;
	/**
	 * An empty packagename skips the app info lookup. An empty userId falls back to the account
	 * token.
	 */
	public GiftDetailPresenter(GiftCouponView view, int giftId, int giftType, String userId, String packagename) {
		this.view = view;
		this.giftId = giftId;
		this.giftType = giftType;
		this.userId = userId;
		this.packageName = packagename;
	}

	@Override
	public void hideLoading() {
		// Shows progress before loading; getOnline and getMyGift hide it again.
		view.showProgress();
        if (!TextUtils.isEmpty(packageName)) {
            AppStoreModel.getInstance().getHelper().requestAppInfoByPackage(packageName, null,
                    "request_application_by_packagename");
        } else {
            requestGiftDetail();
        }
	}

	private void requestGiftDetail() {
		// A non-empty userId is sent in place of the account token.
		String token = TextUtils.isEmpty(userId) ? AccountManager.getInstance().getToken() : userId;
		// giftType 1 requests the online gift detail, handled under "request_online_gift_detail".
		// Any other value requests the user's own gift, handled under "request_usergift_detail".
		if (giftType == 1) {
			GiftManager.INSTANCE.getOnlineGiftDetail(token, giftId);
		} else {
			GiftManager.INSTANCE.getMyGiftDetail(token, giftId);
		}
	}

	@Override
	public void refresh(String id) {
		super.refresh(id);
		hideLoading();
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_online_gift_detail")
	private void getOnline(GiftItem dataModel) {
		view.hideProgress();
		gift = dataModel.getGift();
		view.showGift(gift);
		if (dataModel.getDetail() != null) {
			dataModel.getDetail().appendProperty("pageType", "GiftDetail");
			dataModel.getDetail().appendProperty("gameIsDetail", 1);
            dataModel.getDetail().requestLayout();
			view.showCouponApp(dataModel.getDetail().getAppInfo());
		}
	}

	/**
	 * Shares its tag with getOnline; the bus tells them apart by parameter type, so an
	 * AppException reaches this handler.
	 */
	@Subscriber(mode = ThreadMode.MAIN, tag = "request_online_gift_detail")
	private void getOnlineException(AppException e) {
		// Only type 1 with a com.android.volley.NoConnectionError cause shows the no-network view. Every other
		// failure shows the exception message.
		if (e.getType() == 1
				&& e.getCause() instanceof com.android.volley.NoConnectionError) {
			view.showCouponEmpty();
		} else {
			view.showMessage(e.getMessage());
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_usergift_detail")
	private void getMyGift(GiftItem dataModel) {
		view.hideProgress();
		view.showGift(dataModel.getGift());
		// Unlike getOnline, this also requires non-null app info before showing the coupon app.
		if (dataModel.getDetail() != null && dataModel.getDetail().getAppInfo() != null) {
			dataModel.getDetail().appendProperty("pageType", "GiftDetail");
			dataModel.getDetail().appendProperty("gameIsDetail", 1);
            dataModel.getDetail().requestLayout();
			view.showCouponApp(dataModel.getDetail().getAppInfo());
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_usergift_detail")
	private void getMyGiftException(AppException e) {
		// Uses the same no-network rule as getOnlineException.
		if (e.getType() == 1
				&& e.getCause() instanceof com.android.volley.NoConnectionError) {
			view.showCouponEmpty();
		} else {
			view.showMessage(e.getMessage());
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_gift_pick_up")
	private void pickUpSuccess(CouponClipboard clipboard) {
		view.showCouponUsed(clipboard.getCoupon());
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_gift_exchage")
	private void exchangeSuccess(CouponClipboard clipboard) {
		view.showCoupon(clipboard.getCoupon());
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "request_application_by_packagename")
	private void getAppInfoByPackageName(ModuleInfo info) {

		// Shows the app first, then requests the gift, so a load with a package name is two
		// requests in sequence.
		view.showCouponApp(info.getInfo().getAppInfo());
		requestGiftDetail();
	}
    @Subscriber(tag = "get_gift_success")
    public void onBundleStatusChanged(BundleInfo info) {
        if (!TextUtils.isEmpty(packageName)) {
            info.packageName = packageName;
            NeoStoreLog.infoWithTag("GiftDetailPresenter", "onBundleStatusChanged receive success:"+info.toString());
            EventBus.getDefault().post(info, "bundle_status_changed");
        }
    }
}
