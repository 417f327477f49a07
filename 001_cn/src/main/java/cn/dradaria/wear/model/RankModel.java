/*
 * Paged group model for one ranking list, identified by rank type and id. loadData lets the parent
 * class do its bookkeeping and then requests the current page from the server with the group's
 * request listener. loadRefresh resets the page to 1 before delegating. The rank id and type are
 * written both into the JSON that children inherit and into this node's own property.
 */
package cn.dradaria.wear.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.NeoStoreLog;

public class RankModel extends GroupModel {

    protected int rankId;
    protected AppType rankType;

    public RankModel(AppType rankType, int rankId) {
        super();
        this.rankId = rankId;
        this.rankType = rankType;
    }

    @Override
    protected JSONObject generateGroupHeritedProperty(JSONObject json) {
        if (json == null) {
            return json;
        }
        try {
            json.put("rankId", rankId);
            // Children inherit the numeric type code, while this node's own property below uses
            // the enum constant's name.
            json.put("rankType", rankType.getType());
            json.put("appParentType", "Rank");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected JSONObject generatePropertyInner() {
        JSONObject property = null;
        try {
            property = new JSONObject();
            property.put("rankId", rankId);
            property.put("rankType", rankType.name());
            if (getParent() != null) {
                // With a parent, its inherited properties are merged in; otherwise only the two
                // rank fields are returned.
                return CommonUtils.mergeJson(new JSONObject[]{property, getParent().generateHeritedProperty()});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return property;
    }

    @Override
    public void loadData(int newCount) {
        super.loadData(newCount);
        requestRank(newCount);
    }

    @Override
    public void loadRefresh(int newCount) {
        NeoStoreLog.debug("jdoe, loadRefresh");
        // The page is set to 1 before the parent refresh runs.
        setCurrentPage(1);
        super.loadRefresh(newCount);
    }

    private void requestRank(int newCount) {
        // Asks for newCount entries of the current page; the response goes to getRequestListener()
        // under the tag "request_get_rank".
        RequestProxy.getInstance().requestRankList(getRequestListener(), "request_get_rank", rankType.getType(), rankId, getCurrentPage(), newCount);
    }

}
