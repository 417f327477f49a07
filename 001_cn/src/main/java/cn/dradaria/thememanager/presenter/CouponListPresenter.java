/*
 * Loads the user's coupon list page by page into a MessageView. loadCoupons restarts from page 1
 * and loadMoreCoupons asks for the current pageIndex. Each request is tagged with this instance,
 * so its reply comes back over EventBus to either the first-page pair or the more-page pair of
 * subscribers. A successful non-empty reply passes the coupons to the view and advances pageIndex,
 * while an empty or failed reply leaves it alone. A login-success event reloads the first page
 * using the type given to the constructor.
 */
package cn.dradaria.thememanager.presenter;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.data.CouponCollection;
import cn.dradaria.thememanager.ui.viewinterface.MessageView;
import cn.dradaria.thememanager.util.ThemeLog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class CouponListPresenter implements Presenter {

    private static final String TAG = "CouponListPresenter";

    private MessageView view;

    /**
     * pageIndex starts at 1 (and is reset by loadCoupons) and advances only after a non-empty page,
     * so the next load-more asks for the page after the last one shown.
     */
    private int pageIndex = 1;

    private int pageSize = 20;

    /**
     * Coupon type used only by onLoginSuccess; the load methods take their own type argument
     * instead of reading this field.
     */
    private int type;

    public CouponListPresenter(MessageView view, int type) {
        this.view = view;
        this.type = type;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /*************************************************************
     * 优惠券
     *************************************************************/

    public void loadCoupons(int type) {
        pageIndex = 1;
        CouponCollection.queryCouponList(type, pageIndex, pageSize, TAG
                + "_queryMyCouponList" + this.toString(), TAG + this.toString());
    }

    /**
     * Does not change pageIndex itself: after a first page it is already 2, and it stays at an
     * empty or failed page, so a second call repeats that request.
     */
    public void loadMoreCoupons(int type) {
        CouponCollection.queryCouponList(type, pageIndex, pageSize, TAG
                + "_queryMoreMyCouponList" + this.toString(), TAG + this.toString());
    }

    /**
     * Posted with singlePost false and not tied to this instance, so each login success that is
     * delivered reloads from the first page with the constructor's type.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = false, tag = "request_check_login_success")
    public void onLoginSuccess(Object object) {
        ThemeLog.debug(TAG, "onLoginSuccess refresh coupon");
        loadCoupons(type);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_"
            + "queryMyCouponList")
    public void onQueryMyCouponListSuccess(CouponCollection collection) {
        ThemeLog.debug(TAG, "onQueryMyCouponListSuccess");
        if (collection == null || collection.getCoupons() == null
                || collection.getCoupons().isEmpty()) {
            view.showNoData();
        } else {
            view.hideLoading();
            ThemeLog.debug(TAG, "onQueryMyCouponListSuccess size: " + collection.getCoupons().size());
            // The first-page handler passes true here, and the load-more handler passes false to
            // the same call.
            view.showData(collection.getCoupons(), true);
            pageIndex++;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_"
            + "queryMyCouponList")
    public void onQueryMyCouponListError(ResultCode errorCode) {
        ThemeLog.debug(TAG, "onQueryMyCouponListError errorCode: " + errorCode);
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_"
            + "queryMoreMyCouponList")
    public void onQueryMoreMyCouponListSuccess(CouponCollection collection) {
        ThemeLog.debug(TAG, "onQueryMoreMyCouponListSuccess");
        // An empty later page shows showNoMoreData and keeps pageIndex; for example, after pages 1
        // and 2 have loaded it stays at 3.
        if (collection == null || collection.getCoupons() == null
                || collection.getCoupons().isEmpty()) {
            view.showNoMoreData();
        } else {
            view.hideLoadingMore();
            ThemeLog.debug(TAG, "onQueryMoreMyCouponListSuccess size: "
                    + collection.getCoupons().size());
            view.showData(collection.getCoupons(), false);
            pageIndex++;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = TAG + "_"
            + "queryMoreMyCouponList")
    public void onQueryMoreMyCouponListError(ResultCode errorCode) {
        ThemeLog.debug(TAG, "onQueryMoreMyCouponListError errorCode: " + errorCode);
        // pageIndex is unchanged on error, so the next loadMoreCoupons retries the same page.
        view.showLoadMoreError();
    }
}
