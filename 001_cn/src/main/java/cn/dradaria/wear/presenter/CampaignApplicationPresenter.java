/*
 * Lists the apps of one campaign. createModel builds a CampaignNode from the bean in params and
 * overrides how it derives inherited group properties. Each derived property set then carries the
 * hook's source and, for banner-like sources, the banner id. Paging and display come from
 * AppListPresenter.
 */
package cn.dradaria.wear.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.wear.adapter.AppListSource;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.ListDataSource;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.viewinterface.BaseListView;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignApplicationPresenter extends AppListPresenter {
    /**
     * Both fields are set by createModel while the superclass constructor runs. They have no
     * initializers, so those values survive.
     */
    private CampaignNode campaignNode;
    private Hook hook;

    /**
     * Passes params through unchanged; all setup happens in createModel.
     */
    public CampaignApplicationPresenter(BaseListView<AppListSource> rankFragment, Bundle params) {
        super(rankFragment, params);

    }

    @Override
    protected ListDataSource<AppItem> createModel(Bundle params) {
        // Null params leave campaignNode null, so the base gets no data source and load requests
        // nothing.
        if (params != null) {
            CampaignBean campaignBean = params.getParcelable("bean");
            hook = params.getParcelable("hook");
            NeoStoreLog.debugWithTag("CampaignApplicationPresenter", "CampaignApplicationPresenter-createModel-mHook:" + hook);
            campaignNode = new CampaignNode() {
                @Override
                protected JSONObject generateGroupHeritedProperty(JSONObject parent)
                        throws JSONException {
                    JSONObject json = super.generateGroupHeritedProperty(parent);
                    // Reads the outer hook field on every call, not a copy taken when the node was
                    // built.
                    String hookFrom = hook != null ? hook.getHookFrom() : null;
                    if (hook != null && hookFrom != null) {
                        json.put("HOOK_FROM", hookFrom);
                        // bannerId is added only when the hook has a non-empty banner id and its
                        // source is push, splash, one of the three float-point halls, one of the
                        // three fixed carousel labels, or BANNER_COMMON. Example: hookFrom "PUSH"
                        // with bannerId "12" adds both keys, while "PUSH" with an empty id adds
                        // only HOOK_FROM.
                        if ((TextUtils.equals(hookFrom, ExhibitionType.PUSH.name()) || TextUtils.equals(hookFrom, ExhibitionType.SPLASH.name())
                                || TextUtils.equals(hookFrom, ExhibitionHallType.RECOMMEND_FLOAT_POINT.name())
                                || TextUtils.equals(hookFrom, ExhibitionHallType.GAME_FLOAT_POINT.name())
                                || TextUtils.equals(hookFrom, ExhibitionHallType.APP_FLOAT_POINT.name())
                                || TextUtils.equals(hookFrom, "推荐页轮播banner")
                                || TextUtils.equals(hookFrom, "应用页轮播banner")
                                || TextUtils.equals(hookFrom, "游戏页轮播banner")
                                || TextUtils.equals(hookFrom, ExhibitionType.BANNER_COMMON.name()))
                                && !TextUtils.isEmpty(hook.getBannerId())) {
                            json.put("bannerId", hook.getBannerId());
                        }
                    }
                    return json;
                }
            };
            campaignNode.setCampaign(campaignBean);
        }
        return campaignNode;
    }

}
