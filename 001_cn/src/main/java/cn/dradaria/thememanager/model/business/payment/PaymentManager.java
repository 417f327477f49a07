/*
 * Static pass-throughs for payment. doPay hands the activity, parameters and callback to
 * PaymentSdk, getProductPrice only issues an auth-info request, and getPayInfo requests order
 * information. The last two return nothing here, so their results must reach the caller by other
 * means.
 */
package cn.dradaria.thememanager.model.business.payment;

import android.app.Activity;

import cn.dradaria.componentsdk.PaymentSdk;
import cn.dradaria.componentsdk.callback.Callback;
import cn.dradaria.thememanager.model.data.AuthInfoCollection;
import cn.dradaria.thememanager.model.data.PayOrderModel;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.HashMap;

public class PaymentManager {

    public static void doPay(final Activity activity, final HashMap<String, Object> payResult, final Callback<String> callback) {
        ThemeLog.debug("PaymentMgr", "doPay");
        PaymentSdk.doPay(activity, payResult, callback);
    }

    public static void getProductPrice(final String entryId, final String channelId, int resType, int resTypeItemId,
            ThemeDataTypes.ResourceType resourceType) {
        AuthInfoCollection.requestAuthInfo(entryId, channelId, resType, resTypeItemId, resourceType);
    }

    public static void getPayInfo(final String entryId, final String channelId, final String payStyleId, int resType,
            ThemeDataTypes.ResourceType resourceType) {
        // 获取订单信息
        PayOrderModel.getPayOrderInfo(entryId, channelId, payStyleId, resType, resourceType);
        ThemeLog.debug("PaymentMgr", "getPayInfo");
    }

    /**
     * Only a return code of exactly 1 counts as success; 0, negative and all other values are
     * failures.
     */
    public static boolean isPaymentSuccess(int returnCode) {
        boolean isSuccCode = (1 == returnCode);
        return isSuccCode;
    }
}
