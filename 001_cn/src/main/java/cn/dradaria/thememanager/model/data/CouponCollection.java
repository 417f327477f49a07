/*
 * Wraps a list of CouponInfo parsed from a JSON response and offers two static requests that fetch
 * or report coupons for the account's user name. Each request builds a ResultCallback and hands
 * it, with the caller's key, to ServerRequest. The callback then posts either the parsed
 * CouponCollection or a ResultCode to EventBus under the caller's tag. After a purchase report
 * with no tag, the callback instead tells the user how many coupons arrived, through a dialog on
 * the current activity or a toast.
 */
package cn.dradaria.thememanager.model.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.ui.activity.MyCouponsActivity;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class CouponCollection implements JsonParsable{

    /**
     * Stays null until parse or setCoupons runs; reportAfterPurchase checks for null before
     * counting.
     */
    private List<CouponInfo> coupons ;
    /**
     * Nothing is returned here; the outcome is posted later under eventTag, as a CouponCollection
     * on success or a ResultCode on failure.
     */
    public static void queryCouponList(int sort ,  int type , final int page, final String eventTag,final String key) {

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode resultCode, String msg) {
                // A null code is replaced with UNKNOWN_ERROR so the toString call in the log line
                // does not throw and subscribers still receive a code.
                if (resultCode == null) {
                    resultCode = ResultCode.UNKNOWN_ERROR ;
                }
                ThemeLog.infoAlways("IWebDataModel",
                        "queryMyCouponList fail, code = " + resultCode.toString() + "; msg = " + msg);
                EventBus.getDefault().post(resultCode,eventTag);
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel", "queryMyCouponList success");
                EventBus.getDefault().post((CouponCollection)result,eventTag);
            }


        };
        // The account user name is sent as the request's first argument.
        String imei =  AccountManager.getInstance().getUserName();
        ServerRequest.getInstance().getMyCouponList(imei, sort, type, page, callback,key);
    }

     public static void reportAfterPurchase(int prodId , int type , final String eventTag,final String Key) {

        ResultCallback callback = new ResultCallback() {

            @Override
            public void onError(ResultCode resultCode, String msg) {
                if (resultCode == null) {
                    resultCode = ResultCode.UNKNOWN_ERROR ;
                }
                ThemeLog.infoAlways("IWebDataModel", "reportAfterPurchase fail, code = " + resultCode.toString() + "; msg = " + msg);
                // When no tag is given, errors are only logged.
                if (eventTag != null) {
                    EventBus.getDefault().post(resultCode, eventTag);
                }
            }

            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel", "reportAfterPurchase success");
                // A null result ends here without posting anything, even when a tag was given.
                if (result == null) {
                    return;
                }
                CouponCollection couponCollection = (CouponCollection) result ;
                if (eventTag != null) {
                    EventBus.getDefault().post(couponCollection, eventTag);
                } else {
                    // Without a tag the user is notified directly, but only when at least one
                    // coupon came back; a null or empty list only logs.
                    if (couponCollection.getCoupons() == null) {
                        ThemeLog.debug("IWebDataModel", "reportAfterPurchase success"+"  couponCollection.getCouponBeanList() is null");
                        return;
                    }
                    int cnt = couponCollection.getCoupons().size();
                    if (cnt <= 0){
                        ThemeLog.debug("IWebDataModel", "reportAfterPurchase success"+"  couponCollection.getCouponBeanList() is empty");
                        return;
                    }

                    // The dialog needs a live activity. The message formats the count, e.g. a cnt
                    // of 2 fills get_coupon_success_format with 2, and the button opens
                    // MyCouponsActivity from that activity.
                    final Activity activity = AppContext.peekInstance().getCurrentActivity();
                    if (activity != null) {
                        DialogUtil.showTwoButtonDialog(
                                activity,
                                String.format(activity.getString(R.string.get_coupon_success_format), cnt),
                                null,
                                activity.getString(R.string.view_coupon),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(activity , MyCouponsActivity.class) ;
                                        activity.startActivity(intent);
                                    }
                                },
                                null,
                                null
                        ) ;
                    } else {
                        // With no current activity, a plain toast without the count is shown
                        // instead.
                        ToastUtils.showToast(R.string.get_coupon_success);
                    }
                }
            }
        };

        String imei =  AccountManager.getInstance().getUserName();
        ServerRequest.getInstance().reportCouponAfterPurchase(imei, prodId, type, callback, Key);

    }

    public List<CouponInfo> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<CouponInfo> coupons) {
        this.coupons = coupons;
    }

    @Override
    public void parse(String json) throws ThemeException {

        ThemeLog.debug("IWebDataModel" , "CouponCollection parse: " + json);

        // Null or empty input fails with NULL_OBJECT before any JSON parsing.
        if (TextUtils.isEmpty(json)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse web coupon collection json error: " + "null data");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            setCoupons( ParseUtil.parseCouponList(jsonObject) );

        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse web coupon collection json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse web coupon collection json error: " + e.getMessage());
        }
    }
}
