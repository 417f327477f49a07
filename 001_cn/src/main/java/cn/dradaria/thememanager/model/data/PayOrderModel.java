/*
 * Requests the license and order details for a resource and parses the server's order reply.
 * getPayOrderInfo calls ServerRequest.checkResourceLicense. On success it stamps the returned
 * model with the resource type and posts it on the EventBus under the caller's tag. parse wraps
 * OrderData and turns JSON syntax errors into a ThemeException.
 */
package cn.dradaria.thememanager.model.data;

import org.json.JSONException;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class PayOrderModel implements JsonParsable {
    private OrderData order = null;
    /**
     * Set only by getPayOrderInfo's success handler, which stores the resType argument here; it is
     * 0 otherwise.
     */
    private int payState;


    /**
     * resType is both sent with the license check and copied into the returned model's payState.
     * Subscribers of tag receive a PayOrderModel on success or the raw ResultCode on failure.
     */
    public static void getPayOrderInfo(String resId, final String tag, String payType,
            final int resType, ThemeDataTypes.ResourceType type) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                ThemeLog.debug("IWebDataModel", "getPayOrderInfo onSuccess");
                PayOrderModel order = (PayOrderModel) data;
                order.setPayState(resType);
                org.simple.eventbus.EventBus.getDefault().post(order, tag);
            }

            @Override
            public void onError(ResultCode code, String msg) {
                ThemeLog.infoAlways("IWebDataModel", "getPayOrderInfo onError");
                // Unlike the list loaders, the code is posted unchanged, with no UNKNOWN_ERROR
                // default.
                org.simple.eventbus.EventBus.getDefault().post(code, tag);
            }

        };
        ServerRequest.getInstance().checkResourceLicense(resId, payType, resType, type, callback);
    }

    /**
     * The order is set only when OrderData parses fully. A ThemeException from it, for example a
     * rejected code, passes through unchanged and leaves the previous order in place.
     */
    @Override
    public void parse(String jsonString) throws ThemeException {


            try {
                OrderData orderData = new OrderData(jsonString);
                setOrder(orderData);

            } catch (JSONException e) {
                // Malformed JSON becomes JSON_FORMAT_ERROR, carrying the parser's message.
                throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                        "Parse Order json error: " + e.getMessage());
            }

    }



    public OrderData getOrder() {
        return order;
    }
    public void setPayState(int mPayState){
        this.payState=mPayState;
    }

    public void setOrder(OrderData order) {
        this.order = order;
    }
    public int getPayState(){
        return payState;
    }

}
