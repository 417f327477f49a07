/*
 * Campaign section callbacks; showCampaign takes the CampaignBean, an int type and an AppItem list
 * together.
 */
package cn.dradaria.wear.viewinterface;

import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.model.AppItem;

import java.util.List;

public interface CampaignView {


    void showCampaignLoading();

    void showCampaign(CampaignBean campaignBean, int type,List<AppItem> list);

    void hideCampaignLoading();

    void showCampaignMessage(String message);

    void showCampaignEmpty();
}
