/*
 * Shows the user's collected apps in a grid and keeps that grid in sync. refreshCollect shows
 * progress and asks AppStoreModel to post the collect list. The reply arrives as a GroupModel
 * event tagged "request_collect_list", and onResponseCollectList shows either the apps or a
 * failure state. While the presenter is attached, a ContentObserver on the collect URI asks for
 * the same list on every change, so changes made elsewhere come back through the same handler.
 * onAttach registers the observer and onDetach unregisters it.
 */
package cn.dradaria.wear.presenter.personal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.GroupModel;
import cn.dradaria.wear.presenter.BasePresenter;
import cn.dradaria.wear.h.detail.ActivityAppDetailPresenter;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.viewinterface.AppGridView;

import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class CollectPresenter extends BasePresenter {

    private AppGridView view;
    /**
     * Set only in registerObserver, which must run before unregisterObserver reads it.
     */
    private ContentResolver resolver;
    private Context context;
    private CollectObserver observer;

    public CollectPresenter(AppGridView view, Context context) {
        this.view = view;
        this.context = context;
    }

    private boolean isListEmpty(List<AppItem> data) {
        return data == null || data.isEmpty();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "request_collect_list")
    private void onResponseCollectList(GroupModel list) {
        List<AppItem> data = list.getList();
        // A null list and an empty list both show the failure state, the same as a failed request.
        if (isListEmpty(data)) {
            view.showFailure();
        } else {
            view.showApps(data);
        }
    }

    public void refreshCollect() {
        // The list is not returned here; it arrives later through onResponseCollectList.
        view.showProgress();
        AppStoreModel.getInstance().postCollectList();
    }

    public void openCollectedApp(Context context, AppInfoBean baseAppInfo) {
        // The detail launch is tagged with the COLLECT exhibition type name as its hook.
        ActivityAppDetailPresenter.startAppDetail(context, baseAppInfo,
                new Hook(ExhibitionType.COLLECT.name()));
    }

    public void uncollectAll(Context context, List<AppItem> mData) {
        // For each item it calls cancelCollect and also sets collected to false on the version
        // bean of its update item.
        for (int i = 0; i < mData.size(); i++) {
            AppItem appItem = mData.get(i);
            appItem.cancelCollect();
            appItem.getUpdateItem().getVersionBean().setCollected(false);
        }
    }

    /**
     * Asks for the collect list again on each change, running onChange on the thread of the
     * Handler passed in.
     */
    private class CollectObserver extends ContentObserver {

        public CollectObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AppStoreModel.getInstance().postCollectList();
        }

    }

    public void registerObserver() {
        resolver = context.getContentResolver();
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        observer = new CollectObserver(new Handler());
        Uri uri = Uri.parse("content://cn.dradaria.wear/collect");
        // Passing true also reports changes to URIs below the collect URI.
        resolver.registerContentObserver(uri, true, observer);
    }

    public void unregisterObserver() {
        resolver.unregisterContentObserver(observer);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterObserver();
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Each attach creates a new observer, and the field keeps only the latest one, which is
        // the one onDetach unregisters.
        registerObserver();
    }
}
