/*
 * Group node for one campaign: it holds the campaign bean, its app list and some counts, tags
 * inherited properties with the campaign's id and type, and fetches further pages of the
 * campaign's apps.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.CampaignBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group of AppItems from one campaign. It also keeps its own count and style type fields next
 * to the inherited ones.
 */
public class CampaignNode extends GroupModel {

    private List<AppItem> items;
    private int appCount;
    private int joinPersonCount;
    private int styleType;
    private CampaignBean campaign;

    public List<AppItem> getItems() {
        return items;
    }

    /**
     * The app and join counts are this class's own fields. loadData reads the inherited
     * getCurrentPage.
     */
    public void setAppCount(int appCount) {
        this.appCount = appCount;
    }

    public void setCampaign(CampaignBean campaign) {
        this.campaign = campaign;
    }

    /**
     * The list is kept here and also passed to setList for the inherited list.
     */
    public void setItems(List<AppItem> items) {
        this.items = items;
        setList(items);
    }

    public CampaignBean getCampaign() {
        return campaign;
    }

    public void setJoinPersonCount(int joinPersonCount) {
        this.joinPersonCount = joinPersonCount;
    }

    public int getAppCount() {
        return appCount;
    }

    public void setStyleType(int styleType) {
        this.styleType = styleType;
    }

    public int getJoinPersonCount() {
        return joinPersonCount;
    }

    public int getStyleType() {
        return styleType;
    }

    /**
     * Needs campaign set first, as its id and type are read without a null check; the given object
     * is filled and returned.
     */
    @Override
    protected JSONObject generateGroupHeritedProperty(JSONObject json) throws JSONException {
        json.put("campaignId", campaign.getId());
        json.put("campaignType", campaign.getType());
        json.put("appParentType", "Campaign");
        return json;
    }
    
    @Override
    protected JSONObject generatePropertyInner() {
        return super.generatePropertyInner();
    }

    @Override
    public void loadData(int size) {
        // The parent call runs first, so getCurrentPage gives the page it settled on; with no
        // campaign nothing is requested.
        super.loadData(size);
        if(campaign!=null){
            RequestProxy.getInstance().requestActivitySoftList(campaign.getId(), getCurrentPage(), size, getRequestListener());
        }
    }

}
