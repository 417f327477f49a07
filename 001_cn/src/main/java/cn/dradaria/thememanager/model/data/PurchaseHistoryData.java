/*
 * Wraps three purchase-history server calls and the parsing of a purchase-history response. Each
 * static method builds a ResultCallback, hands it to the ServerRequest singleton, and posts the
 * outcome on the default EventBus under the caller's tag. On failure that is a ResultCode, and on
 * success either the result object itself (query) or Boolean.TRUE (add and cancel), so subscribers
 * tell the cases apart by the posted type. An instance keeps the resource type that parse needs.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class PurchaseHistoryData implements JsonParsable {
    /**
     * Filled by parse or the setter; it stays null until one of them runs, and getPurchaseList
     * returns it as is.
     */
    private ArrayList<Object> purchaseList;
    /**
     * Passed to ParseUtil on every parse; only the constructor sets it.
     */
    private ResourceType resourceType;

    public PurchaseHistoryData(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * Requests one page of uId's purchases of the given resource type; start, limit and token are
     * forwarded unchanged to getVarietyListWithToken.
     */
    public static void getPurchaseHistory(final String tag, String uId, ResourceType resourceType,
            int start, int limit, String token) {
        ThemeLog.error("IWebDataModel", "getPurchaseHistory ");
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel", "getPurchaseHistory  success");
                // The result is posted unchanged, so the subscriber receives whatever object the
                // request layer delivered.
                EventBus.getDefault().post(result, tag);
            }

            @Override
            public void onError(ResultCode code, String msg) {
                // A null code becomes UNKNOWN_ERROR so the toString in the log line cannot throw
                // and subscribers always get a non-null ResultCode.
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("IWebDataModel", "getPurchaseHistory fail code = " + code.toString() + "; msg = " + msg);
                EventBus.getDefault().post(code, tag);
            }
        };
        ServerRequest.getInstance().getVarietyListWithToken(uId, resourceType, start, limit, resultCallback, token);
    }

    /**
     * pIds is passed on as given, with no check here for null or empty lists.
     */
    public static void addPurchaseHistory(final String tag, String uId, ResourceType resourceType,
            List<Integer> pIds, String token) {
        ThemeLog.info("IWebDataModel", "addPurchaseHistory");
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel", "addPurchaseHistory  success");
                // The server result is dropped; only Boolean.TRUE is posted, so the subscriber
                // learns that the add succeeded but not what came back.
                EventBus.getDefault().post(Boolean.TRUE, tag);
            }

            @Override
            public void onError(ResultCode code, String msg) {
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("IWebDataModel", "addPurchaseHistory fail code = " + code.toString() + "; msg = " + msg);
                EventBus.getDefault().post(code, tag);
            }
        };
        ServerRequest.getInstance().addPurchaseLists(uId, resourceType, pIds, resultCallback, token);
    }

    public static void cancelPurchaseHistory(final String tag, String uId, ResourceType resourceType,
            List<Integer> pIds, String token) {
        ThemeLog.info("IWebDataModel", "cancelPurchaseHistory");
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ThemeLog.debug("IWebDataModel", "cancelPurchaseHistory  success");
                // As with add, a bare Boolean.TRUE marks success of the cancel.
                EventBus.getDefault().post(Boolean.TRUE, tag);
            }

            @Override
            public void onError(ResultCode code, String msg) {
                if (code == null) {
                    code = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.error("IWebDataModel", "cancelPurchaseHistory fail code = " + code.toString() + "; msg = " + msg);
                EventBus.getDefault().post(code, tag);
            }
        };
        ServerRequest.getInstance().cancelPurchaseLists(uId, resourceType, pIds, resultCallback, token);
    }

    public ArrayList<Object> getPurchaseList() {
        return this.purchaseList;
    }

    public void setPurchaseList(ArrayList<Object> purchaseList) {
        this.purchaseList = purchaseList;
    }

    @Override
    public void parse(String data) throws ThemeException {
        // Null or empty input fails at once with NULL_OBJECT, before any JSON is built.
        if (TextUtils.isEmpty(data)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT, "Parse  PurchaseHistory json error: " + "null data");
        }
        try {
            setPurchaseList(ParseUtil.parsePurchaseResponse(new JSONObject(data), this.resourceType));
        } catch (JSONException e) {
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR, "Parse  PurchaseHistory json error: " + e.getMessage());
        } catch (ThemeException e) {
            throw e;
        } catch (Exception e) {
            throw ThemeException.exception(ResultCode.UNKNOWN_JSON_ERROR, "Parse  PurchaseHistory json error: " + e.getMessage());
        }
    }
}
