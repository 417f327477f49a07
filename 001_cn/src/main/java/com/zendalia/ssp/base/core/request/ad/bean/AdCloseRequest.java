package com.zendalia.ssp.base.core.request.ad.bean;

import com.zendalia.ssp.base.core.common.Config;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Builds the JSON body for an ad-close report.
 */
public class AdCloseRequest {
    public AdCloseRequest() {
    }

    public static String getParams(AdCloseParameter parameter) {
        return serializeJson(parameter);
    }

    /**
     * A JSONException is only printed. The returned text is whatever the stringer holds at that
     * point.
     */
    private static String serializeJson(AdCloseParameter parameter) {
        // BEGIN Object
        JSONStringer jsonStringer = new JSONStringer();
        try {
            JSONStringer jsonObj = jsonStringer.object()
                    .key("api_version").value("1.3.1")
                    .key("imei").value(Config.getIMEI())
                    .key("imei_md5").value(Config.getImeiMD5())
                    .key("campaign_id").value(parameter.campaignId)
                    .key("adslot_id").value(parameter.adSlotId)
                    .key("reason").value(parameter.reason)
                    .key("message").value(parameter.message);
            jsonObj.endObject();
            // END Object
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStringer.toString();
    }
}
