/*
 * Adds statistics to the campaign detail screen. createHook extends or creates the tracking hook
 * with the campaign id. onCampaignReady builds one exposure record from the campaign and the hook
 * and reports it.
 */
package cn.dradaria.wear.ui.activity;

import android.text.TextUtils;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionType;

import java.util.HashMap;

public class CampaignDetailActivity extends NeoCampaignDetailActivity {

    @Override
    protected Hook createHook(Hook hook, int campaignId, String Url) {
        // An existing hook is extended: path "home", id 5 and url "u" give "home|campaign 5_u". A
        // new hook instead gets the CAMPAIGN type and "|campaign 5", with no url.
        if (hook != null) {
                hook.setPath(TextUtils.concat(hook.getPath(),"|campaign " +campaignId+"_"+Url).toString());
                return hook;
        } else {
            return new Hook(ExhibitionType.CAMPAIGN.name(), "|campaign " + campaignId);
        }

    }

    @Override
    protected void onCampaignReady(CampaignBean campaign) {
        if (campaign != null) {
            HashMap<String,Object> hashMap = new HashMap<String,Object>();
            NeoStoreLog.debugWithTag(tag,"campaignId:"+campaign.getCampaignId()+" url:"+campaign.getUrl());
            hashMap.put("campaignId",campaign.getCampaignId());
            hashMap.put("campaignType",campaign.getCampaignType());
            hashMap.put("URL",campaign.getUrl());
            hashMap.put("where","活动详情");
            // Without a hook, the record carries no source and no banner id.
            if (hook !=null) {
                NeoStoreLog.debugWithTag(tag, "doStatistics-hook info:" + hook);
                String anEnum = hook.getType();
                BigDataReporter.putSource(anEnum,hashMap);
                // The banner id is added only when the hook type is one of the listed entry types
                // and the id is non-empty; other types never carry it.
                if (TextUtils.equals(anEnum,ExhibitionType.PUSH.name())
                        ||TextUtils.equals(anEnum,ExhibitionType.SPLASH.name())
                        ||TextUtils.equals(anEnum,ExhibitionHallType.RECOMMEND_FLOAT_POINT.name())
                        ||TextUtils.equals(anEnum,ExhibitionHallType.GAME_FLOAT_POINT.name())
                        ||TextUtils.equals(anEnum,ExhibitionHallType.APP_FLOAT_POINT.name())
                        ||TextUtils.equals(anEnum,"推荐页轮播banner")
                        ||TextUtils.equals(anEnum,"应用页轮播banner")
                        ||TextUtils.equals(anEnum,"游戏页轮播banner")
                        ||TextUtils.equals(anEnum,ExhibitionType.BANNER_COMMON.name()))
                {
                    if (!TextUtils.isEmpty(hook.getBannerId())) {
                        hashMap.put("bannerId",hook.getBannerId());
                    }
                }

            }
            // Campaign types 1 and 2 get the first label, and any other type, such as 3, gets the
            // second.
            hashMap.put("dataType",(campaign.getCampaignType())==2||
                    (campaign.getCampaignType())==1?"普通活动":"H5活动");
            BigDataReporter.reportPositionExposure(hashMap);
        }

    }
}
