/*
 * Web view for campaign detail pages that turns campaign reports from the base bridge web view
 * into direct-action analytics events.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.dradaria.wear.BigDataReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动详情页的webview
 */

public class BridgeWebView extends NeoBridgeWebView {

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void reportCampaign(int position,String id,String campaignId, int softItemId) {
        Map<String ,Object> extra = new HashMap<String ,Object>();
        // campaignId and the id (sent under "URL") are added only when non-empty. The location
        // label, data type and item id are always sent, and the flag passed on is true only for
        // position 1.
        if(!TextUtils.isEmpty(campaignId)){
            extra.put("campaignId",campaignId);
        }
        if(!TextUtils.isEmpty(id)){
            extra.put("URL",id);
        }
        extra.put("where","活动详情");
        extra.put("dataType","H5活动");
        extra.put("softItemId",String.valueOf(softItemId));
        BigDataReporter.reportDirectAction(extra,position==1);
    }
}
