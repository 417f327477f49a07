/*
 * A paged list of exhibition positions for one hall type, which setExhibitionHallType must set
 * before loading or building properties. Its property JSON carries the hall type code, and the
 * inherited form also carries the total count. Both forms are merged with the parent's inherited
 * properties when there is a parent. loadData sends a request only for the three recommend-list
 * hall types.
 */
package cn.dradaria.wear.model;

import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.utils.CommonUtils;

public class ExhibitionHallList extends BaseListModel<ExhibitionPosition> {

    private ExhibitionHallType exhibitionHallType;
    public void setExhibitionHallType(ExhibitionHallType exhibitionHallType) {
        this.exhibitionHallType=exhibitionHallType;
    }

    @Override
    protected JSONObject generateHeritedPropertyInner() {
        // For example, APP_RECOMMEND_LIST with a known total of 40 yields exhibitionHallType 6 and
        // exhibitionCount 40, which are then merged with the parent's keys. On a JSONException the
        // partly filled object is returned.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("exhibitionHallType", exhibitionHallType.getType());
            if (getTotalCount()!=INVALID_VALUE) {
                jsonObject.put("exhibitionCount",getTotalCount());
            }
            if (getParent()!=null) {
                return CommonUtils.mergeJson(jsonObject, getParent().generateHeritedProperty());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Same as the inherited form but without exhibitionCount.
     */
    @Override
    protected JSONObject generatePropertyInner() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("exhibitionHallType", exhibitionHallType.getType());
            if (getParent()!=null) {
                return CommonUtils.mergeJson(jsonObject, getParent().generateHeritedProperty());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void loadData(int limit) {
        // Switching on a null hall type throws, so the type must be set first. Hall types other
        // than the three listed skip both the base step and the request, so loading them does
        // nothing.
        switch (exhibitionHallType) {
            case FIND_RECOMMEND_LIST:
            case APP_RECOMMEND_LIST:
            case GAME_RECOMMEND_LIST:
                super.loadData(limit);
                RequestProxy.getInstance().requestRecommendList(getRequestListener(),exhibitionHallType,getCurrentPage(),limit,"");
                break;
            default:
                break;
        }
    }
}
