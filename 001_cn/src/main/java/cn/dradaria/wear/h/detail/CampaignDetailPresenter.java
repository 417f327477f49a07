/*
 * Concrete detail presenter that sends same-developer exposure to BigDataReporter and opens
 * campaign pages in CampaignDetailActivity.
 */
package cn.dradaria.wear.h.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.ui.activity.CampaignDetailActivity;
import cn.dradaria.wear.viewinterface.DetailView;

import java.util.HashMap;
import java.util.Map;

public class CampaignDetailPresenter extends AppDetailPresenter{

    public CampaignDetailPresenter(DetailView view, Bundle bundle) {
        super(view, bundle);
    }

    @Override
    protected void reportSameDeveloper(int softId, int developerId) {
        // Soft id and developer id come from update(), and the fixed "where" label marks the
        // exposure as from the same-developer section.
        Map params = new HashMap();
        params.put("softId", softId);
        params.put("developerId", developerId);
        params.put("where", "同开发者");
        BigDataReporter.reportPositionExposure(params);
    }

    public void openCampaignDetail(Context context, CampaignBean campaignBean) {
        // The activity gets the campaign URL to load, an "APP_DETAIL" hook for attribution, and
        // the whole campaign bean.
        Intent intent=new Intent(context,CampaignDetailActivity.class);
        intent.putExtra("webview_load_url",campaignBean.getUrl());
        intent.putExtra("hook",new Hook("APP_DETAIL"));
        intent.putExtra("bean",campaignBean);
        context.startActivity(intent);
    }


}
