/*
 * Presenter behind one gift's exchange or pick-up button, keeping a GiftExchangeStatus derived
 * from the gift's status code. onClick picks the action from that status and adds a waiting key to
 * GiftManager's set. It then posts a waiting event and starts the request with callback. The
 * callback posts a CouponClipboard or the gift back under the request's tag. The subscribers on
 * that tag, told apart by parameter type, update gift and status, redraw shareView and clear the
 * waiting key. Because replies go through the bus, every presenter showing the same gift follows
 * along.
 */
package cn.dradaria.wear.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.WeakApiCallback;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.GiftBean;
import cn.dradaria.wear.model.CouponClipboard;
import cn.dradaria.wear.model.GiftCouponStatus;
import cn.dradaria.wear.model.GiftItem;
import cn.dradaria.wear.model.GiftManager;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ConnectionType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.ShareDataView;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class GiftBasePresenter extends BasePresenter {
	private GiftBean gift;
	private GiftItem giftItem;
	private CouponClipboard clipboard;
	private ShareDataView shareView;
	/**
	 * Stays TO_BE_CONTINUE if the gift has no status; reset by statusFromCode on construction, on
	 * coupon events and on error 4006.
	 */
	private GiftExchangeStatus status = GiftExchangeStatus.TO_BE_CONTINUE;
	private AppInfoBean appInfo;
	/**
	 * 1 switches the pick-up and deleted states to their change-another variants in
	 * statusFromCode; the two-argument constructor leaves 0.
	 */
	private int mode = 0;
	
	/**
	 * Shared by both requests; the flag or type string is the request tag and is reused as the
	 * event tag for the reply.
	 */
	private ApiCallback callback = new WeakApiCallback<>(this,
			new ApiCallback() {

				@Override
				public void onSuccess(Object result, String flag) {
					// A CouponClipboard result means a coupon came back; any other result, null
					// included, only posts the gift so the reset subscribers redraw and clear the
					// waiting key.
					if (result != null && result instanceof CouponClipboard) {
						clipboard = (CouponClipboard) result;
						int exchangeId = 0;
						if ("request_gift_exchage".equals(flag)) {
							// For an exchange, a coupon with a code opens the success dialog
							// showing that code; a coupon without a code whose status indexes
							// TO_BE_CONTINUE gives the already-completed toast.
							if (clipboard.getCoupon() != null
									&& !TextUtils.isEmpty(clipboard.getCoupon().getCode())
									&& shareView != null) {
								shareView.showShareTitle(AppContext
										.getResources().
										getString(R.string.exchange_success_dialog),
									clipboard.getCoupon().getCode());

							} else if(clipboard.getCoupon() != null
								&& clipboard.getCoupon().getStatus() != null
								&& GiftCouponStatus.TO_BE_CONTINUE.equals(GiftCouponStatus.values()[
									clipboard.getCoupon().getStatus().getCode()])) {

								ToastUtils.showToast(R.string.already_completed,Toast.LENGTH_SHORT);
							}
							// The key is rebuilt the way onClick built it, from the first exchange
							// id or 0, so the same set entry is removed.
							if (gift.getExchangeIds() != null
									&& gift.getExchangeIds().length > 0) {
								exchangeId = gift.getExchangeIds()[0];
							}
							GiftManager.INSTANCE.removeFromHashSet(buildKey(gift.getId(), exchangeId));
						} else if ("request_gift_pick_up".equals(flag)) {
							if (shareView != null) {
								shareView.showShareTitle(AppContext
											.getResources()
											.getString(R.string.pick_up_success_dialog),
									clipboard.getCoupon().getCode());
							}
							if (gift.getPickUpIds() != null
									&& gift.getPickUpIds().length > 0) {
								exchangeId = gift.getPickUpIds()[0];
							}
							GiftManager.INSTANCE.removeFromHashSet(buildKey(gift.getId(), exchangeId));
						}
						// Posted even when no dialog was shown, so getCouponFromExchange or
						// getCouponFromPickUp update every presenter for this gift.
						EventBus.getDefault().post(clipboard,flag);
						NeoStoreLog.verbose("request_gift_exchage," + (clipboard.getCoupon() != null
							? clipboard.getCoupon().getCode() : null) + "," + String.valueOf(status));
					} else {
						EventBus.getDefault().post(gift, flag);
					}
				}

				@Override
				public void onError(AppException e, String type) {
					NeoStoreLog.verbose("AppException:" + e.getCode() + ","
						+ e.getDescription() + "," + GiftCouponStatus.EXCHANGED.ordinal());
					// Error 4006 on exchange marks the gift EXCHANGED both in status and in the
					// gift's own code, so later statusFromCode calls agree; 25502 and 25503 show a
					// forbidden hint when a view is bound.
					if ("request_gift_exchage".equals(type)) {
						if (4006 == e.getCode()) {
							status = statusFromCode(GiftCouponStatus.EXCHANGED.ordinal());
							gift.getStatus().
								setCode(GiftCouponStatus.EXCHANGED.ordinal());
							ToastUtils.showToast(R.string.check_in_my_gift,Toast.LENGTH_SHORT);
						} else if (25502 == e.getCode() && shareView != null) {
							shareView.showShareHint(AppContext.getResources().
									getString(R.string.gift_exchange_is_forbidden));
						}
					} else if ("request_gift_pick_up".equals(type)) {
						if (25503 == e.getCode() && shareView != null) {
							shareView.showShareHint(AppContext.getResources().
									getString(R.string.gift_pick_up_is_forbidden));
						}
					}
					// The gift is always posted, so the reset subscriber redraws the status,
					// possibly just changed above, and removes the waiting key after a failure
					// too.
					EventBus.getDefault().post(gift, type);
				}
			});
	/**
	 * Maps a GiftCouponStatus ordinal to the button state; codes outside 0 to values().length-1
	 * and constants not listed give TO_EXCHANGE. Example: the ordinal of ENABLE_PICK_UP gives
	 * TO_CHANGE_ANOTHER with mode 1 and TO_PICK_UP with mode 0.
	 */
	private GiftExchangeStatus statusFromCode(int code) {
		if (code >=0 && code < GiftCouponStatus.values().length) {
			switch (GiftCouponStatus.values()[code]) {
				case TO_BE_CONTINUE:
					return GiftExchangeStatus.TO_BE_CONTINUE;
				case SUPPLYING:
					return GiftExchangeStatus.TO_SUPPLY;
				case ENABLE_EXCHANGE:
					return GiftExchangeStatus.TO_EXCHANGE;
				case ENABLE_PICK_UP:
					if (mode == 1) {
						return GiftExchangeStatus.TO_CHANGE_ANOTHER;
					} else {
						return GiftExchangeStatus.TO_PICK_UP;
					}
				case EXCHANGED:
				case TODAY_EXCHANGED:
					return GiftExchangeStatus.EXCHANGED;
				case DELETED:
				case DELETED_FROM_COMMON_STORAGE:
					if (mode == 1) {
						return GiftExchangeStatus.DISABLE_CHANGE_ANOTHER;
					} else {
						return GiftExchangeStatus.DISABLE_EXCHANGE;
					}
			}
		}
		return GiftExchangeStatus.TO_EXCHANGE;
	}
	
	public GiftBasePresenter(GiftBean gift, AppInfoBean appInfo) {
		this.gift = gift;
		giftItem = new GiftItem(this.gift);
		if (giftItem.getGift() != null && 
			giftItem.getGift().getStatus() != null) {
			status = statusFromCode(giftItem.getGift().getStatus().getCode());
		}
		this.appInfo = appInfo;
	}
	
	public GiftBasePresenter(GiftBean gift, AppInfoBean appInfo, int mode) {
		this.gift = gift;
		giftItem = new GiftItem(this.gift);
		// mode is set before statusFromCode runs, so the mode-1 mapping applies to the starting
		// status.
		this.mode = mode;
		this.appInfo = appInfo;
		if (giftItem.getGift() != null && giftItem.
			getGift().getStatus() != null) {
			status = statusFromCode(giftItem.getGift().getStatus().getCode());
		}
	}

	/**
	 * Key for GiftManager's waiting set: gift 12 with id 34 gives "12_34"; an id of 0 or less
	 * gives just "12".
	 */
	private String buildKey(int giftId, int exchangeId) {
		StringBuilder builder = new StringBuilder();
		builder.append(giftId);
		if (exchangeId > 0) {
			builder.append("_");
			builder.append(exchangeId);
		}
		return builder.toString();
	}

	/**
	 * With no connection a toast is shown and the click stops here.
	 */
	private boolean checkNetwork() {
		if (CommonUtils.getNetworkType(AppContext
			.getApplication()) == ConnectionType.TYPE_NONE) {
			Toast.makeText(AppContext.getApplication(),
				R.string.no_net_download, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	@Subscriber(tag = "request_gift_exchage", mode = ThreadMode.MAIN)
	private void getCouponFromExchange(CouponClipboard clipboard) {
		if (shareView != null && gift.getId() ==
			clipboard.getCoupon().getGiftId()) {
			gift.setCoupon(clipboard.getCoupon());
			// The coupon id becomes the only exchange id, so keys built later use it.
			int[] giftIdCoupon = {clipboard.getCoupon().getId()};
			gift.setExchangeIds(giftIdCoupon);
			if (gift.getCoupon() != null) {
				NeoStoreLog.verboseFormat(
					"getCouponFromPickUp after:%s ", gift.getCoupon().getId());
			}
			// Without a coupon status the old status stays but is still redrawn.
			if (clipboard.getCoupon().getStatus() != null) {
				gift.setStatus(clipboard.getCoupon().getStatus());
				status = statusFromCode(clipboard.getCoupon().getStatus().getCode());
			}
			shareView.showShareData(status);
		}
	}
	
	@Subscriber(tag = "request_gift_pick_up", mode = ThreadMode.MAIN)
	private void getCouponFromPickUp(CouponClipboard clipboard) {
		if (shareView != null && gift.getId() ==
			clipboard.getCoupon().getGiftId()) {
			gift.setCoupon(clipboard.getCoupon());
			// The coupon id becomes the only pick-up id, which changes what resetPickUpShow and
			// showPickUpWaiting match on.
			int[] giftId = {clipboard.getCoupon().getId()};
			gift.setPickUpIds(giftId);
			if (gift.getCoupon() != null) {
				NeoStoreLog.verboseFormat(
					"getCouponFromPickUp after: %s", gift.getCoupon().getId());
			}
			if (clipboard.getCoupon().getStatus() != null) {
				gift.setStatus(clipboard.getCoupon().getStatus());
				status = statusFromCode(clipboard.getCoupon().getStatus().getCode());
			}
			shareView.showShareData(status);
		}
	}
	
	@Subscriber(tag = "request_gift_exchage", mode = ThreadMode.MAIN)
	private void resetExchangeShow(GiftBean giftItem) {
		if (gift.getId() == giftItem.getId()) {
			if (shareView != null) {
				shareView.showShareData(status);
			}
			int exchangeId = 0;
			if (gift.getExchangeIds() != null
				&& gift.getExchangeIds().length > 0) {
				exchangeId = gift.getExchangeIds()[0];
			}
			GiftManager.INSTANCE.removeFromHashSet(buildKey(giftItem.getId(), exchangeId));
		}
	}
	
	@Subscriber(tag = "request_gift_pick_up", mode = ThreadMode.MAIN)
	private void resetPickUpShow(GiftBean giftItem) {
		// The event matches on gift id and first pick-up id. A gift without pick-up ids matches on
		// gift id alone, as onClick then built its key from the id alone.
		if (gift.getPickUpIds() != null && gift.getPickUpIds().length > 0) {
			if (giftItem.getPickUpIds() == null) {
				return;
			}
			if (gift.getId() == giftItem.getId() && gift.getPickUpIds()[0]
				== giftItem.getPickUpIds()[0]) {
				if (shareView != null) {

					shareView.showShareData(status);

				}
				GiftManager.INSTANCE.removeFromHashSet(buildKey(giftItem.getId(),
					giftItem.getPickUpIds()[0]));
			}
		} else if (gift.getId() == giftItem.getId()) {
			if (shareView != null) {
				shareView.showShareData(status);
			}
			GiftManager.INSTANCE.removeFromHashSet(buildKey(giftItem.getId(), 0));
		}
	}
	
	@Subscriber(tag = "exchange_waiting", mode = ThreadMode.MAIN)
	private void showExchangeWaiting(GiftBean giftItem) {
		// Every bound presenter for the same gift with the same status code switches to WAITING
		// when any of them starts an exchange.
		if (shareView != null && gift.getId() == giftItem.getId()) {
			if (giftItem.getStatus().getCode() ==
				gift.getStatus().getCode()) {
				shareView.showShareData(GiftExchangeStatus.WAITING);
			}
		}
	}
	
	@Subscriber(tag = "pick_up_waiting", mode = ThreadMode.MAIN)
	private void showPickUpWaiting(GiftBean giftItem) {
		if (shareView == null) {
			return ;
		}
		// Only gifts with pick-up ids can show WAITING through this event, and only when the first
		// ids match.
		if (gift.getPickUpIds() != null && gift.getPickUpIds().length > 0) {
			if (giftItem.getPickUpIds() == null) {
				return;
			}
			if (gift.getId() == giftItem.getId() && gift.getPickUpIds()[0]
				== giftItem.getPickUpIds()[0]) {
				shareView.showShareData(GiftExchangeStatus.WAITING);
			}
		}
	}
	
	public GiftBean getGift() {
		return gift;
	}
	
	/**
	 * Empty hook, called only on the exchange path, right after loadGiftRecord is invoked.
	 */
	protected void onGiftItemLoaded(GiftItem item, AppInfoBean appInfo) {}
	
	/**
	 * Both the exchange key and the pick-up key are checked, so a request started earlier by any
	 * presenter still shows WAITING on rebind. Example: gift 12 with exchange ids {34} and no
	 * pick-up ids gives "12_34" for both keys.
	 */
	public void bindView(ShareDataView view) {
		this.shareView = view;
		int giftId = 0;
		if (gift.getExchangeIds() != null
			&& gift.getExchangeIds().length > 0) {
			giftId = gift.getExchangeIds()[0];
		}
		String key = buildKey(gift.getId(), giftId);
		int exchangeId = 0;
		if (gift.getPickUpIds() != null
				&& gift.getPickUpIds().length > 0) {
			exchangeId = gift.getPickUpIds()[0];
		} else {
			exchangeId = giftId;
		}
		String pickUpKey = buildKey(gift.getId(), exchangeId);
		if (GiftManager.INSTANCE.getWaitingList().
			contains(key) || GiftManager.INSTANCE.
				getWaitingList().contains(pickUpKey)) {
			this.shareView.showShareData(GiftExchangeStatus.WAITING);
		} else {
			this.shareView.showShareData(status);
		}
	}
	
	public void copyToClipboard(String content) {
		ClipboardManager cmb = (ClipboardManager)
			AppContext.getApplication().getSystemService(
			Context.CLIPBOARD_SERVICE);
		// Sets a plain-text clip labelled "data", then shows a confirmation toast.
		cmb.setPrimaryClip(ClipData.newPlainText("data", content));
		ToastUtils.showToast(R.string.copy_suc,Toast.LENGTH_SHORT);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// The subscribers check shareView for null, so events after detach no longer redraw.
		shareView = null;
	}
	
	public void onClick() {
		int exchangeId;
		// EXCHANGED and WAITING ignore clicks, so a pending request is not sent twice from here;
		// TO_BE_CONTINUE does nothing either.
		switch (status) {
			case DISABLE_EXCHANGE:
			case DISABLE_CHANGE_ANOTHER:
				ToastUtils.showToastText(AppContext.getResources().
						getString(R.string.gift_remove),Toast.LENGTH_SHORT);
				break;
				
			case EXCHANGED:
			case WAITING:
				break;
				
			case TO_EXCHANGE:
				if (checkNetwork()) {
					if (!AccountManager.getInstance().isVerified()) {
						shareView.showShareText(AppContext.
								getResources().getString(
								R.string.exchange_after_login));
						return;
					}
					// Install type 1 needs the app's package installed before exchanging; without
					// appInfo the check is skipped.
					if (gift.getInstallType() == 1 && appInfo != null &&
						!CommonUtils.isPackageInstalled(appInfo.getPackageName())) {
						ToastUtils.showToastText(String.format(AppContext.getResources().getString(
								R.string.do_after_install), AppContext.getResources().
								getString(R.string.exchange)),Toast.LENGTH_SHORT);
						return ;
					}
					if (gift.getExchangeIds() != null
							&& gift.getExchangeIds().length > 0) {
						exchangeId = gift.getExchangeIds()[0];
					} else {
						exchangeId = 0;
					}
					// The waiting key goes in before the request so bindView and other presenters
					// show WAITING; the callback or a reset subscriber removes it.
					GiftManager.INSTANCE.putToHashSet(buildKey(gift.getId(), exchangeId));
					EventBus.getDefault().post(gift, "exchange_waiting");
					giftItem.loadGiftRecord(
						AccountManager.getInstance().getToken(),
						callback);
					onGiftItemLoaded(giftItem,appInfo);
				}
				break;
				
			case TO_PICK_UP:
			case TO_CHANGE_ANOTHER:
				if (checkNetwork()) {
					if (!AccountManager.getInstance().isVerified()) {
						// TO_PICK_UP asks for login with the pick-up text, while TO_CHANGE_ANOTHER
						// reuses the exchange text.
						shareView.showShareText(AppContext.
							getResources().getString(GiftExchangeStatus.TO_PICK_UP.
								equals(status) ? R.string.pickup_after_login :
										R.string.exchange_after_login));
						return;
					}
					if (gift.getPickUpIds() != null
							&& gift.getPickUpIds().length > 0) {
						exchangeId = gift.getPickUpIds()[0];
					} else {
						exchangeId = 0;
					}
					// Same key as the callback's pick-up branch: the first pick-up id, or 0.
					GiftManager.INSTANCE.putToHashSet(buildKey(gift.getId(), exchangeId));
					EventBus.getDefault().post(gift, "pick_up_waiting");
					giftItem.loadGiftAward(
						AccountManager.getInstance().getToken(),
						callback);
	
				}
				break;
			case TO_BE_CONTINUE:
				break;
			default:
				break;
		}
	}

}
