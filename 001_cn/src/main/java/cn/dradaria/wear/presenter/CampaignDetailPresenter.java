/*
 * Drives a campaign detail screen: refresh asks the store model for the campaign's first page, and
 * event-bus subscribers receive the campaign node and its app list and pass them to the
 * CampaignView. Loaded apps are indexed by app id in a sparse array, so the StoreItemLookup
 * methods can find an app by id or by package name. If a Hook is set before the detail arrives, a
 * HOOK_FROM property is added to the node before it is shown.
 */
package cn.dradaria.wear.presenter;

import android.util.SparseArray;

import cn.dradaria.wear.contract.RefreshView;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.model.PagedModel;
import cn.dradaria.wear.ui.main.StoreItemLookup;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.viewinterface.CampaignView;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class CampaignDetailPresenter extends BasePresenter implements RefreshView, StoreItemLookup {
    private static final String TAG = "CampaignDetailPresenter";
    private CampaignView view;
    private int campaignId;
    private List<AppItem> apps;
    /**
     * Maps app id to item. cacheApps fills it and nothing clears it, so entries from earlier lists
     * stay until an item with the same id replaces them.
     */
    private SparseArray<AppItem> appsById;
    private Hook hook;

    public CampaignDetailPresenter(int campaignId, CampaignView view) {
        this.campaignId = campaignId;
        this.view = view;
        appsById = new SparseArray<AppItem>();
    }

    /**
     * Indexes the current app list by app id, and a repeated id keeps the later item. Each item
     * needs a non-null app info and an update item with a version bean, or the call chain throws
     * NullPointerException; the version id is only logged.
     */
    private void cacheApps() {
        if (apps != null && apps.size() > 0) {
            for (AppItem info : apps) {
                int appId = info.getAppInfo().getAppId();
                int versionId = info.getUpdateItem().getVersionBean().getId();
                appsById.put(appId, info);
                NeoStoreLog.debugWithTag(TAG, "%s parse appinfo with appId:%d versionId:%d", "neoJSBridge", appId, versionId);
            }
        }
    }

    /**
     * Delivered on the main thread for the get_campaign_detail tag. A null node, or one without a
     * campaign, is ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "get_campaign_detail")
    private void getCampaignDetail(CampaignNode campaignNode) {
        NeoStoreLog.debugWithTag(TAG, "%s getCampaignDetail success CampaignId:%d", "neoJSBridge", campaignId);
        if (campaignNode != null && campaignNode.getCampaign() != null) {
            if (hook != null) {
                campaignNode.appendProperty("HOOK_FROM", hook.getHookFrom());
                campaignNode.requestLayout();
            }
            view.showCampaign(campaignNode.getCampaign(), campaignNode.getAppCount(),
                    campaignNode.getItems());
        }
    }

    public void loadAppList(int type) {
        NeoStoreLog.debugWithTag(TAG, "%s getAppForCampaignList with CampaignId:%d", "neoJSBridge", campaignId);
        AppStoreModel.getInstance().requestPagedTopics(type);
    }

    /**
     * Success and failure both arrive under get_app_for_campaign and are told apart by parameter
     * type. A null or empty list returns early and leaves the cached apps as they were.
     */
    @Subscriber(tag = "get_app_for_campaign")
    private void onGetAppForCampaign(
            PagedModel<AppItem> appList) {
        if (appList == null || appList.getList() == null || appList.getList().size() < 1) {
            NeoStoreLog.debugWithTag(TAG, "the APP list for campaign is empty");
            return;
        }
        NeoStoreLog.debugWithTag(TAG, "%s onGetAppForCampaign with CampaignId:%d success", "neoJSBridge", campaignId);
        apps = appList.getList();
        cacheApps();
        view.showCampaignEmpty();
    }

    @Subscriber(tag = "get_app_for_campaign")
    private void onGetAppForCampaign(AppException exception) {
        NeoStoreLog.debugWithTag(TAG, "%s onGetAppForCampaign exception:%s", "neoJSBridge", exception.getDescription());
        view.hideCampaignLoading();
    }

    @Subscriber(tag = "request_check_login")
    private void refresh(LoginInfo info) {
        view.showCampaignLoading();
    }

    @Subscriber(tag = "luck_report_success")
    private void reportSuccess(String luckID) {
        NeoStoreLog.infoWithTag(TAG, "reportSuccess luckID %s mCampaignId %d", luckID, campaignId);
        // Compares against the decimal form of the id exactly, so campaign 42 accepts "42" but not
        // "042".
        if (String.valueOf(campaignId).equals(luckID)) {
            view.showCampaignMessage(luckID);
        }
    }

    public void setHook(Hook hook) {
        this.hook = hook;
    }

    @Override
    public AppItem getItemAt(int itemId) {
        return appsById.get(itemId);
    }

    @Override
    public AppItem getItemByName(String name) {
        AppItem temp = new AppItem();
        int size = appsById.size();
        for (int index = 0; index < size; index++) {
            AppItem item = appsById.valueAt(index);
            if (name.equals(item.getAppInfo().getPackageName())) {
                return item;
            }
        }
        return temp;
    }

    @Override
    public void hideLoading() {
        NeoStoreLog.debugWithTag(TAG, "%s getCampaignDetail with CampaignId:%d", "neoJSBridge", campaignId);
        AppStoreModel.getInstance().requestPageData(campaignId, 0);
    }

    @Override
    public void refresh(String s) {
        super.refresh(s);
        hideLoading();
        view.showCampaignLoading();
    }
}
