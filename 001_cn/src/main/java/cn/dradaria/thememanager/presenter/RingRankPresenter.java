/*
 * Fetches the list of rank types for one resource type and shows it. queryRankTypes shows loading
 * and starts the request. The reply reaches one of two MAIN-thread subscribers that share a tag
 * prefix and differ by event type, and these show the types, an empty state or a no-rank-types
 * state. The default EventBus delivers only to registered objects, so register has to run before a
 * query for the reply to arrive here.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.request.ServerRequest;
import cn.dradaria.thememanager.model.data.RankTypeCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.thememanager.ui.viewinterface.ResourceView;
import cn.dradaria.thememanager.util.ThemeLog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Rank items presenter class.
 *
 */
public class RingRankPresenter implements Presenter {

    public Context context;

    private ResourceView view;

    /**
     * @param context app context.
     * @param view UI interface to logicial interface.
     */
    public RingRankPresenter(Context context, ResourceView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Registers this presenter on the event bus.
     */
    @Override
    public void register() {
        EventBus.getDefault().register(this);

    }

    /**
     * @see get rank type by type.
     * @param resType
     */
    public void queryRankTypes(ResourceType resType) {
        // Loading is hidden only on a non-empty success; the failure and no-types paths switch the
        // view to another state instead.
        view.showLoading();
        RankTypeCollection
                .queryRankTypeList(resType, "RingRankPresenter_queryRankTypeList" + this.toString(), "RingRankPresenter" + this.toString());
    }

    /**
     * Unregisters from the event bus and cancels requests.
     */
    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        ServerRequest.getInstance().cancelRequest("RingRankPresenter");
    }

    /**
     * Any failure code leads to the empty view.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingRankPresenter_queryRankTypeList")
    public void onQueryRankTypeListFailure(ResultCode code) {
        ThemeLog.debug("RingRankPresenter", "onQueryRankTypeListFailure errorCode: " + code);
        view.showEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "RingRankPresenter_queryRankTypeList")
    public void onQueryRankTypeListSuccess(RankTypeCollection collection) {
        ThemeLog.debug("RingRankPresenter", "onQueryRankTypeListSuccess");
        // A null collection, a null list and an empty list all count as having no rank types.
        boolean success = (collection != null) && (collection.getRankTypes() != null)
                && (!collection.getRankTypes().isEmpty());
        if (!success) {
            view.showNoRankTypes();
            return;
        }
        view.hideLoading();
        ThemeLog.debug("RingRankPresenter", "onQueryRankTypeListSuccess rankCount: "
                + collection.getRankTypes().size());
        view.showRankTypes(collection.getRankTypes());
        return;
    }
}
