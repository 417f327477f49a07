/*
 * Requests campaign resources from the server and delivers the outcome to subscribers on the
 * default EventBus. The outcome is posted under a tag chosen by the caller. On success the posted
 * object is an instance of this class; on failure it is a ResultCode. Because both outcomes share
 * one tag, subscribers tell them apart by payload type. parse fills an instance from a JSON string
 * with a total count and a list of resource pairs built by ParseUtil.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.util.ParseUtil;
import cn.dradaria.thememanager.util.ThemeException;
import cn.dradaria.thememanager.util.ThemeLog;

public class CampaignResourceModel implements JsonParsable {
    private int total;
    private List<ResDataPair> items;

    /**
     * requestTag, campaignId and sign go unchanged to requestLottery, while eventTag is used only
     * when posting the result.
     */
    public static void requestCampaignResources(final String requestTag,
            int campaignId, final String eventTag, String sign) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                ThemeLog.infoAlways("CampaignResourceModel", "onSuccess: CampaignResourceModel success");
                // The cast requires the request layer to hand back an instance of this class; any
                // other type throws ClassCastException here.
                CampaignResourceModel result = (CampaignResourceModel) data;
                EventBus.getDefault().post(result, eventTag);
            }

            @Override
            public void onError(ResultCode errorCode, String msg) {
                // A null code is replaced so subscribers always receive a ResultCode rather than
                // null.
                if (errorCode == null) {
                    errorCode = ResultCode.UNKNOWN_ERROR;
                }
                ThemeLog.infoAlways("CampaignResourceModel",
                        "onError: errorCode = " + errorCode);
                EventBus.getDefault().post(errorCode, eventTag);
            }
        };
        ServerRequest.getInstance().requestLottery(requestTag, campaignId, sign, callback);
    }

    public List<ResDataPair> getItems() {
        return items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setItems(List<ResDataPair> items) {
        this.items = items;
    }

    @Override
    public void parse(String wholeJsonString) throws ThemeException {
        if (TextUtils.isEmpty(wholeJsonString)) {
            throw ThemeException.exception(ResultCode.NULL_OBJECT,
                    "CampaignResourceModel parse json error: " + "null data");
        }
        try {
            JSONObject json = new JSONObject(wholeJsonString);
            // optInt yields 0 when "total" is absent instead of throwing.
            setTotal(json.optInt("total"));
            List<ResDataPair> items = ParseUtil.parseLotteryResourceList(json);
            setItems(items);
        } catch (JSONException e) {
            ThemeLog.warnAlways("CampaignResourceModel", "parse CampaignResourceModel error: " + e.getMessage());
            throw ThemeException.exception(ResultCode.JSON_FORMAT_ERROR,
                    "CampaignResourceModel parse json error: " + e.getMessage());
        }
    }
}
